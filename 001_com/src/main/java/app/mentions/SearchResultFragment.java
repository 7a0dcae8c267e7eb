/*
 * Base list screen for search results. It inflates a layout with a loading bar and an empty-state
 * label, which subclasses drive through the helpers below.
 */
package app.mentions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseListFragment;

public abstract class SearchResultFragment extends BaseListFragment {
    protected ProgressBar progressBar;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_searchresult_list, container, false);
        progressBar = mRootView.findViewById(R.id.pb_loading);
        emptyView = mRootView.findViewById(R.id.tv_empty_view);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Case-insensitive substring test. Either string being empty or null gives false. Example:
     * "Hello World" with "WORLD" gives true.
     */
    protected boolean containsIgnoreCase(String src, String subStr) {
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(subStr)) {
            return src.toLowerCase().indexOf(subStr.toLowerCase()) != -1;
        } else {
            return false;
        }
    }

    /**
     * Does nothing until onCreateView has set emptyView. A null message keeps the current text and
     * changes only the visibility.
     */
    protected void setEmptyState(boolean empty, String message) {
        if (emptyView == null) return;
        if (message != null) emptyView.setText(message);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * A resource id of 0 likewise keeps the existing text.
     */
    protected void setEmptyState(boolean empty, int msgId) {
        if (emptyView == null) return;
        if (msgId != 0) emptyView.setText(msgId);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
