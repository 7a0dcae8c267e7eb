package app.flow.checklist;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.ExistChecklistPresenter;
import com.belrazo.binder.ui.flow.ExistChecklistView;

import java.util.List;

/**
 * Lists the checklist templates available for a flow and reports the user's choice. initialize
 * registers on the event bus and builds the flow interactor. onViewCreate subscribes to the
 * templates and pushes each delivered list to the view. A selected template is posted on the bus
 * as a checklist-template ActionEvent. initialize must run with a non-null flow before
 * onViewCreate, otherwise no subscription is made. cleanup releases the interactor and unregisters
 * from the bus.
 */
public class ChecklistPresenter extends MvpPresenterBase<ExistChecklistView, BinderFlow> implements ExistChecklistPresenter {

    private BinderFlowInteractor interactor;
    BinderFlow flow;


    /**
     * A package-visible factory, so a subclass in this package can return another
     * BinderFlowInteractor.
     */
    BinderFlowInteractor createInteractor() {
        return new BinderFlowInteractorImpl();
    }

    @Override
    public void initialize(BinderFlow flow) {
        // Registration happens before the null check, so a null flow still registers; cleanup
        // unregisters in every case.
        BusProvider.getInstance().register(this);
        if (flow == null) return;
        this.flow = flow;

        interactor = createInteractor();
        interactor.init(this.flow, null, null, null, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ExistChecklistView view) {
        super.onViewCreate(view);
        mView = view;
        if (interactor == null) return;
        // onCompleted forwards each template list to the view if one is attached; errors are
        // ignored, so the list stays as it was.
        interactor.subscribeChecklistTemplates(new Interactor.Callback<List<ChecklistTemplate>>() {
            public void onTemplatesLoaded(List<ChecklistTemplate> t) {
                if (mView != null) {
                    mView.setListData(t);
                }

            }

            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onCompleted(List<ChecklistTemplate> checklistTemplates) {
                onTemplatesLoaded(checklistTemplates);
            }
        });
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
    }


    @Override
    public void onTemplateSelect(ChecklistTemplate template) {
        // The template is the event source, so bus subscribers get it from getSource with the
        // ACTION_CHECKLIST_TEMPLATE_SELECT id.
        ActionEvent activityEvent = new ActionEvent(template, ActionEvent.ACTION_CHECKLIST_TEMPLATE_SELECT);
        BusProvider.getInstance().post(activityEvent);
    }

}
