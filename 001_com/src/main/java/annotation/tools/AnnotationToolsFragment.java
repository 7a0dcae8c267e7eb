/*
 * Shows the annotation tools as a toggle list and saves which ones the user enables. onCreate
 * reads an optional bit mask from the arguments and builds a ToolsPresenterImpl. onViewCreated
 * attaches a new ToolsAdapter and asks the presenter to load; the presenter calls back into
 * setListItems, which drops tools outside the mask before they reach the adapter. Row taps flip a
 * tool's enabled flag in place, and the Done text button gathers the enabled tools and hands them
 * to the presenter to save. The presenter is released in two steps: its view reference in
 * onDestroyView, then the presenter itself in onDestroy.
 */
package annotation.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsPresenter;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnnotationToolsFragment extends BaseListFragment implements ToolsView, View.OnClickListener, SimpleBarConfigurationFactory {
    /**
     * Created in onViewCreated and null before that, so setListItems ignores any data that arrives
     * earlier.
     */
    protected ToolsAdapter adapter;
    private ToolsPresenter presenter;

    /**
     * Collects each adapter item whose enabled flag is set, in list order, and passes only those
     * to the presenter, so disabled tools are left out rather than saved with a false flag. After
     * that, UIDevice.destroyAdaptiveUI is called with the host activity.
     */
    private void saveSelection() {
        List<ActiveTool> tools = null;
        int n = adapter.getCount();
        tools = new ArrayList();
        for (int i = 0; i < n; i++) {
            ActiveTool tool = (ActiveTool) adapter.getItem(i);
            if (tool != null && tool.isEnabled()) {
                tools.add(tool);
            }
        }

        if(presenter != null) {
            // Persist the selected tools
            presenter.save(tools);
        }

        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Bit mask of allowed tools. The default -1 is kept when the argument is absent and means no
     * filtering; 0 means no tool is allowed.
     */
    private int annotationConfig = -1;


    /**
     * Returns the input unchanged when it is null or empty or the mask is unset, and returns null
     * for a zero mask. Otherwise it returns the same list with disallowed tools removed in place.
     * Example: a mask of 18 sets bits 1 and 4, so tool 0 (bit 1) and tool 3 (bit 4) stay, while
     * tool 2 (bit 3) is removed. Bit 0 is never tested for a tool with a non-negative id.
     */
    private List filterByConfig(List tools){
        if (tools == null || tools.isEmpty() || annotationConfig == -1) {
            return tools;
        }

        // No tool is allowed
        if (annotationConfig == 0) {
            return null;
        }

        // Drop every tool whose bit (id + 1) is not set in the config
        Iterator<ActiveTool> iterator = tools.iterator();
        while (iterator.hasNext()) {
            ActiveTool tool = iterator.next();
            for (int i = 1; i < 12; i++) {
                if ((annotationConfig & (1 << (tool.getId() + 1))) == 0) {
                    iterator.remove();
                    break;
                }
            }
        }
        return tools;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments bundle. The config is read only when its key is present.
        if (args.containsKey("extra_annotation_config")) {
            annotationConfig = args.getInt("extra_annotation_config", -1);
        }

        // The presenter is created and initialized here so it exists by the time onViewCreated
        // asks it to load the list.
        ToolsPresenterImpl impl = new ToolsPresenterImpl();
        presenter = impl;
        presenter.initialize(getContext());
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the view with id btn_right_text save the selection; any other view is
        // ignored.
        if(v.getId() == R.id.btn_right_text) {
            saveSelection();

        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean onAgent) {
        // Sets the tools title, hides the left switcher and shows a Done text on the right.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                // 标题
                actionBarView.setTitle(R.string.Annotation_Tools);
                // 左边
                actionBarView.hideLeftSwitcher();
                // 右边
                actionBarView.showRightTextRegular(R.string.Done);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // view itself.
        mRootView = inflater.inflate(R.layout.fragment_tools, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before presenter.onViewCreate runs. The presenter loads
        // synchronously, and setListItems returns early while the adapter is null.
        createAdapter();
        super.getListView().setAdapter(adapter);
        if(presenter != null) {
            // Init view
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the presenter's view reference before the view hierarchy goes away; the presenter
        // itself lives until onDestroy.
        if(presenter != null) {
            // Destroy view
            presenter.onViewDestroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if(presenter != null) {
            // Cleanup dangling references for presenter
            presenter.cleanup();
            // With the presenter nulled, the later null checks in saveSelection and onViewCreated
            // skip it.
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void setListItems(List tools) {
        if (adapter == null) {
            return;
        }

        // The filter may return null (zero mask) or a shortened list, and only a non-empty result
        // is added to the adapter.
        tools = filterByConfig(tools);
        if (tools != null && !tools.isEmpty()){
            adapter.addAll(tools);
        }
        
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if(adapter != null) {
            ActiveTool tool = (ActiveTool)adapter.getItem(position);
            if(tool != null) {
                // Flips the flag on the ActiveTool object the adapter holds, which saveSelection
                // reads later. notifyDataSetChanged rebinds the rows so each switch shows the new
                // state.
                tool.setEnabled(!tool.isEnabled());
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void createAdapter() {
        adapter = new ToolsAdapter(getActivity());
    }

    private static class ToolsAdapter extends EnhancedArrayAdapter {
        public ToolsAdapter(Context context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            ActiveTool tool = (ActiveTool) super.getItem(position);
            return tool.getId();
        }

        @Override
        protected void bindView(View view, Context context, int index) {
            // Relies on newView having stored a ToolViewHolder in the row's tag.
            ToolViewHolder holder = (ToolViewHolder) view.getTag();
            ActiveTool tool = (ActiveTool) super.getItem(index);
            holder.bind(tool);
        }

        @Override
        protected View newView(Context context, int index, ViewGroup parent, int layoutResourceId) {
            // Create layout for row items
            View view = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            view.setTag(new ToolViewHolder(view));
            return view;
        }

        private static class ToolViewHolder {
            public ImageView icon;
            public TextView label;
            public SwitchCompat toggle;

            public ToolViewHolder(View root) {
                icon = (ImageView) root.findViewById(R.id.icon);
                label = (TextView) root.findViewById(R.id.text);
                toggle = (SwitchCompat) root.findViewById(R.id.switch_app_state);
            }

            public void bind(ActiveTool tool) {
                // Maps each tool id from 0 to 10 to its icon and label. Each case breaks, so their
                // order does not matter.
                switch (tool.getId()) {
                    case 0:
                        icon.setImageResource(R.drawable.annotation_pen);
                        label.setText(R.string.Pen);
                        break;

                    case 3:
                        icon.setImageResource(R.drawable.annotation_arrow);
                        label.setText(R.string.Arrow);
                        break;

                    case 10:
                        icon.setImageResource(R.drawable.annotation_selecttool);
                        label.setText(R.string.Select_Tool);
                        break;

                    case 1:
                        icon.setImageResource(R.drawable.annotation_text);
                        label.setText(R.string.Text);
                        break;

                    case 5:
                        icon.setImageResource(R.drawable.annotation_highlight);
                        label.setText(R.string.Highlight_Pen);
                        break;

                    case 6:
                        icon.setImageResource(R.drawable.annotation_text_speech_bubble);
                        label.setText(R.string.Speech_Bubbles);
                        break;

                    case 2:
                        icon.setImageResource(R.drawable.annotation_rect);
                        label.setText(R.string.Rectangle);
                        break;

                    case 8:
                        icon.setImageResource(R.drawable.annotation_oval);
                        label.setText(R.string.Oval);
                        break;

                    case 9:
                        icon.setImageResource(R.drawable.annotation_line);
                        label.setText(R.string.Line);
                        break;

                    case 7:
                        icon.setImageResource(R.drawable.annotation_image);
                        label.setText(R.string.Image);
                        break;

                    case 4:
                        icon.setImageResource(R.drawable.annotation_eraser);
                        label.setText(R.string.Eraser);
                        break;

                    default:
                        // Any other id gets resource 0 for both the icon and the label.
                        icon.setImageResource(0);
                        label.setText(0);
                        break;
                }

                // The switch is set from the tool's flag on every bind; in this code the flag
                // itself changes only in onListItemClick.
                this.toggle.setChecked(tool.isEnabled());

            }
        }
    }
}
