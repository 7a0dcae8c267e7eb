/*
 * Shows a list of import entries, each with an on/off switch, and saves their states when the Done
 * button is tapped. onCreate decodes the "available-entries" argument into FileEntry objects and
 * gives them to a RepositoriesPresenterImpl. onViewCreated builds the adapter and then lets the
 * presenter push those entries back through setListItems. Tapping a row flips that entry's enabled
 * flag in place. The Done button passes every adapter item to presenter.save and closes the screen
 * through UIDevice.destroyAdaptiveUI. onDestroy releases the presenter.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.BaseListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

public class FileImporterFragment extends BaseListFragment implements RepositoriesView,
        View.OnClickListener, SimpleBarConfigurationFactory {

    private RepositoriesPresenter presenter;
    private AppListAdapter adapter;

    /**
     * Joins "id=enabled" pairs with ";", so id 3 enabled and id 7 disabled give "3=true;7=false".
     * The counter stops a separator after the last pair, and an empty list gives an empty string.
     * The capacity of 8 characters per entry is only an initial size.
     */
    public static String encodeEntries(List<app.binder.share.FileEntry> entries) {
        final int count = entries.size();
        StringBuilder b = new StringBuilder(count * 8);
        int i = 0;
        for (app.binder.share.FileEntry entry : entries) {
            b.append(entry.getId()).append("=").append(entry.isEnabled());
            if (++i != count) {
                b.append(";");
            }
        }
        return b.toString();
    }

    /**
     * Reverses encodeEntries by splitting on ";" and then on "=". A field without exactly one "="
     * is skipped, and a non-numeric id makes Integer.valueOf throw NumberFormatException.
     * Boolean.valueOf gives true only for "true", ignoring case, so any other value decodes as
     * disabled. Entries that FileImportEntryUtils.isUnRemovableEntry reports are marked not
     * removable.
     */
    private static List<app.binder.share.FileEntry> decodeEntries(String s) {
        final String[] fields = s.split(";");
        List<app.binder.share.FileEntry> entries = new ArrayList<>(fields.length);
        for (String field : fields) {
            String[] keyAndValue = field.split("=");
            if (keyAndValue.length == 2) {
                int entryId = Integer.valueOf(keyAndValue[0]);
                app.binder.share.FileEntry entry = new app.binder.share.FileEntry(entryId,
                        Boolean.valueOf(keyAndValue[1]));
                if (FileImportEntryUtils.isUnRemovableEntry(entryId)) {
                    entry.setRemovable(false);
                }
                entries.add(entry);
            }
        }
        return entries;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String selection = getArguments().getString("available-entries");
        Context context = ApplicationDelegate.getContext();
        // TextUtils.isEmpty also catches a null argument, which decodeEntries would fail on when
        // it calls split; either case starts the screen with an empty list.
        List<app.binder.share.FileEntry> entries = TextUtils.isEmpty(selection) ? new ArrayList<app.binder.share.FileEntry>(0) : decodeEntries(selection);
        presenter = new RepositoriesPresenterImpl(context, entries);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the right-hand text button, which the bar shows as Done, acts. It collects every
        // item, enabled or not, so save records both states.
        if (viewId == R.id.btn_right_text) {
            List<app.binder.share.FileEntry> selectedApps = new ArrayList<>();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                app.binder.share.FileEntry app = (app.binder.share.FileEntry) adapter.getItem(i);
                if (app != null) {
                    selectedApps.add(app);
                }
            }

            if (presenter != null) {
                presenter.save(selectedApps);
            }
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void setListItems(List<app.binder.share.FileEntry> entries) {
        // Null or empty input leaves the list untouched. The adapter must already exist, which
        // holds because the presenter calls this from onViewCreate after onViewCreated has built
        // it.
        if (entries == null || entries.isEmpty()) {
            return;
        }
        adapter.addAll(entries);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean tabletLayout) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Repositories);
                actionBarView.showBackButton(0);
                actionBarView.showRightTextRegular(R.string.Done);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_repositories, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new AppListAdapter(getActivity());
        getListView().setAdapter(adapter);
        // The presenter is attached only after the adapter is set, because onViewCreate calls
        // setListItems, which adds to the adapter.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Drops the presenter's view reference before the view hierarchy goes away.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Clearing the field makes any later onClick or onViewCreated skip the presenter.
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (adapter != null) {
            app.binder.share.FileEntry entry = (app.binder.share.FileEntry) adapter.getItem(position);
            if (entry != null) {
                // Changes the same FileEntry object the adapter holds, so the next Done tap saves
                // the new state. notifyDataSetChanged redraws the switch.
                entry.setEnabled(!entry.isEnabled());
                ((EnhancedArrayAdapter) adapter).notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Uses two row layouts, chosen by each entry's useColorFilter flag, and reports the entry id
     * as the item id.
     */
    private static class AppListAdapter extends EnhancedArrayAdapter {
        AppListAdapter(Context context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            return ((app.binder.share.FileEntry) super.getItem(position)).getId();
        }

        @Override
        protected void bindView(View v, Context context, int position) {
            AppViewHolder holder = (AppViewHolder) v.getTag();
            app.binder.share.FileEntry app = (app.binder.share.FileEntry) super.getItem(position);
            holder.bind(app);
        }

        @Override
        public int getItemViewType(int position) {
            app.binder.share.FileEntry entry = (app.binder.share.FileEntry) super.getItem(position);
            // Type 0, which uses row_app, is for entries with a color filter; type 1, which uses
            // row_app_no_colorfilter, is for the rest. This must stay in step with
            // getViewTypeCount returning 2.
            return entry.useColorFilter() ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            View view;
            // Works out the row type again from the position instead of using the viewType
            // parameter.
            int type = getItemViewType(position);
            if (type == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.row_app_no_colorfilter, null);
            }
            AppViewHolder holder = new AppViewHolder(view);
            // Keeps the holder as the view's tag so that bindView can reuse the looked-up child
            // views.
            view.setTag(holder);
            return view;
        }

        private static class AppViewHolder {
            final ImageView icon;
            final TextView title;
            final SwitchCompat stateSwitch;

            AppViewHolder(View itemView) {
                icon = (ImageView) itemView.findViewById(R.id.icon);
                title = (TextView) itemView.findViewById(R.id.text);
                stateSwitch = (SwitchCompat) itemView.findViewById(R.id.switch_app_state);
            }

            /**
             * Takes the icon and label resources from the entry id and sets the switch from the
             * enabled flag.
             */
            void bind(app.binder.share.FileEntry i) {
                int entryId = i.getId();
                icon.setImageResource(FileImportEntryUtils.EntryType.getIconRes(entryId));
                title.setText(ApplicationDelegate.getString(FileImportEntryUtils.EntryType.getLabelRes(entryId)));
                stateSwitch.setChecked(i.isEnabled());
            }
        }
    }
}
