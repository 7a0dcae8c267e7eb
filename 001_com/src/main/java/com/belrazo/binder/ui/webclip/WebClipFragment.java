/*
 * An in-app browser that lets the user bookmark the current page or capture all or part of it as
 * an image, then either hands the result back to the calling screen or saves it into a binder
 * folder through the presenter. The launch helpers pack the binder, folder, starting URL or action
 * type into the fragment arguments. onCreate unpacks the binder and folder and builds the
 * presenter; onCreateView wires the toolbar, the web view clients and the address field. Pressing
 * clip lays a RectDrawView over the page, and once a rectangle is chosen, onSelected shows a popup
 * whose buttons route back through onClick to capture or crop a bitmap and pass it to
 * saveSnapshot. getActionType decides, in both the snapshot and bookmark paths, whether to finish
 * with an Intent result or create a file and close.
 */
package com.belrazo.binder.ui.webclip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Acts as its own click listener for the toolbar, popup and action bar buttons. It also listens to
 * the web view's keyboard visibility and to the selection overlay's rectangle events.
 */
public class WebClipFragment extends MvpFragment<WebClipPresenter> implements WebClipView, SimpleBarConfigurationFactory, View.OnClickListener, MXClipWebView.OnKeyboardVisibilityListener, RectDrawView.OnRectSelectedListener {

    private static final String TAG = "a";
    private ViewGroup mRootView;
    private MXClipWebView mWebView;
    private ImageView mClipButton;
    private ImageView mBookmarkButton;
    private ImageButton mBackButton;
    private ImageButton mForwardButton;
    private ImageButton mRefreshButton;
    private EditText mAddressEditText;
    /**
     * Exists only while a selection is in progress and is null otherwise. clearSnapSelection uses
     * that null as its "nothing to clear" test.
     */
    private RectDrawView mImageViewer;
    private FrameLayout mClipAreaDisplay;
    /**
     * A new popup is created on each onSelected call, and the field keeps pointing at it after
     * dismissal, which is why callers check isShowing before dismissing.
     */
    private PopupWindow mPopupControl;
    /**
     * Target folder for created files. It stays null when no folder argument is given (as with
     * showForResult) and is passed to the presenter as it is.
     */
    private BinderFolder mBinderFolder = null;
    private ProgressBar mProgressBar;

    /**
     * Passes no URL, so onCreateView falls back to the last page that finished loading, as stored
     * in GlobalSettings.
     */
    public static void show(UserBinder binder, BinderFolder folder) {
        showWithUrl(binder, folder, null);
    }

