/*
 * Shows a modal action sheet by attaching its own view tree to the activity's decor view, not by
 * returning a view from onCreateView. The tree is a dimmed full-screen background with a
 * bottom-aligned column of action buttons and a cancel button. Builder packs the cancel title, the
 * ActionItem list and the touch-outside flag into the fragment arguments, instantiates the
 * fragment and adds it through show. onCreateView then loads the theme style, builds the views,
 * fills in the buttons and animates them in. onClick dismisses through the back stack and reports
 * the clicked view id, and onDestroyView animates out, reports the dismissal and removes the views
 * after a delay.
 */
package app.actionsheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;

/**
 * Action sheet that is laid over the activity's decor view. Create and show it with {@link Builder}.
 */
public class ActionSheetFragment extends Fragment implements View.OnClickListener {
    /**
     * Length of the fade in ms, and also the delay before rootView is removed from the decor view,
     * so it must stay at least as long as the 200 ms slide animations or the slide-out would be
     * cut off.
     */
    private static final long TRANSITION_DURATION = 300;

    private LinearLayout buttonContainer;
    private ActionSheetListener listener;
    private ViewGroup decorView;
    private View backgroundView;
    private View rootView;
    /**
     * False while the sheet is added; show and dismiss each check and flip it, so a second show or
     * a second dismiss is ignored.
     */
    private boolean canShow = true;
    /**
     * Passed to onDismissed. It stays true for the cancel button, a background tap and back-stack
     * removal, and onClick clears it only for action buttons.
     */
    private boolean cancelledByUser = true;
    private ActionSheetStyle style;

    /**
     * Moves the button column up from one full own height below its resting place to that place,
     * over 200 ms.
     */
    private Animation createSlideInAnimation() {
        Animation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(200);
        return anim;
    }

    private Animation createFadeInAnimation() {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(TRANSITION_DURATION);
        return anim;
    }

