/*
 * Builds link previews: parseURL fetches a page with Jsoup on an AsyncTask worker thread, takes a
 * title, subtitle and image URL from Open Graph and other meta tags with fallbacks, and hands a
 * URLPreviewData to a ParseURLListener. getUrl pulls the single URL out of a text with REGEX. The
 * status and data getters decode a comment's stored preview JSON with Gson into the same
 * URLPreviewData shape. A stored preview with no title and no subtitle counts as loading until
 * LOADING_TIME has passed since its timestamp, and as invalid after that.
 */
package com.belrazo.binder.ui.util;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class URLPreviewUtil {
    /**
     * Matches an http or https URL only when it is followed by end of text, whitespace, ')' or
     * ']'. The negative lookahead at the end rejects a match that is followed further along by a
     * '[/]' marker. getUrl compiles it case-insensitively.
     */
    public static String REGEX = "\\b((?:https?:\\/\\/)([-a-z\\d]+(?:\\.[-a-z\\d]+)*(?:\\:\\d+)?(\\?[^\\/\\{\\}\\s\\[\\]]+)?(?:\\/[^\\/\\{\\}\\s\\[\\]]*)*\\/?))(?=(?:$|[\\s\\n\\)\\]]))(?!([^\\[](.*?)|\\s*)\\[\\/\\])";
    /**
     * Milliseconds (10 seconds) that a preview with no title and no subtitle stays in the loading
     * state before getURLPreviewStatus reports it invalid.
     */
    public static final int LOADING_TIME = 10 * 1000;

    /**
     * Fetching and parsing run off the main thread. A fetch failure calls onParseError directly
     * from the worker thread, while success reaches onParseSuccess only through onPostExecute.
     */
    public static void parseURL(@NonNull final String strURL, @NonNull final ParseURLListener callback) {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Connection connection = null;
                if (!strURL.toLowerCase().startsWith("http://")) {
                    connection = Jsoup.connect(strURL);
                } else {
                    String newUrl = "https://" + strURL.substring(7);
                    connection = Jsoup.connect(newUrl);
                }
                Document doc = null;
                try {
                    // A network or HTTP error returns null here, so onPostExecute skips the
                    // success callback.
                    doc = connection.get();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onParseError();
                    }
                    return null;
                }
                URLPreviewData urlPreviewData = new URLPreviewData();
                //get the url first
                if (strURL.toLowerCase().startsWith("http://")) {
                    urlPreviewData.setUrl("https://" + strURL.substring(7));
                } else {
                    urlPreviewData.setUrl(strURL);
                }
                //get the title 1
                String title = "";
                // The title falls back in order: og:title content, then the page title, then the
                // host of strURL. Only the first matching meta tag is read.
                Elements ogTitles = doc.select("meta[property=og:title]");
                if (ogTitles.size() > 0) {
                    title = ogTitles.get(0).attr("content");
                }
                //get title 2
                if (TextUtils.isEmpty(title)) {
                    title = doc.title();
                }
                //get title 3, use host name as title
                if (TextUtils.isEmpty(title)) {
                    // getHostName returns strURL unchanged when it cannot be parsed as a URL, so
                    // the title still has a value.
                    title = getHostName(strURL);
                }

                urlPreviewData.setTitle(title);
                //get the subtitle
                String subtitle = "";
                // The subtitle falls back from og:description to the standard description meta tag
                // and then to the https form of the link itself. A fetched page with neither tag
                // therefore still gets a subtitle.
                Elements ogDescriptions = doc.select("meta[property=og:description]");
                if (ogDescriptions.size() > 0) {
                    subtitle = ogDescriptions.get(0).attr("content");
                }
                if (TextUtils.isEmpty(subtitle)) {
                    ogDescriptions = doc.select("meta[name=description]");
                    if (ogDescriptions.size() > 0) {
                        subtitle = ogDescriptions.get(0).attr("content");
                    }
                    if (TextUtils.isEmpty(subtitle)) {
                        if (strURL.toLowerCase().startsWith("http://")) {
                            subtitle = "https://" + strURL.substring(7);
                        } else {
                            subtitle = strURL;
                        }
                    }
                }
                urlPreviewData.setSubtitle(subtitle);

                //get the image
                String url = "";

                // The image URL is tried in this order: og:image content, an apple-touch-icon link
                // href, then an itemprop=image meta tag.
                Elements images = doc.select("meta[property=og:image]");
                if (images.size() > 0) {
                    url = images.get(0).attr("content");
                }
                if (TextUtils.isEmpty(url)) {
                    images = doc.select("link[rel=apple-touch-icon]");
                    if (images != null && images.size() > 0) {
                        url = images.get(0).attr("href");
                    }
                }
                if (TextUtils.isEmpty(url)) {
                    images = doc.select("meta[itemprop=image]"); //try google image
                    if (images != null && images.size() > 0) {
                        url = images.get(0).attr("content");
                        // For links containing google.com, the itemprop value is treated as a path
                        // and prefixed with the images.google.com origin.
                        if (strURL.contains("google.com") && !TextUtils.isEmpty(url)) {
                            url = "https://images.google.com" + url;
                        }
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    try {
                        URI uri = new URI(url);
                        if (!uri.isAbsolute()) {
                            if (TextUtils.isEmpty(uri.getHost())) {
                                url = new URL(new URL(getUrlForHttps(strURL)), url).toString();
                            } else if (!TextUtils.isEmpty(uri.getHost())) {
                                url = "https://" + uri.getHost() + uri.getPath();
                            } else if (TextUtils.isEmpty(uri.getScheme())) {
                                url = "https://" + url;
                            }
                        }
                    } catch (URISyntaxException | MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("URLPreviewUtil", "image=" + url);
                urlPreviewData.setImage(url);
                // Records when the preview was built; getURLPreviewStatus measures LOADING_TIME
                // from this value.
                urlPreviewData.setTimestamp(System.currentTimeMillis());
                return urlPreviewData;
            }

            @Override
            protected void onPostExecute(Object data) {
                super.onPostExecute(data);
                // data is null only after a fetch error, and that error has already been reported.
                if (callback != null && data != null) {
                    callback.onParseSuccess((URLPreviewData) data);
                }
            }
        };
        task.execute(strURL);
    }

    /**
     * Performs the same http-to-https rewrite that parseURL does inline. Any other string,
     * including an https one, is returned unchanged.
     */
    public static String getUrlForHttps(@NonNull String url) {
        if (url.toLowerCase().startsWith("http://")) {
            return "https://" + url.substring(7);
        } else {
            return url;
        }
    }

    public static String getUrl(String sourceText) {
        String rtnValue = "";
        Pattern p = Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(sourceText);
        int matchCount = 0;
        while (matcher.find()) {
            matchCount++;
            if (matchCount == 1) {
                rtnValue = matcher.group();
            } else {
                rtnValue = "";
                break;
            }
        }
        return rtnValue;
    }

    /**
     * An empty stored preview, or any exception while decoding or reading it, maps to NONE. A
     * preview with a title or subtitle is NORMAL. Otherwise it is LOADING until LOADING_TIME after
     * its timestamp and INVALID after that, so a preview 12 seconds old gives INVALID.
     */
    public static int getURLPreviewStatus(@NonNull BinderComment feed) {
        String strData = feed.getURLPreview();
        if (TextUtils.isEmpty(strData)) {
            return URLPreviewStatus.URL_STATUS_NONE;
        }
        try {
            Gson gson = new Gson();
            URLPreviewData previewData = gson.fromJson(strData, URLPreviewData.class);
            if (!TextUtils.isEmpty(previewData.getTitle()) || !TextUtils.isEmpty(previewData.getSubtitle())) {
                return URLPreviewStatus.URL_STATUS_NORMAL;
            }
            long current = System.currentTimeMillis();
            long span = current - previewData.getTimestamp();
            if (span >= LOADING_TIME) {
                return URLPreviewStatus.URL_STATUS_INVALID;
            } else {
                return URLPreviewStatus.URL_STATUS_LOADING;
            }
        } catch (Exception ex) {
            return URLPreviewStatus.URL_STATUS_NONE;
        }
    }

    /**
     * Unlike getURLPreviewStatus, this method does not catch Gson decoding errors, which reach the
     * caller. It returns null for an empty stored preview.
     */
    public static URLPreviewData getURLPreviewData(@NonNull BinderComment feed) {
        String strData = feed.getURLPreview();
        if (TextUtils.isEmpty(strData)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(strData, URLPreviewData.class);
    }


    /**
     * Bean that parseURL fills and Gson decodes from a comment's stored preview. Gson maps JSON
     * keys to these field names, so renaming a field breaks previews that are already stored.
     */
    public static class URLPreviewData {
        private String url;
        private String title;
        private String subtitle;
        private String image;
        private long timestamp;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * Status codes returned by getURLPreviewStatus.
     */
    public static interface URLPreviewStatus {
        //loading status
        public static final int URL_STATUS_LOADING = 1;
        //invalid status
        public static final int URL_STATUS_INVALID = 2;
        //normal status
        public static final int URL_STATUS_NORMAL = 3;
        //have no URL preview in message
        public static final int URL_STATUS_NONE = 4;
    }

    /**
     * onParseSuccess runs on the main thread from onPostExecute; onParseError runs on the
     * AsyncTask worker thread.
     */
    public interface ParseURLListener {
        void onParseSuccess(URLPreviewData data);

        void onParseError();
    }

    public static String getHostName(String url) {
        String host = url;
        try {
            URL tempURL = new URL(url);
            host = tempURL.getHost();
        } catch (MalformedURLException exception) {
        }
        return host;
    }
}
