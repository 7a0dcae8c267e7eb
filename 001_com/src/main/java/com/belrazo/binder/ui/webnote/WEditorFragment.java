/*
 * Hosts a rich-text HTML editor in a WebView and returns the edited note to whoever opened it.
 * Static launchers pack the action type, starting markup, title and optional folder and binder
 * into the arguments. onCreate unpacks them, each page load injects assets/editor.js, and toolbar
 * clicks then run editor commands in the page. The page answers through the HtmlEditor bridge:
 * saveHtml stores the markup, updateButtonStatus restyles the toolbar and showIME raises the
 * keyboard. Pressing Done asks the page for its markup; saveHtml then either writes it to the
 * cache directory through saveWebDoc and finishes with the file, or finishes cancelled when
 * nothing changed. The fields html, loadPending, saveOnDone, syncPending and htmlChanged are
 * shared between the UI thread and the bridge thread that calls saveHtml.
 */
package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FileNameCleaner;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.parceler.Parcels;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Serves as the presenter's WEditorView, the click listener of every toolbar button and the source
 * of the action-bar setup. onCreate reads its arguments without a null check, so it needs a bundle
 * like the ones the static show methods build.
 */
public class WEditorFragment extends MvpFragment<WEditorPresenter> implements WEditorView, View.OnClickListener, SimpleBarConfigurationFactory {

    private static final String TAG = "WEditorFragment";

    /**
     * Set in onCreateView; every script call and page load goes through it.
     */
    private MXWebView webView; // The Web Editor.
    /**
     * Set on every click. The colour picker uses it to pick which colour it edits, and
     * maybeShowKeyboard uses it to bring the keyboard back after a colour choice.
     */
    private int lastClickedId; // Id of the last clicked button.
    /**
     * Zero means no text colour has been chosen yet, so the picker opens on black; the picker's
     * onOk sets it.
     */
    private int fgColor; // Record the color which was set last time.
    /**
     * Same rule for the highlight colour, whose picker default is white.
     */
    private int bgColor; // Record the color which was set last time.

    /**
     * Set by the Done click and read in saveHtml once the page returns its markup; saveWebDoc
     * clears it.
     */
    private boolean saveOnDone = false; // Save HTML when Done is clicked.
    /**
     * Cleared by saveHtml on the bridge thread; saveHtmlSync polls it until then.
     */
    private boolean syncPending = false; // Waiting for saveHtmlSync() to finish.
    /**
     * LightingColorFilter multiplies each RGB channel by the first value and adds the second. The
     * zero multiplier wipes the icon's own colour, so every pixel becomes 0x0D6FC7 blue and keeps
     * its alpha; a black icon and a grey icon both turn into the same flat blue.
     */
    private LightingColorFilter enabledFilter = new LightingColorFilter(0xFF000000, 0x0D6FC7);
    /**
     * Same scheme with grey 0x888888, used on the heading buttons while a list is active.
     */
    private LightingColorFilter disabledFilter = new LightingColorFilter(0xFF000000, 0x888888);

    /**
     * Maps each toolbar id to its ImageButton, filled in onCreateView for all 18 ids in buttonIds;
     * updateButtonStates reads the heading buttons from it.
     */
    private Map buttonViews = new HashMap();
    /**
     * Holds all 18 ids. onClick sends the mapped name to execCommand, and updateButtonStates
     * compares the list entries with the page's report.
     */
    private Map commandNames = new HashMap(); // Id => command name
    /**
     * Holds 16 entries. The two list commands are left out, so a list reported by the page never
     * highlights a button.
     */
    private Map commandButtons = new HashMap(); // command name => button
    /**
     * Resolved from the theme's selectableItemBackground in onCreateView; updateButtonStates
     * resets every button to its resourceId.
     */
    TypedValue colorValue; // Default background of the buttons

    /**
     * Latest markup. It is seeded from the action_content argument and replaced by each saveHtml
     * call; getHtml turns null into an empty string.
     */
    private String html;
    /**
     * Set by requestHtmlSave so that the next setHtml reloads the returned markup into the
     * WebView; setHtml clears it whether or not the reload happens.
     */
    private boolean loadPending = false;


