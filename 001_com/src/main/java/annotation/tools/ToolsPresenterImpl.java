/*
 * Connects the tools view to a ToolsPreferenceInteractor. initialize creates the interactor,
 * onViewCreate loads the tools and pushes them straight into the view, and save forwards the
 * selection. initialize must come before onViewCreate, which uses the interactor without a null
 * check.
 */
package annotation.tools;

import android.content.Context;

import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractor;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsPresenter;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsView;

import java.util.List;

// This class is the Presenter in MVP architecture.
public class ToolsPresenterImpl implements ToolsPresenter {
    private ToolsInteractor interactor;
    private ToolsView view;

    @Override
    public void initialize(Context context) {
        interactor = new ToolsPreferenceInteractor();
        interactor.initialize(context);
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void onViewCreate(ToolsView view) {
        this.view = view;
        // Loading is synchronous, so setListItems runs before onViewCreate returns.
        List tools = interactor.load();
        this.view.setListItems(tools);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void save(List tools) {
        if(interactor != null) {
            interactor.save(tools);
        }
    }
}
