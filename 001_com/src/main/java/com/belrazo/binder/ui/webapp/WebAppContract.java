/*
 * Defines the presenter and view pair for the web app screens, plus the immutable ViewData they
 * share. WebAppPresenter.setView calls the view's setPresenter, which is how each view gets its
 * presenter. The presenter also supplies the cookie values and bridge listener that WebViewHelper
 * installs.
 */
package com.belrazo.binder.ui.webapp;

import androidx.annotation.NonNull;

public interface WebAppContract {

    interface Presenter {

        void setView(@NonNull View view);

        @NonNull
        ViewData getViewData();

        /**
         * Token value that WebViewHelper sets as the "token" cookie.
         */
        String getToken();

        /**
         * Value that WebViewHelper sets as the "c_user" cookie.
         */
        String getCuser();

        PostMessageListener getPostMessageListener();

    }

    interface View {
        void openNewUrl(@NonNull String url, @NonNull String title);

        void setPresenter(Presenter presenter);
    }

    /**
     * backEnabled also decides whether WebViewHelper.setup runs at all. A null from hides the left
     * switcher, while any non-null from, even an empty one, shows a back button with that text.
     */
    final class ViewData {
        final boolean backEnabled;
        final String url;
        final String title;
        final String from;

        public ViewData(boolean backEnabled, String url, String title, String from) {
            this.backEnabled = backEnabled;
            this.url = url;
            this.title = title;
            this.from = from;
        }

        /**
         * Leaves from null, so the action bar shows no back button.
         */
        ViewData(boolean backEnabled, String url, String title) {
            this(backEnabled, url, title, null);
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getFrom() {
            return from;
        }

        public boolean isBackEnabled() {
            return backEnabled;
        }
    }
}