    /**
     * Filled in onCreate from the BinderFolderVO argument and passed to createWebFile; stays null
     * when the launcher gave no folder.
     */
    private BinderFolder folder;//用于新建WebDoc的版夹，可能没有
    /**
     * Each id is looked up in the inflated fragment_we_editor layout and used without a null
     * check, so every one must exist there; onCreateView also builds both command maps from this
     * list.
     */
    private static final int[] buttonIds = {
        R.id.cw_btn_h1,
        R.id.cw_btn_h2,
        R.id.cw_btn_unordered_list,
        R.id.cw_btn_ordered_list,
        R.id.cw_btn_fg_color,
        R.id.cw_btn_bg_color,
        R.id.cw_btn_bold,
        R.id.cw_btn_italic,
        R.id.cw_btn_strike_through,
        R.id.cw_btn_underline,
        R.id.cw_btn_hr,
        R.id.cw_btn_left_align,
        R.id.cw_btn_center_align,
        R.id.cw_btn_right_align,
        R.id.cw_btn_full_align,
        R.id.cw_btn_indent,
        R.id.cw_btn_outdent,
        R.id.cw_btn_link,
    };

    // Commands whose buttons are never highlighted
    private static List blockCommands = Arrays.asList(new String[]{
        "h1", "h2", "justifyLeft", "justifyCenter", "justifyRight", "justifyFull"});

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. It carries both the create step out of saveWebDoc and the deferred page reload
     * of setHtml.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();