    /**
     * The entities are copied into VO objects and wrapped with Parceler because bundle arguments
     * must be Parcelable. A null binder, folder or url simply leaves its key out, and onCreate and
     * onCreateView then treat that value as absent.
     */
    public static void showWithUrl(UserBinder binder, BinderFolder folder, String url) {
        Bundle args = new Bundle();
        if (folder != null) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.copyFrom(folder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
        }
        if (binder != null) {
            UserBinderVO binderVO = new UserBinderVO();
            binderVO.copyFrom(binder);
            args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
        }
        if (url != null) {
            args.putString("web_url", url);
        }
        // Opens the web-clip activity through UIDevice, passing this class name and the arguments
        // so the host can create this fragment with them.
        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(Navigator.WEB_CLIP_ACTIVITY), WebClipFragment.class.getName(), args);
    }

    /**
     * Carries only the action type, with no binder or folder, so the presenter receives a null
     * binder and never builds an interactor. The result path is taken when the action type equals
     * one of the two values checked in saveSnapshot and the bookmark branch.
     */
    public static void showForResult(Fragment fragment, int requestCode, String actionType) {
        Bundle args = new Bundle();
        args.putString("action_type", actionType);
        UIDevice.showAdaptiveUIForResult(ApplicationDelegate.getContext(), fragment, requestCode, Navigator.getActivity(Navigator.WEB_CLIP_ACTIVITY), WebClipFragment.class.getName(), args, "WebClipFragment");
    }

    /**
     * Any earlier overlay is cleared first, so at most one RectDrawView sits in mClipAreaDisplay
     * at a time. The overlay fills the frame.
     */
    private void startSnapSelection() {
        clearSnapSelection();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageViewer = new RectDrawView(getActivity());
        mClipAreaDisplay.addView(mImageViewer, params);
        mImageViewer.setOnRectSelectedListener(this);
        // The bounds are the web view's position within its parent, so later selection rectangles
        // share these coordinates; the btnSnapArea branch relies on this when it subtracts the web
        // view's left and top.
        Rect rect = new Rect(mWebView.getLeft(), mWebView.getTop(), mWebView.getRight(), mWebView.getBottom());
        mImageViewer.setBounds(rect);
        mImageViewer.initHandles();
    }

    /**
     * Dismisses the popup before removing the overlay. It does nothing when no overlay exists, so
     * it can be called more than once.
     */
    private void clearSnapSelection() {
        if (mImageViewer != null) {
            if (mPopupControl != null && mPopupControl.isShowing()) {
                mPopupControl.dismiss();
            }

            mClipAreaDisplay.removeView(mImageViewer);
            mImageViewer = null;
        }
    }

    /**
     * Writes the full image and a JPEG thumbnail through BitmapHelper and proceeds only when both
     * paths are non-empty. On success the bitmap is recycled in either branch, so callers must not
     * draw from it afterwards.
     */
    private void saveSnapshot(Bitmap bitmap) {
        String imagePath = BitmapHelper.saveImage(bitmap, false);
        String thumbJPEGPath = BitmapHelper.createThumbnailImage(bitmap);
        if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(thumbJPEGPath)) {
            // In result mode only the full image path is returned, under the web_clip_path extra;
            // the thumbnail path is not passed on.
            if (getActionType() != null && (getActionType().equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET") || getActionType().equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW"))) {
                Intent data = new Intent();
                data.putExtra("web_clip_path", imagePath);
                bitmap.recycle();
                finishWithResult(data);
            } else {
                if (mPresenter != null) {
                    // Width and height are read back from the saved file rather than from the
                    // bitmap, then passed to the presenter together with the thumbnail path.
                    Pair<Integer, Integer> resolution = ImageUtil.getImageSize(imagePath);
                    mPresenter.createImageFile(mBinderFolder, imagePath, null,
                            resolution.first, resolution.second, thumbJPEGPath, null);
                }
                bitmap.recycle();
                // The screen closes as soon as the create request has been handed to the
                // presenter.
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        } else {
            // If either save fails, the screen stays open and the user sees a generic error toast.
            Log.e(TAG, "Can't process the bitmap for webclip.");
            Toast.makeText(getActivity(), R.string.Error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null when there are no arguments or no action_type key; of the launch helpers, only
     * showForResult sets that key.
     */
    private String getActionType() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("action_type");
    }

    /**
     * A null result maps to RESULT_CANCELED and anything else to RESULT_OK. Both callers pass a
     * non-null intent, so they always report RESULT_OK.
     */
    private void finishWithResult(Intent result) {
        int resultCode = Activity.RESULT_CANCELED;
        if (result != null) {
            resultCode = Activity.RESULT_OK;
        }
        UIDevice.destroyAdaptiveUIForResult(getActivity(), resultCode, result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BinderFolder binderFolder = null;
        UserBinder binder = null;
        if (super.getArguments() != null) {
            BinderFolderVO binderFolderVO = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
            if (binderFolderVO != null) {
                binderFolder = binderFolderVO.toBinderFolder();
                // Only the folder is kept on the fragment, for later create calls; the binder goes
                // only to the presenter.
                mBinderFolder = binderFolder;
            }
            UserBinderVO binderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (binderVO != null) {
                binder = binderVO.toUserBinder();
            }
        }
        mPresenter = new WebClipPresenterImpl();
        mPresenter.initialize(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webclip, container, false);
        mWebView = (MXClipWebView) rootView.findViewById(R.id.webview);
        mRootView = (ViewGroup) rootView;
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mClipButton = (ImageView) rootView.findViewById(R.id.btnClip);
        mBookmarkButton = (ImageView) rootView.findViewById(R.id.btnBookmark);
        mBackButton = (ImageButton) rootView.findViewById(R.id.btnBack);
        mForwardButton = (ImageButton) rootView.findViewById(R.id.btnForward);
        mRefreshButton = (ImageButton) rootView.findViewById(R.id.btnRefresh);
        mAddressEditText = (EditText) rootView.findViewById(R.id.txtAddress);
        mClipAreaDisplay = (FrameLayout) rootView.findViewById(R.id.clipFrameLayout);

        mClipButton.setOnClickListener(this);
        mBookmarkButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
        mRefreshButton.setOnClickListener(this);


        mWebView.setListener(this);
        WebSettings settings = mWebView.getSettings();
        // JavaScript is turned on so that script-driven pages render before they are clipped.
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading, url={}, currUrl={}", url, view.getUrl());
                // network urls load in the webview; other schemes are handed to an external app.
                if (URLUtil.isNetworkUrl(url)) {
                    // Returning false lets the web view load http and https URLs itself.
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // no available activity
                    Log.d(TAG, "shouldOverrideUrlLoading: unable to handle " + url);
                }
                // True is returned even when no activity could open the URL, so the web view never
                // tries to load such schemes itself.
                return true;// handled by outside
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The address field shows mWebView.getUrl() rather than the url argument, so it
                // reflects what the web view reports as current.
                mAddressEditText.setText(mWebView.getUrl());
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mAddressEditText.setText(mWebView.getUrl());
                AndroidUtils.hideSoftKeyboard(mAddressEditText.getContext(), mAddressEditText);
                // Saves every finished URL; onCreateView reads it back when it gets no web_url
                // argument, so the next visit resumes on this page.
                GlobalSettings.write("WEB_CLIP_LAST_URL", url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                if (MXProxyInfoUtil.getInstance().getProxy() != null && TextUtils.equals(MXProxyInfoUtil.getInstance().getProxy().proxy, host)) {
                    handler.proceed(MXProxyInfoUtil.getInstance().getProxy().name, MXProxyInfoUtil.getInstance().getProxy().pass);
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            // Hold the full-screen view, such as video, and its callback while it is shown. A
            // non-null callback marks one as already active.
            private View customView;
            private CustomViewCallback customViewCallback;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setProgress(newProgress);
                    if (mProgressBar.getVisibility() != View.VISIBLE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.d(TAG, "onShowCustomView...");
                super.onShowCustomView(view, callback);
                // A second custom view that arrives while one is showing is turned down at once
                // through its own callback.
                if (customViewCallback != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                // Added to the root at full size, so it covers the browser while shown.
                mRootView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                customViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                Log.d(TAG, "onHideCustomView...");
                super.onHideCustomView();

                // Removes the view and notifies the stored callback, then clears both fields so a
                // later custom view is accepted again.
                if (customView != null) {
                    mRootView.removeView(customView);
                    customView = null;
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Cached content is used whenever it exists, even if stale, and the network only when
            // there is no cache entry.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // The starting URL comes first from the web_url argument, then from the last finished
        // page; if both are empty, nothing is loaded.
        String saveUrl = super.getArguments().getString("web_url", null);
        if (TextUtils.isEmpty(saveUrl)) {
            saveUrl = GlobalSettings.read("WEB_CLIP_LAST_URL", "");
        }
        if (!TextUtils.isEmpty(saveUrl)) {
            mAddressEditText.setText(saveUrl);

            Log.d(TAG, "onCreateView, load saveUrl={}", saveUrl);
            mWebView.loadUrl(saveUrl);
        }

        mAddressEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String downloadUrl = v.getText().toString();
                if (!downloadUrl.toLowerCase().trim().startsWith("http")) {
                    downloadUrl = "https://" + downloadUrl;
                }
                Log.d(TAG, "onCreateView, onEditorAction, loadUrl={}", downloadUrl);
                mWebView.loadUrl(downloadUrl);
                AndroidUtils.hideSoftKeyboard(v.getContext(), v);
                // Returning true consumes the editor action for every action id.
                return true;
            }
        });
        mAddressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The presenter holds the view only from here on; MvpFragment releases it in
        // onDestroyView and cleans the presenter up (off the bus) in onDestroy.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.btnBack) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        } else if (resId == R.id.btnForward) {
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        } else if (resId == R.id.btnRefresh) {
            Log.d(TAG, "onClick: refresh loadUrl={}", mWebView.getUrl());
            // Refresh goes through loadUrl, so the cache mode set in onCreateView applies to it.
            mWebView.loadUrl(mWebView.getUrl());
        } else if (resId == R.id.btnClip) {
            Log.d(TAG, "clip now");
            startSnapSelection();
        } else if (resId == R.id.btnBookmark) {
            Log.d(TAG, "bookmark: " + mWebView.getUrl());
            // In result mode the current URL goes back under web_url. Otherwise the presenter is
            // asked to create a URL file in mBinderFolder, named with the Web_Page string, and the
            // screen closes.
            if (getActionType() != null && (getActionType().equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET") || getActionType().equals("com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW"))) {
                Intent data = new Intent();
                data.putExtra("web_url", mWebView.getUrl());
                finishWithResult(data);
            } else {
                if (mPresenter != null) {
                    mPresenter.createUrlFile(mWebView.getUrl(), mBinderFolder, ApplicationDelegate.getString(R.string.Web_Page));
                }
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        } else if (resId == R.id.btnSnapArea) {
            Log.d(TAG, "Snap Area");
            // Build bitmap from entire webview
            Bitmap b = Bitmap.createBitmap(mWebView.getWidth(), mWebView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            mWebView.draw(c);
            // The selection may have been dragged up or left, so the smaller edge is taken as the
            // origin and abs gives the size. For example, with left 300, right 100, top 50, bottom
            // 250 and the web view at (0, 40), the crop starts at (100, 10) and is 200 by 200.
            int left = mSelectedRect.left - mWebView.getLeft();
            if (mSelectedRect.left > mSelectedRect.right) {
                left = mSelectedRect.right - mWebView.getLeft();
            }
            int top = mSelectedRect.top - mWebView.getTop();
            if (mSelectedRect.top > mSelectedRect.bottom) {
                top = mSelectedRect.bottom - mWebView.getTop();
            }
            Bitmap resizeB = Bitmap.createBitmap(b, left, top,
                    Math.abs(mSelectedRect.width()), Math.abs(mSelectedRect.height()));
            // saveSnapshot recycles the crop, and the full-page bitmap is recycled here once the
            // crop has been taken from it.
            saveSnapshot(resizeB);
            b.recycle();
            clearSnapSelection();
            mPopupControl.dismiss();
        } else if (resId == R.id.btnSnapPage) {
            Log.d(TAG, "Snap Page");
            Bitmap b = Bitmap.createBitmap(mWebView.getWidth(), mWebView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            mWebView.draw(c);
            // The full-page bitmap itself is handed over, so saveSnapshot's recycle releases it.
            saveSnapshot(b);
            clearSnapSelection();
            mPopupControl.dismiss();
        } else if (resId == R.id.btnCancel) {
            clearSnapSelection();
            mPopupControl.dismiss();
        } else if (resId == R.id.btn_right_text) {
            // The bold Cancel text set in getBarConfiguration closes the screen without returning
            // a result.
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        if (visible) {
            mClipButton.setVisibility(View.GONE);
            mBookmarkButton.setVisibility(View.GONE);
        } else {
            mClipButton.setVisibility(View.VISIBLE);
            mBookmarkButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The last rectangle from onSelected, read by the btnSnapArea branch. It stays null until the
     * first selection.
     */
    private Rect mSelectedRect;

    @Override
    public void onSelected(Rect rect) {
        Log.d(TAG, "Rect = " + rect);
        mSelectedRect = rect;

        mPopupControl = new PopupWindow(getActivity());
        View layout = ((Activity) getActivity()).getLayoutInflater().inflate(
                R.layout.popup_clip_control, null);
        mPopupControl.setContentView(layout);
        // set height and width
        mPopupControl.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupControl.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupControl.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Keeps the popup open on outside touches and without focus
        mPopupControl.setOutsideTouchable(false);
        mPopupControl.setFocusable(false);

        // Measured with UNSPECIFIED specs so its natural size is known before showing, which the
        // centering below needs.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Centers the popup over the rectangle and places it half a handle above the top edge,
        // keeping it at least half its own height from the top. For example, left 100, right 500
        // and width 200 give x 200; top 30, handle 40 and height 80 give 10, raised to 40.
        int displayXOffset = (rect.right + rect.left - layout.getMeasuredWidth()) / 2;
        int displayYOffset = rect.top - mImageViewer.handleHeight / 2;
        if (displayYOffset < layout.getMeasuredHeight() / 2) {
            displayYOffset = layout.getMeasuredHeight() / 2;
        }

        // mWebView only supplies the window to attach to; the offsets are measured from that
        // window's top-left corner.
        mPopupControl.showAtLocation(mWebView, Gravity.TOP | Gravity.LEFT,
                displayXOffset, displayYOffset);

        // These buttons route back into onClick, where they are told apart by id.
        layout.findViewById(R.id.btnSnapArea).setOnClickListener(this);
        layout.findViewById(R.id.btnSnapPage).setOnClickListener(this);
        layout.findViewById(R.id.btnCancel).setOnClickListener(this);
        ImageView btnArrow = (ImageView) layout.findViewById(R.id.arrow);
        // Multiplying by black zeroes the source colour and the add term supplies the dark
        // background colour, so the arrow draws solid in that colour.
        btnArrow.setColorFilter(new LightingColorFilter(0xFF000000, ApplicationDelegate.getColor(android.R.color.background_dark)));
    }

    @Override
    public void onStartMove() {
        if (mPopupControl != null && mPopupControl.isShowing()) {
            mPopupControl.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the popup from staying on screen after the fragment's views are
        // gone.
        super.onDestroyView();
        if (mPopupControl != null && mPopupControl.isShowing()) {
            mPopupControl.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before the base class runs its own onDestroy.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isHome) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView view) {
                String title = WebClipFragment.this.getString(R.string.web);
                view.showRightTextBold(R.string.Cancel);
                view.hideLeftSwitcher();
                view.setTitle(title);
            }
        };
    }
}
