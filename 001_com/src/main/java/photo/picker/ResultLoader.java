/*
 * AsyncTaskLoader that caches its last result. Starting redelivers the cached result and reloads
 * only when content changed or nothing is cached. Stopping cancels any running load, and resetting
 * drops the cache.
 */
package photo.picker;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

public abstract class ResultLoader extends AsyncTaskLoader {
    private Object result;

    /**
     * The result is cached even while stopped, so the next onStartLoading can deliver it without a
     * reload.
     */
    public void deliverResult(Object data) {
        if (isReset() && data != null) {
            releaseResult(data);
        }
        this.result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    // Hook for freeing a result that is no longer delivered; nothing to free here
    private void releaseResult(Object data) {
    }

    public ResultLoader(Context context) {
        super(context);
    }

    /**
     * For example, a cached cursor with no content change is delivered once and no new load runs.
     */
    protected void onStartLoading() {
        if (this.result != null) {
            deliverResult(this.result);
        }
        if (takeContentChanged() || this.result == null) {
            forceLoad();
        }
    }

    public void forceLoad() {
        super.forceLoad();
    }

    protected void onStopLoading() {
        cancelLoad();
    }

    public void onCanceled(Object data) {
        super.onCanceled(data);
        releaseResult(data);
    }

    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (this.result != null) {
            releaseResult(this.result);
            this.result = null;
        }
    }
}