            // Only data with action_type CREATE_WEB_NOTE does anything, and saveWebDoc sends
            // exactly that with path and file_name. Runnables posted by setHtml run their own
            // callback and never reach handleMessage.
            String action = bundle.getString("action_type");
            String path = bundle.getString("path");
            String file_name = bundle.getString("file_name");
            if ("com.belrazo.action.CREATE_WEB_NOTE".equals(action)) {
                if (mPresenter != null) {
                    // The note was saved to path; its name is the title and its text the content.
                    String content = null;
                    try {
                        // Reads back the file saveWebDoc wrote, as UTF-8. A read failure is logged
                        // and the message dropped, so no web file is created even though
                        // saveWebDoc has already passed on its result.
                        content = FileUtils.readFileToString(new File(path), "UTF-8");
                    } catch (IOException e) {
                        Log.e(TAG, "Error when reading the saved web note", e);
                        return;
                    }
                    // The base name without .html becomes the note's name; a saved Plan.html is
                    // created as Plan. The last three arguments are 0, 0 and null.
                    mPresenter.createWebFile(folder, file_name, content, 0, 0, null);
                }
            }
        }
    };

    /**
     * Fire-and-forget form; nothing reports whether the script ran.
     */
    private void runJavascript(String javascript) {
        runJavascriptWithCallback(javascript, null);
    }

    /**
     * From KitKat on, the script goes through evaluateJavascript and the callback receives its
     * result. On older versions it is loaded as a javascript: URL and the callback is never
     * called, so no caller can depend on it.
     */
    private void runJavascriptWithCallback(String javascript, ValueCallback callback) {
        Log.d(TAG, "runJavascriptCode: {}", javascript);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(javascript, callback);
        } else {
            webView.loadUrl("javascript:" + javascript);
        }
    }

    private void showKeyboard() {
        // Focus is requested first; the keyboard request is posted on the WebView 200 ms later.
        webView.requestFocusFromTouch();

        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.showSoftKeyboard(getActivity(), webView);
            }
        }, 200);
    }

    /**
     * Reached from the page through showIME. A request to show always raises the keyboard.
     * Otherwise KitKat and later raise it only right after a colour button was clicked, while
     * older versions raise it in every case.
     */
    private void maybeShowKeyboard(boolean show) {
        if (show) {
            showKeyboard();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (lastClickedId == R.id.cw_btn_fg_color || lastClickedId == R.id.cw_btn_bg_color) {
                    showKeyboard();
                }
            } else {
                showKeyboard();
            }
        }
    }

    private void showColorPicker() {
        // The picker starts on the last colour chosen for that button, falling back to white for
        // highlight and black for text; if neither colour button was clicked last it starts on 0.
        int color = 0;
        if (lastClickedId == R.id.cw_btn_bg_color) {
            color = bgColor != 0 ? bgColor : Color.WHITE;
        } else if (lastClickedId == R.id.cw_btn_fg_color) {
            color = fgColor != 0 ? fgColor : Color.BLACK;
        }
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // color is the color selected by the user.
                String value = String.format("#%06X", 0xFFFFFF & color);
                // value is the colour as #RRGGBB with alpha dropped, so 0xFF0D6FC7 gives #0D6FC7.
                // The stored int keeps its alpha, so the next picker opens on the full colour.
                if (lastClickedId == R.id.cw_btn_fg_color) {
                    fgColor = color;
                    runJavascript("mx_editor.execCommand('foreColor', '" + value + "');");
                } else if (lastClickedId == R.id.cw_btn_bg_color) {
                    bgColor = color;
                    runJavascript("mx_editor.execCommand('hiliteColor', '" + value + "');");
                }
            }
        });
        dialog.show();
    }

    private void showLinkDialog() {
        // Shown through the activity's fragment manager under the tag link_edit_dialog; the dialog
        // is given this fragment.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        LinkDialogFragment newFragment = LinkDialogFragment.newInstance(this);
        newFragment.show(ft, "link_edit_dialog");
    }

    /**
     * Rebuilds the toolbar look from scratch for the comma-separated list the page reports. For
     * "bold,insertOrderedList", all highlights are cleared and H1 and H2 are enabled; then the
     * list entry disables and greys H1 and H2, bold gets the rounded highlight, and
     * insertOrderedList highlights nothing because commandButtons has no entry for it. An empty
     * string splits into one empty name that matches nothing, so every button is left plain.
     */
    private void updateButtonStates(String commands) {
        Log.d(TAG, commands);
        String[] commandArray = commands.split(",");
        // Resetting first makes a command that is no longer active lose its highlight; this needs
        // colorValue, which onCreateView resolves.
        for (ImageButton button : (Collection<ImageButton>) commandButtons.values()) {
            button.setBackgroundResource(colorValue.resourceId);
        }
        // Re-enable the heading buttons
        ((ImageButton) buttonViews.get(R.id.cw_btn_h1)).setEnabled(true);
        ((ImageButton) buttonViews.get(R.id.cw_btn_h2)).setEnabled(true);
        ((ImageButton) buttonViews.get(R.id.cw_btn_h1)).setColorFilter(enabledFilter);
        ((ImageButton) buttonViews.get(R.id.cw_btn_h2)).setColorFilter(enabledFilter);
        for (String command : commandArray) {
            // Lists disable the heading buttons
            if (command.equals(commandNames.get(R.id.cw_btn_ordered_list)) || command.equals(commandNames.get(R.id.cw_btn_unordered_list))) {
                ((ImageButton) buttonViews.get(R.id.cw_btn_h1)).setEnabled(false);
                ((ImageButton) buttonViews.get(R.id.cw_btn_h2)).setEnabled(false);
                ((ImageButton) buttonViews.get(R.id.cw_btn_h1)).setColorFilter(disabledFilter);
                ((ImageButton) buttonViews.get(R.id.cw_btn_h2)).setColorFilter(disabledFilter);
            }
            // Highlight the button of each active command that is not a block command
            if (!blockCommands.contains(command)) {
                // Names without a button, such as the list commands or anything the toolbar lacks,
                // give null and are skipped.
                ImageButton button = (ImageButton) commandButtons.get(command);
                if (button != null) {
                    button.setBackgroundResource(R.drawable.we_round_corner_bg);
                }
            }
        }
    }

    /**
     * Only the exact text <body contenteditable="true"> is rewritten; a body tag with other
     * attributes or spacing is left as it is.
     */
    private String stripEditableBody(String html) {
        return html.replace("<body contenteditable=\"true\">", "<body>");
    }

    /**
     * Idempotent: the marker is prepended once, and markup that already contains it anywhere is
     * returned unchanged.
     */
    private String addHtmlMarker(String html) {
        String marker = "<!--WEBDOCFORMOXTRA-->";
        if (html.indexOf(marker) == -1) {
            return marker + html;
        }
        return html;
    }

    /**
     * Parses the input as a full document and returns its whitespace-normalised text.
     */
    private String extractText(String html) {
        Document doc = Jsoup.parse(html);
        return doc.text();
    }

    /**
     * Picks the name in three steps. First the launch title, cleaned and given .html unless it
     * already ends with it in any letter case: Plan becomes Plan.html and Notes.HTML stays. Next
     * the trimmed text of the first body node that has any, cut to 50 characters before cleaning.
     * Last, Note plus the 14-digit local time in yyyyMMddHHmmss. A title that cleans to empty
     * falls through to the content.
     */
    private String buildFileName(String html) {
        String title = getTitle();

        if (!TextUtils.isEmpty(title)) {
            title = FileNameCleaner.cleanFileName(title);
        }

        if (!TextUtils.isEmpty(title)) {
            if (title.toLowerCase().endsWith(".html")) {
                return title;
            } else {
                return title + ".html";
            }
        }

        Document doc = Jsoup.parse(html);
        // Walks the top-level body nodes in order; whitespace-only text nodes and empty elements
        // are skipped.
        for (Node node : doc.body().childNodes()) {
            if (!TextUtils.isEmpty(node.toString())) {
                String nodeText = extractText(node.toString());
                if (nodeText == null || TextUtils.isEmpty(nodeText.trim())) {
                    continue;
                }
                String fileName = nodeText.trim();

                if (fileName.length() > 50) {
                    fileName = fileName.substring(0, 50);
                }
                fileName = FileNameCleaner.cleanFileName(fileName);
                return fileName + ".html";
            }
        }
        return "Note" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".html";
    }

    /**
     * Writes the edited page to the app cache directory and hands it back as the result. It is
     * called only from saveHtml, after Done, when the content has changed.
     */
    private void saveWebDoc() {
        saveOnDone = false;
        FileOutputStream fos = null;
        File cachDir = ApplicationDelegate.getContext().getCacheDir();
        // The name comes from the same markup. A file with that name already in the cache is
        // overwritten, since FileOutputStream truncates it.
        File saveFile = new File(cachDir, buildFileName(getHtml()));
        boolean written = false;
        try {
            fos = new FileOutputStream(saveFile);

            // The editable flag is removed and the marker added before writing. getBytes uses the
            // platform default charset, which on Android is UTF-8, matching the UTF-8 read in
            // handler.
            String html = stripEditableBody(getHtml());
            html = addHtmlMarker(html);
            fos.write(html.getBytes());
            written = true;
        } catch (IOException e) {
            Log.e(TAG, "Error when saveWebDoc", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // A failed close also counts as a failed save.
                    written = false;
                    Log.e(TAG, "Error when saveWebDoc - finally", e);
                }
            }

            // This runs in the finally block; when writing the file failed, the editor stays
            // open and no result is returned.
            if (!written) {
                return;
            }
            Intent intent = new Intent();
            // Any non-empty action type becomes the result action. Only UPDATE copies the launch
            // arguments into the extras, and only CREATE also queues the create message.
            String action = getActionType();
            if (!TextUtils.isEmpty(action)) {
                if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(action)) {
                    Bundle bundle = getArguments();
                    intent.putExtras(bundle);
                } else if ("com.belrazo.action.CREATE_WEB_NOTE".equals(action)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", saveFile.getAbsolutePath());
                    bundle.putString("file_name", FilenameUtils.getBaseName(saveFile.getName()));
                    bundle.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE");
                    Message msg = new Message();
                    msg.setData(bundle);
                    // The message runs on the handler's looper after this method returns, so the
                    // presenter creates the file after finishWithIntent has already been called.
                    handler.sendMessage(msg);
                }
                intent.setAction(action);
            }

            // On Android N and later the URI from FileUriParser is handed over with read and write
            // grants.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setData(FileUriParser.fileToUri(getActivity(), saveFile));
            // file_name is the base name without extension, such as Plan for Plan.html.
            intent.putExtra("file_name", FilenameUtils.getBaseName(saveFile.getName()));
            // A non-null intent means RESULT_OK.
            finishWithIntent(intent);
        }
    }

    /**
     * Opens an empty editor for the flow create action. saveWebDoc only sets this action on the
     * result and sends no create message. Folder and binder are optional and travel as
     * Parceler-wrapped VOs.
     */
    public static void showCreateWebNoteForFlow(Context context, Fragment parentFragment, int requestCode, BinderFolder folder, UserBinder binder) {
        Bundle bundle = new Bundle();
        bundle.putString("action_content", "");
        bundle.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW");
        if (folder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(folder);
            bundle.putParcelable("BinderFolderVO", Parcels.wrap(vo));
        }
        if (binder != null) {
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(binder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
        }
        UIDevice.showAdaptiveUIForResult(context, parentFragment, requestCode, Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY), WEditorFragment.class.getName(), bundle, "WEditorFragment");
    }

    /**
     * Same as the flow variant but tagged CREATE_WEB_NOTE_FOR_LIVE_MEET; the result carries the
     * file URI and name under that action.
     */
    public static void showCreateWebNoteForLiveMeet(Context context, Fragment parentFragment, int requestCode, BinderFolder folder, UserBinder binder) {
        Bundle bundle = new Bundle();
        bundle.putString("action_content", "");
        bundle.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET");
        if (folder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(folder);
            bundle.putParcelable("BinderFolderVO", Parcels.wrap(vo));
        }
        if (binder != null) {
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(binder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
        }
        UIDevice.showAdaptiveUIForResult(context, parentFragment, requestCode, Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY), WEditorFragment.class.getName(), bundle, "WEditorFragment");
    }

    /**
     * Of the create variants, only this one makes saveWebDoc queue the handler message through
     * which the presenter creates the web file in the given folder.
     */
    public static void showCreateWebNote(Context context, Fragment parentFragment, int requestCode, BinderFolder folder, UserBinder binder) {
        Bundle bundle = new Bundle();
        bundle.putString("action_content", "");
        bundle.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE");
        if (folder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.copyFrom(folder);
            bundle.putParcelable("BinderFolderVO", Parcels.wrap(vo));
        }
        if (binder != null) {
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(binder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
        }
        UIDevice.showAdaptiveUIForResult(context, parentFragment, requestCode, Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY), WEditorFragment.class.getName(), bundle, "WEditorFragment");
    }

    /**
     * Opens the editor on existing markup. A null or empty html returns without opening anything,
     * so the caller gets no result. The title names both the bar and the saved file. The page
     * entity, if any, comes back in the result extras because saveWebDoc copies the arguments for
     * this action.
     */
    public static void showUpdateWebNote(Context context, Fragment parentFragment, int requestCode, String title, String html, BinderPageVO pageVO) {
        if (TextUtils.isEmpty(html))
            return;
        Bundle bundle = new Bundle();
        bundle.putString("action_type", "com.belrazo.action.UPDATE_WEB_NOTE");
        bundle.putString("title", title);
        bundle.putString("action_content", html);
        if (pageVO != null) {
            Parcelable wrapped = Parcels.wrap(pageVO);
            bundle.putParcelable("entity", wrapped);
        }
        UIDevice.showAdaptiveUIForResult(context, parentFragment, requestCode, Navigator.getActivity(Navigator.WEB_NOTE_ACTIVITY), WEditorFragment.class.getName(), bundle, "WEditorFragment");
    }

    /**
     * Null when the fragment has no arguments.
     */
    private String getActionType() {
        if (super.getArguments() == null) {
            return null;
        } else {
            return super.getArguments().getString("action_type");
        }
    }

    /**
     * Null when the fragment has no arguments; getBarConfiguration and buildFileName both fall
     * back when it is empty.
     */
    private String getTitle() {
        if (super.getArguments() == null) {
            return null;
        } else {
            return super.getArguments().getString("title");
        }
    }

    /**
     * Stores the markup and, only after requestHtmlSave has asked for it, reloads it into the
     * WebView. saveHtml calls this on the JavaScript bridge thread, so the reload is posted to
     * handler. It is skipped if the view is not shown, but loadPending is cleared either way.
     */
    private void setHtml(String html) {
        this.html = html;
        if (this.loadPending) {
            this.loadPending = false;
            if (webView != null && webView.isShown()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            // Reloading fires onPageFinished again, which injects editor.js and
                            // initialises the editor anew.
                            webView.loadDataWithBaseURL(null, getHtml(), "text/html", "UTF-8", null);
                        }
                    }
                });
            }
        }
    }

    /**
     * A null intent reports RESULT_CANCELED and any other intent RESULT_OK.
     */
    private void finishWithIntent(Intent intent) {
        UIDevice.destroyAdaptiveUIForResult(getActivity(), intent == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Loads whatever html holds at that moment on every resume, which also reruns the editor
        // injection in onPageFinished.
        webView.loadDataWithBaseURL(null, getHtml(), "text/html", "UTF-8", null);
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // Asks the page for its markup so html is current when the fragment resumes; the answer
        // arrives later through saveHtml.
        requestHtmlSave();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard tied to the WebView.
        AndroidUtils.hideSoftKeyboard(getActivity(), webView);
        // The note's upload goes on; only its answer no longer reaches this screen.
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present here. Missing content becomes an empty page, and
        // loadPending is still false, so setHtml only stores the markup for onResume to load.
        String content = super.getArguments().getString("action_content");
        if (content == null) {
            content = "";
        }
        setHtml(content);
        // Folder and binder stay null when their VOs are absent.
        BinderFolderVO entityVo = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
        if (entityVo != null) {
            folder = entityVo.toBinderFolder();
        }
        UserBinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        UserBinder userBinder = null;
        if (binderVO != null) {
            userBinder = binderVO.toUserBinder();
        }
        // The presenter is always a WebFileImportPresenter, initialised with the binder (possibly
        // null) before any view exists; onCreateView attaches the view later.
        mPresenter = new WebFileImportPresenter();
        mPresenter.initialize(userBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_we_editor, container, false);
        webView = (MXWebView) view.findViewById(R.id.cw_wv_editor);
        for (int id : buttonIds) {
            ImageButton button = (ImageButton) view.findViewById(id);
            ((ImageView) button).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ((ImageView) button).setColorFilter(enabledFilter);

            // Convert from dp to px.
            button.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            // requestLayout makes the new 40 dp width take effect, which is 80 px at density 2.
            button.requestLayout();
            button.setOnClickListener(this);
            buttonViews.put(id, button);

            // Maps each id to its execCommand name. The link button maps to insertHtml, which only
            // serves the highlight lookup, since its click opens the link dialog instead.
            if (id == R.id.cw_btn_h1) {
                commandNames.put(id, "h1");
            } else if (id == R.id.cw_btn_h2) {
                commandNames.put(id, "h2");
            } else if (id == R.id.cw_btn_unordered_list) {
                commandNames.put(id, "insertUnorderedList");
            } else if (id == R.id.cw_btn_ordered_list) {
                commandNames.put(id, "insertOrderedList");
            } else if (id == R.id.cw_btn_fg_color) {
                commandNames.put(id, "foreColor");
            } else if (id == R.id.cw_btn_bg_color) {
                commandNames.put(id, "hiliteColor");
            } else if (id == R.id.cw_btn_bold) {
                commandNames.put(id, "bold");
            } else if (id == R.id.cw_btn_italic) {
                commandNames.put(id, "italic");
            } else if (id == R.id.cw_btn_strike_through) {
                commandNames.put(id, "strikeThrough");
            } else if (id == R.id.cw_btn_underline) {
                commandNames.put(id, "underline");
            } else if (id == R.id.cw_btn_hr) {
                commandNames.put(id, "insertHorizontalRule");
            } else if (id == R.id.cw_btn_left_align) {
                commandNames.put(id, "justifyLeft");
            } else if (id == R.id.cw_btn_center_align) {
                commandNames.put(id, "justifyCenter");
            } else if (id == R.id.cw_btn_right_align) {
                commandNames.put(id, "justifyRight");
            } else if (id == R.id.cw_btn_full_align) {
                commandNames.put(id, "justifyFull");
            } else if (id == R.id.cw_btn_indent) {
                commandNames.put(id, "indent");
            } else if (id == R.id.cw_btn_outdent) {
                commandNames.put(id, "outdent");
            } else if (id == R.id.cw_btn_link) {
                commandNames.put(id, "insertHtml");
            }
        }

        // Map every command name to its button, except the list commands
        for (Integer id : (Set<Integer>) commandNames.keySet()) {
            if (id != R.id.cw_btn_ordered_list && id != R.id.cw_btn_unordered_list) {
                commandButtons.put(commandNames.get(id), (ImageButton) buttonViews.get(id));
            }
        }

        WebSettings settings = webView.getSettings();
        // JavaScript is needed for editor.js and the HtmlEditor bridge; DOM storage is also turned
        // on for the page.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Enable multi-touch zoom controls
        settings.setBuiltInZoomControls(true);
        // Hide on-screen zooms controls (zoom via multi-touch instead)
        settings.setDisplayZoomControls(false);
        settings.setLightTouchEnabled(true);
        // Exposes CWJavaScriptInterface to the page as window.HtmlEditor; on API 17 and later only
        // its @JavascriptInterface methods can be called.
        webView.addJavascriptInterface(new CWJavaScriptInterface(getActivity()), "HtmlEditor");
        // The client blocks navigation and injects the editor after each load.
        webView.setWebViewClient(new EditorWebViewClient());

        // Resolved here because updateButtonStates needs its resourceId to clear highlights.
        colorValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(
                android.R.attr.selectableItemBackground, colorValue, true);

        // The presenter gets the view only after the buttons and the WebView are ready.
        mPresenter.onViewCreate(this);
        return view;
    }

    /**
     * Asks the page to pass its current HTML back through HtmlEditor.saveHtml().
     */
    public void requestHtmlSave() {
        loadPending = true; // If true, will load html when UI is ready/updated.
        // The script wraps the html element's inner markup in an html tag and passes it to
        // saveHtml. The evaluateJavascript result is only logged, since the markup itself arrives
        // through the bridge.
        runJavascriptWithCallback("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                onHtmlSaved((String) value);
            }

            public void onHtmlSaved(String html) {
                Log.d(TAG, "saveHtml done.");
            }
        });
    }

    // Synchronously persists the html
    public void saveHtmlSync() {
        syncPending = true; // Sync operation happening...
        // Result will be returned via a call to HtmlEditor.saveHtml
        runJavascriptWithCallback("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');", null);
        // Blocks the calling thread, checking every 50 ms, until saveHtml clears the flag; an
        // interrupt ends the wait early, without the new markup.
        while (syncPending) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                syncPending = false;
                Log.e(TAG, "updateModelSync", e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Colour and link buttons open dialogs, Done starts the save-and-close path through
        // saveHtml, and every other toolbar button runs its command at once, so bold sends
        // mx_editor.execCommand('bold');. lastClickedId is recorded first because the picker and
        // maybeShowKeyboard read it later.
        lastClickedId = v.getId();
        if (lastClickedId == R.id.cw_btn_fg_color) {
            showColorPicker();
        } else if (lastClickedId == R.id.cw_btn_bg_color) {
            showColorPicker();
        } else if (lastClickedId == R.id.cw_btn_link) {
            showLinkDialog();
        } else if (v.getId() == R.id.btn_right_text) {
            // saveOnDone must be set before the request so that saveHtml, which answers later,
            // knows to save or close.
            saveOnDone = true;
            requestHtmlSave();
        } else {
            runJavascript("mx_editor.execCommand('" + commandNames.get(lastClickedId) + "');");
        }
    }

    public void insertLink(String url, String text) {
        // The text comes HTML-encoded from the link dialog; the URL is encoded here.
        String href = TextUtils.htmlEncode(url);
        if (TextUtils.isEmpty(text))
            text = href;
        // htmlEncode turns quotes into entities, so the href cannot end the double-quoted
        // attribute. escapeForJsString keeps both values inside the single-quoted script string. A
        // link with empty text shows its encoded URL.
        runJavascript("mx_editor.execCommand('insertHTML', '<a href=\"" + escapeForJsString(href) + "\">" + escapeForJsString(text) + "</a>');");
    }

    // Escapes a value placed inside a single-quoted JavaScript string literal
    private static String escapeForJsString(String value) {
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again: it's becomes it\'s and a\b becomes a\\b. Null stays null.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Keeps the page in place and installs the editor script after each load.
     */
    class EditorWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the error description as a short toast, then defers to the default handling.
            Toast.makeText(view.getContext(), "Error: " + description, Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the WebView loads nothing for a tapped link.
            return true; // Block navigation away from the editor.
        }

        /**
         * Loads editor.js into the page and initializes the editor.
         *
         * @param view
         * @param url
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            StringBuilder js = new StringBuilder();

            InputStream inputStream = null;
            BufferedReader cursorPositionJsReader = null;
            try {
                inputStream = view.getContext().getAssets().open("editor.js");
                cursorPositionJsReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = cursorPositionJsReader.readLine()) != null) {
                    // Line breaks are kept so the script's lines stay separate once joined into
                    // one javascript: URL.
                    js.append(line).append("\n");
                }
                view.loadUrl("javascript:" + js.toString() + "");
            } catch (IOException e) {
                Log.e(TAG, "Error when loading editor.js.", e);
                e.printStackTrace();
            } finally {
                try {
                    if (cursorPositionJsReader != null) {
                        cursorPositionJsReader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "onPageFinished()", e);
                }
            }

            // init runs as a separate URL after the script, even when editor.js could not be read.
            view.loadUrl("javascript:mx_editor.init();");
            super.onPageFinished(view, url);
        }
    }

    /**
     * Defines methods that can be called from javascript.
     */
    class CWJavaScriptInterface {
        private Context context;

        CWJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Save the HTML to the fragment's member variable.
         * This is called from JS.
         */
        @JavascriptInterface
        public void saveHtml(final String html) {
            // Both versions are compared by the markup of their body, so a change of text or of
            // formatting counts, while the page's own wrapping (html, head and the editable body
            // tag) does not. Once set, the flag stays true for the life of the fragment.
            if (!htmlChanged && html != null) {
                // The comparison happens before setHtml below, while getHtml still holds the
                // previous markup.
                String newHtml = Jsoup.parse(html).body().html();
                String oldHtml = Jsoup.parse(getHtml()).body().html();
                if (!newHtml.equals(oldHtml)) {
                    htmlChanged = true;//内容确实改变了，
                }
            }
            Log.d(TAG, "set html: {}", html);
            setHtml(html);
            // syncPending is cleared after setHtml, so saveHtmlSync returns only once the new
            // markup is stored.
            syncPending = false;
            // Acts only after a Done click: changed content is written and returned, and unchanged
            // content closes with RESULT_CANCELED.
            if (saveOnDone) {
                if (htmlChanged) {
                    saveWebDoc();
                } else {
                    finishWithIntent(null);
                }
            }
        }

        /**
         * Used only before KitKat. When the selection is collapsed before the position the page
         * reports, the cursor jumps to the end of the editable text: with length 12, cursor 3 and
         * currentPos 5 it moves to 12. A missing WebView, input connection or editable leaves it
         * alone.
         */
        private void checkCursor(int currentPos) {
            if (webView == null || webView.inputConnection == null || webView.inputConnection.getEditable() == null) {
                return;
            }

            int len = webView.inputConnection.getEditable().length();
            int selectionStart = Selection.getSelectionStart(webView.inputConnection.getEditable());
            int selectionEnd = Selection.getSelectionEnd(webView.inputConnection.getEditable());
            if (selectionStart == selectionEnd && selectionStart < currentPos) {
                Log.d(TAG, "Adjust the position from {} to {}", selectionStart, len);
                webView.inputConnection.setSelection(len, len);
            }
        }

        /**
         * Updates button status.
         * @param commands The active commands, comma separated
         * @param currentPos the cursor position
         */
        @JavascriptInterface
        public void updateButtonStatus(final String commands, final int currentPos) {
            // Calls from the page can arrive after the fragment has left its activity; the UI work
            // then needs the activity, so it is skipped once there is none.
            final Activity activity = getActivity();
            if (isDetached() || activity == null) {
                return;
            }
            // Button views are touched only on the UI thread, while bridge calls arrive on another
            // thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    updateButtonStates(commands);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        checkCursor(currentPos);
                    }
                }
            });
        }

        @JavascriptInterface
        public void showIME(final boolean show) {
            final Activity activity = getActivity();
            if (isDetached() || activity == null) {
                return;
            }
            // The keyboard work is moved to the UI thread for the same reason.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    maybeShowKeyboard(show);
                }
            });
        }
    }

    /**
     * Set by saveHtml once a returned version differs from the stored one and never reset; it
     * decides between saveWebDoc and a cancelled finish.
     */
    public boolean htmlChanged = false;

    /**
     * Returns the launch arguments under the UPDATE action but with RESULT_CANCELED, so no file
     * URI or name is attached, unlike saveWebDoc.
     */
    public void finishWithUpdate() {
        Intent intent = new Intent();
        Bundle bundle = getArguments();
        intent.putExtras(bundle);
        intent.setAction("com.belrazo.action.UPDATE_WEB_NOTE");
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, intent);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isFullscreen) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                String title = getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.Note);
                }

                actionBar.showRightTextBold(R.string.Done);
                actionBar.hideLeftSwitcher();
                actionBar.setTitle(title);
            }
        };
    }

    /**
     * Never returns null; an unset html reads as an empty string, which setHtml(null) also
     * produces.
     */
    public String getHtml() {
        if (html == null) {
            return "";
        }
        return html;
    }
}