    /**
     * fillAfter keeps the column at its off-screen end position until the delayed removal in
     * onDestroyView detaches it, so it does not jump back into view.
     */
    private Animation createSlideOutAnimation() {
        Animation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(200);
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * fillAfter holds the dimmer fully transparent until the delayed removal, instead of letting
     * it flash back to its normal alpha.
     */
    private Animation createFadeOutAnimation() {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(TRANSITION_DURATION);
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * Builds a full-screen frame with the dimmer and, on top of it, the bottom-aligned vertical
     * button container. Both are kept in fields that addButtons, the animations and onClick rely
     * on, so this must run before addButtons.
     */
    private View createContentView() {
        FrameLayout mainView = new FrameLayout(getActivity());
        ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainView.setLayoutParams(mainParams);

        backgroundView = new View(getActivity());
        ViewGroup.LayoutParams bgParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(bgParams);
        // Alpha 136 out of 255, about 53 percent black, laid over the activity content.
        backgroundView.setBackgroundColor(Color.argb(136, 0, 0, 0));
        // The fixed id lets onClick tell a tap on the dimmer from a tap on a button.
        backgroundView.setId(R.id.BG_VIEW_ID);
        backgroundView.setOnClickListener(this);

        buttonContainer = new LinearLayout(getActivity());
        FrameLayout.LayoutParams buttonContainerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonContainerParams.gravity=Gravity.BOTTOM;
        buttonContainer.setLayoutParams(buttonContainerParams);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);

        //prevent being covered by the software navigation bar
        mainView.setPadding(0,0,0, getNavigationBarHeight(getActivity()));
        mainView.addView(backgroundView);
        mainView.addView(buttonContainer);
        return mainView;
    }

    /**
     * Returns the navigation bar size in pixels only when the device reports neither a permanent
     * menu key nor a back key. Otherwise, or when the dimen name is not found and getIdentifier
     * gives 0, it returns 0.
     */
    private int getNavigationBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            if (!hasMenuKey && !hasBackKey) {
                //The device has a navigation bar
                Resources resources = context.getResources();
                int orientation = getResources().getConfiguration().orientation;
                int resourceId=0;
                if (isLargeScreen(context)) {
                    // Portrait always reads navigation_bar_height. In landscape, large screens
                    // read the landscape height and smaller screens read navigation_bar_width.
                    resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
                } else {
                    resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
                }

                if (resourceId > 0) {
                    return getResources().getDimensionPixelSize(resourceId);
                }
            }
        }
        return result;
    }
    private boolean isLargeScreen(Context context) {
        // Masks the size bits of screenLayout, so both LARGE and XLARGE count as large.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Fills buttonContainer with one button per ActionItem from the arguments, then always appends
     * the cancel button, even when the list is empty or missing. Buttons are inflated without a
     * parent, so their layout params are set here.
     */
    @SuppressLint("InflateParams")
    private void addButtons() {
        ArrayList<ActionItem> otherButtonTitles = getOtherButtons();

        if (otherButtonTitles != null) {
            for (int i = 0; i < otherButtonTitles.size(); i++) {
                ActionItem act = otherButtonTitles.get(i);
                Button button = (Button) getActivity().getLayoutInflater().inflate(R.layout.action_sheet_button, null);
                // The view id is the item's action id, which onClick later passes to
                // onButtonClicked as the index.
                button.setId(act.getActionId());
                button.setOnClickListener(this);

                button.setBackgroundDrawable(getButtonBackground(otherButtonTitles, i));
                // A positive string resource id takes precedence over the plain title.
                if(act.getTitleRes()>0) {
                    button.setText(act.getTitleRes());
                } else {
                    button.setText(act.getTitle());
                }
                button.setTextColor(style.otherButtonTextColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);

                // Only the gaps between action buttons get otherButtonSpacing. For example, three
                // buttons with 2 dp spacing get two 2 dp gaps, and the first button gets none.
                if (i > 0) {
                    LinearLayout.LayoutParams layoutParams = createButtonLayoutParams();
                    layoutParams.topMargin = style.otherButtonSpacing;
                    buttonContainer.addView(button, layoutParams);
                } else {
                    // addView without params uses the vertical LinearLayout defaults, full width
                    // and wrapped height, which match createButtonLayoutParams.
                    buttonContainer.addView(button);
                }
            }
        }

        //cancel button
        Button button = (Button) getActivity().getLayoutInflater().inflate(R.layout.action_sheet_button, null);
        button.getPaint().setFakeBoldText(true);
        button.setId(R.id.CANCEL_BUTTON_ID);
        button.setBackgroundDrawable(style.cancelButtonBackground);
        button.setText(getCancelButtonTitle());
        button.setTextColor(style.cancelButtonTextColor);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
        button.setOnClickListener(this);

        LinearLayout.LayoutParams cancelButtonlayoutParams = createButtonLayoutParams();
        // Separates the cancel button from the last action button, or from the container's top
        // padding when there are no action buttons.
        cancelButtonlayoutParams.topMargin = style.cancelButtonMarginTop;
        buttonContainer.addView(button, cancelButtonlayoutParams);

        buttonContainer.setBackgroundDrawable(style.background);
        buttonContainer.setPadding(style.padding, style.padding, style.padding, style.padding);
    }

    /**
     * Picks a background by position. One item gets single; two get top then bottom; four get top,
     * middle, middle, bottom. It returns null only for an empty list, which addButtons never
     * passes because its loop does not run then.
     */
    private Drawable getButtonBackground(ArrayList<?> otherButtonTitles, int i) {
        if (otherButtonTitles.size() == 1) {
            return style.otherButtonSingleBackground;
        } else if (otherButtonTitles.size() == 2) {
            if (i == 0) {
                return style.otherButtonTopBackground;
            } else if ( i == 1) {
                return style.otherButtonBottomBackground;
            }
        }

        if (otherButtonTitles.size() > 2) {
            if (i == 0) {
                return style.otherButtonTopBackground;
            } else if (i == otherButtonTitles.size() - 1) {
                return style.otherButtonBottomBackground;
            } else {
                // Goes through the getter so that a state-list middle background is reloaded for
                // each button rather than shared as one instance.
                return style.getOtherButtonMiddleBackground();
            }

        }

        return null;
    }

    /**
     * Create the style by reading the attributes from the theme
     */
    private ActionSheetStyle loadStyle() {
        // Starts from the code defaults in ActionSheetStyle, and each theme attribute below
        // overrides its default only when the theme provides it.
        ActionSheetStyle style = new ActionSheetStyle(getActivity());
        TypedArray themeTypedArray = getActivity().getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);

        final Drawable background = themeTypedArray.getDrawable(R.styleable.ActionSheet_actionSheetBackground);
        if (background != null) {
            style.background = background;
        }

        final Drawable cancelButtonBackground = themeTypedArray.getDrawable(R.styleable.ActionSheet_cancelButtonBackground);
        if (cancelButtonBackground != null) {
            style.cancelButtonBackground = cancelButtonBackground;
        }

        final Drawable otherButtonTopBackground = themeTypedArray.getDrawable(R.styleable.ActionSheet_otherButtonTopBackground);
        if (otherButtonTopBackground != null) {
            style.otherButtonTopBackground = otherButtonTopBackground;
        }

        final Drawable otherButtonMiddleBackground = themeTypedArray.getDrawable(R.styleable.ActionSheet_otherButtonMiddleBackground);
        if (otherButtonMiddleBackground != null) {
            style.otherButtonMiddleBackground = otherButtonMiddleBackground;
        }

        final Drawable otherButtonBottomBackground = themeTypedArray.getDrawable(R.styleable.ActionSheet_otherButtonBottomBackground);
        if (otherButtonBottomBackground != null) {
            style.otherButtonBottomBackground = otherButtonBottomBackground;
        }

        final Drawable otherButtonSingleBackground = themeTypedArray.getDrawable(R.styleable.ActionSheet_otherButtonSingleBackground);
        if (otherButtonSingleBackground != null) {
            style.otherButtonSingleBackground = otherButtonSingleBackground;
        }

        // Both text colors ignore the theme and always take the branding color from OrgBranding.
        style.cancelButtonTextColor = OrgBranding.getInstance().getBrandingColor();
        style.otherButtonTextColor = OrgBranding.getInstance().getBrandingColor();

        // getDimension returns a float, which the cast truncates; the current style value is the
        // fallback when the attribute is absent.
        style.padding = (int) themeTypedArray.getDimension(R.styleable.ActionSheet_actionSheetPadding, style.padding);
        style.otherButtonSpacing = (int) themeTypedArray.getDimension(R.styleable.ActionSheet_otherButtonSpacing, style.otherButtonSpacing);
        style.cancelButtonMarginTop = (int) themeTypedArray.getDimension(R.styleable.ActionSheet_cancelButtonMarginTop, style.cancelButtonMarginTop);
        // getDimensionPixelSize rounds to whole pixels, unlike the truncating casts above.
        style.textSize = themeTypedArray.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetTextSize, (int) style.textSize);

        // Returns the TypedArray to the pool, so it must not be read after this line.
        themeTypedArray.recycle();
        return style;
    }

    /**
     * These argument keys must match the ones written by Builder.createArguments.
     */
    private String getCancelButtonTitle() {
        return getArguments().getString("cancel_button_title");
    }

    private ArrayList getOtherButtons() {
        return getArguments().getParcelableArrayList("other_buttons");
    }

    private boolean isCancelableOnTouchOutside() {
        // Bundle.getBoolean yields false when the key is absent, so touch-outside cancelling is
        // off by default.
        return getArguments().getBoolean("cancelable_ontouchoutside");
    }

    public static Builder newBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    /**
     * Add the {@link ActionSheetFragment} to the given manager, unless it is already showing.
     */
    public void show(FragmentManager manager, String tag) {
        // Ignores repeated calls while the sheet is already added.
        if (!canShow) {
            return;
        }
        canShow = false;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // The back-stack entry lets the back button remove the sheet, which then reaches
        // onDestroyView with cancelledByUser still true.
        transaction.addToBackStack(null);
        // Allowing state loss means showing after onSaveInstanceState does not throw.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Dismiss the {@link ActionSheetFragment}
     */
    public void dismiss() {
        // Does nothing when the sheet is not showing, so a second tap cannot pop a further
        // back-stack entry.
        if(canShow) {
            return;
        }
        canShow = true;
        removeFromManager();
    }

    /**
     * Pops the entry added by show and also queues an explicit remove. Both are asynchronous, so
     * the view is torn down after the caller returns.
     */
    public void removeFromManager() {
        getFragmentManager().popBackStack();
        FragmentTransaction suspend = getFragmentManager().beginTransaction();
        suspend.remove(this);
        suspend.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides any open soft keyboard before the sheet appears.
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (inputMgr.isActive()) {
            View currentView = getActivity().getCurrentFocus();

            if (currentView != null) {
                inputMgr.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            }
        }

        // Order matters here: addButtons needs the style, and createContentView creates the
        // container that addButtons fills.
        style = loadStyle();

        rootView = createContentView();
        decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        addButtons();
        // The sheet goes into the decor view so it covers the whole window instead of sitting in
        // the fragment's container.
        decorView.addView(rootView);

        backgroundView.startAnimation(createFadeInAnimation());
        buttonContainer.startAnimation(createSlideInAnimation());

        // Returns the Fragment default, so the fragment itself places nothing in a container.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public LinearLayout.LayoutParams createButtonLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        return layoutParams;
    }

    @Override
    public void onDestroyView() {
        // The views are removed only after TRANSITION_DURATION, so the slide and the fade both run
        // to the end first.
        buttonContainer.startAnimation(createSlideOutAnimation());
        backgroundView.startAnimation(createFadeOutAnimation());
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(rootView);
            }
        },TRANSITION_DURATION);

        // Because removal is queued, onClick has already updated cancelledByUser by the time this
        // runs.
        if (listener != null) {
            listener.onDismissed(this, cancelledByUser);
        }

        super.onDestroyView();
    }

    /**
     * Interface for Action Sheet callbacks.
     */
    public interface ActionSheetListener {
        /**
         * Called when an ActionSheet is dismissed.
         *
         * @param cancelButtonClicked true when the ActionSheet is being dismissed by tapping
         *                            the cancel button, tapping outside of the ActionSheet,
         *                            or pressing the back button
         */
        void onDismissed(ActionSheetFragment actionSheet, boolean cancelButtonClicked);

        /**
         * Called when an ActionSheet button is clicked.
         *
         * @param index the view id of the clicked button
         */
        void onButtonClicked(ActionSheetFragment actionSheet, int index);
    }


    /**
     * Collects the arguments of an {@link ActionSheetFragment}; {@link Builder#build} creates and shows it.
     */
    public static class Builder {

        private Context context;
        private FragmentManager fragmentManager;
        private String cancelButtonTitle;
        /**
         * Raw list stored in the arguments as Parcelables; addButtons reads its items back as
         * ActionItem.
         */
        private ArrayList otherButtons = new ArrayList<>();
        /**
         * Tag used by build unless setTag replaces it.
         */
        private String tag = "actionSheet";
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String cancelButtonTitle) {
            this.cancelButtonTitle = cancelButtonTitle;
            return this;
        }


        /**
         * Appends, so repeated calls accumulate, and a null list makes addAll throw
         * NullPointerException.
         */
        public Builder addOtherButtons(ArrayList otherButtons) {
            this.otherButtons.addAll(otherButtons);
            return this;
        }


        /**
         * Set the tag the fragment is added with.
         */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
            this.cancelableOnTouchOutside = cancelableOnTouchOutside;
            return this;
        }

        /**
         * The cancel title may be null. The listener is not placed in the Bundle; only the
         * instance holds it.
         */
        public Bundle createArguments() {
            Bundle args = new Bundle();
            args.putString("cancel_button_title", cancelButtonTitle);
            if (otherButtons != null) {
                args.putParcelableArrayList("other_buttons", otherButtons);
            }

            args.putBoolean("cancelable_ontouchoutside", cancelableOnTouchOutside);
            return args;
        }

        /**
         * Creates the fragment with those arguments, sets the listener and shows it at once, so a
         * later call to show on the result has no effect.
         */
        public ActionSheetFragment build() {
            ActionSheetFragment actionSheet = (ActionSheetFragment) Fragment.instantiate(
                    context, ActionSheetFragment.class.getName(), createArguments());
            actionSheet.setActionSheetListener(listener);
            actionSheet.show(fragmentManager, tag);
            return actionSheet;
        }
    }

    /**
     * Mutable holder of look values; the constructor sets code defaults that loadStyle may replace
     * with theme values.
     */
    private static class ActionSheetStyle {

        private Context context;
        public Drawable cancelButtonBackground;
        public Drawable otherButtonTopBackground;
        public Drawable otherButtonMiddleBackground;
        public Drawable otherButtonBottomBackground;
        public Drawable background;
        public Drawable otherButtonSingleBackground;
        public int cancelButtonTextColor;
        public int otherButtonTextColor;
        public int padding;
        public int otherButtonSpacing;
        public int cancelButtonMarginTop;
        public float textSize;

        public ActionSheetStyle(Context context) {
            super();
            this.context = context;
            background = new ColorDrawable(Color.TRANSPARENT);
            cancelButtonBackground = new ColorDrawable(Color.BLACK);
            // All four action-button slots start as one shared gray drawable.
            otherButtonTopBackground = otherButtonMiddleBackground = otherButtonBottomBackground = otherButtonSingleBackground = new ColorDrawable(Color.GRAY);
            cancelButtonTextColor = Color.WHITE;
            otherButtonTextColor = Color.BLACK;
            // dpToPx truncates. At density 2.625, 20 dp is 52.5 and becomes 52 px, and 2 dp
            // becomes 5 px.
            padding = dpToPx(20);
            otherButtonSpacing = dpToPx(2);
            cancelButtonMarginTop = dpToPx(10);
            // 16sp, as in action_sheet_button.xml, so the user's font scale still applies.
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
        }

        /**
         * <p>
         * This method converts dp unit to equivalent pixels, depending on device density.
         * </p>
         *
         * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
         * @return A int value to represent px equivalent to dp depending on device density
         */
        private int dpToPx(int dp) {
            Resources resource = context.getResources();
            DisplayMetrics displayMetrics = resource.getDisplayMetrics();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);

            return px;
        }

        /**
         * When the middle background is a state list, each call reads it again from the theme,
         * returning a new drawable so each middle button keeps its own pressed state. Any other
         * drawable is returned unchanged.
         */
        public Drawable getOtherButtonMiddleBackground() {
            if (otherButtonMiddleBackground instanceof StateListDrawable) {
                TypedArray themeTypedArray = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);
                final Drawable otherButtonMiddleBackground = themeTypedArray
                        .getDrawable(R.styleable.ActionSheet_otherButtonMiddleBackground);
                this.otherButtonMiddleBackground = otherButtonMiddleBackground;
                themeTypedArray.recycle();
            }
            return otherButtonMiddleBackground;
        }

    }

    @Override
    public void onClick(View v) {
        // A tap on the dimmer is ignored unless the sheet is cancelable on touch outside.
        if (v.getId() == R.id.BG_VIEW_ID && !isCancelableOnTouchOutside()) {
            return;
        }

        // Dismisses first; the listener below runs while the removal is still queued.
        dismiss();

        // Only action buttons report a click. They pass the view id, which is the ActionItem
        // action id, and mark the dismissal as not cancelled.
        if (v.getId() != R.id.CANCEL_BUTTON_ID && v.getId() != R.id.BG_VIEW_ID) {
            if (listener != null) {
                listener.onButtonClicked(this, v.getId());
            }
            cancelledByUser = false;
        }
    }

    /**
     * The listener is held only in this field, which is why build sets it after instantiate.
     */
    public void setActionSheetListener(ActionSheetListener listener) {
        this.listener = listener;
    }
}
