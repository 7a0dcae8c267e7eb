/*
 * Runs a phone dialpad screen. Keypad touches become key events on a digits field, with DTMF tones
 * and haptic feedback. Each change to that field updates the delete button, the country shown in
 * the title and a contact search whose results fill a chooser list. Search and call placement go
 * to a DialpadPresenter, which is created in onCreate, bound to the view in onCreateView, unbound
 * in onDestroyView and cleaned up in onDestroy, so it is only usable between those calls. A
 * country picker and a contact picker return through onActivityResult and rewrite the digits,
 * while the tone generator used by key presses lives from onStart to onStop under one lock.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * The fragment is its own listener for clicks, long clicks, keys, list items, text changes and
 * key-button presses, so each handler below dispatches on the id of the view it receives.
 */
public class DialpadFragment extends MXFragment
        implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener,
        AdapterView.OnItemClickListener, TextWatcher, PopupMenu.OnMenuItemClickListener, DialpadMvpView, DialpadKeyButton.OnPressedListener {
    private static final String TAG = DialpadFragment.class.getSimpleName();

    private View dialpadContainer;
    private View minDialpadContainer;
    private TextView titleView;
    private View deleteButton;

    private DialpadView dialpadView;
    private EditText digitsWidget;
    private String countryName;
    private String countryCode;

    private ListView chooserList;
    private DialpadChooserAdapter chooserAdapter;

    private boolean startedFromNewIntent = false;
    /**
     * True only when the fragment is created without saved state; the first onResume consumes it.
     */
    private boolean firstCreate = false;
    private boolean animate = false;
    private OnDialpadQueryChangedListener queryListener;
    /**
     * Read from the system DTMF setting on every onResume; when false, playTone and stopTone
     * return before touching the generator.
     */
    private boolean dtmfToneEnabled;
    private ToneGenerator toneGenerator;
    /**
     * Guards toneGenerator, which onStart creates, onStop releases, and playTone and stopTone use.
     */
    private final Object toneLock = new Object();
    private String pendingNumber = "";
    /**
     * When true, onStop clears the digits and resets the flag.
     */
    private boolean pendingClear = false;
    /**
     * Regular expression that must match the whole number in callCurrentNumber to block a call;
     * null or empty disables the check.
     */
    private String prohibitedPattern;
    /**
     * Emptiness of the text captured in beforeTextChanged, so onTextChanged can detect a switch
     * between empty and non-empty.
     */
    private boolean lastQueryEmpty;
    /**
     * Key buttons currently held down; the tone stops only when the last one is released, so
     * overlapping presses keep sounding. The capacity of 12 fits the twelve buttons wired in
     * setupDialpadButtons.
     */
    private final HashSet<View> pressedKeys = new HashSet<>(12);
    private boolean digitsInteractive;

    private DialpadPresenter presenter;

    /**
     * Saved in onSaveInstanceState, restored in onCreate and reset whenever the digits become
     * empty.
     */
    private boolean digitsFilledByIntent;

    /**
     * Receives the full digits text after each change, from afterTextChanged.
     */
    public interface OnDialpadQueryChangedListener {
        void onDialpadQueryChanged(String query);
    }

    public interface HostInterface {
        boolean onDialpadSpacerTouchWithEmptyQuery();
    }

    /**
     * Alert dialog built from string resource ids kept in the fragment arguments, so the ids are
     * still there when the dialog fragment is recreated.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private int titleResId;
        private int messageResId;

        public static ErrorDialogFragment newInstance(int messageResId) {
            // A title id of 0 means the dialog is shown without a title.
            return newInstance(0, messageResId);
        }

        public static ErrorDialogFragment newInstance(int titleResId, int messageResId) {
            final ErrorDialogFragment frag = new ErrorDialogFragment();
            Bundle args = new Bundle();
            args.putInt("argTitleResId", titleResId);
            args.putInt("argMessageResId", messageResId);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads the ids stored by newInstance, so instances must be made through newInstance
            // for the arguments to exist.
            titleResId = getArguments().getInt("argTitleResId");
            messageResId = getArguments().getInt("argMessageResId");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
            // An id of 0 leaves the title or the message out of the dialog.
            if (titleResId != 0) {
                builder.setTitle(titleResId);
            }
            if (messageResId != 0) {
                builder.setMessage(messageResId);
            }
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
            return builder.create();
        }
    }

    /**
     * Adds no behaviour of its own; it only exposes the three RelativeLayout constructors,
     * including the AttributeSet one that layout inflation calls.
     */
    public static class DialpadSlidingRelativeLayout extends RelativeLayout {

        public DialpadSlidingRelativeLayout(Context context) {
            super(context);
        }

        public DialpadSlidingRelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DialpadSlidingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Recorded before the edit so onTextChanged can compare old and new emptiness.
        lastQueryEmpty = TextUtils.isEmpty(s);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final Activity activity = getActivity();
        // Acts only on a transition: typing the first character or deleting the last one rebuilds
        // the options menu and passes the previous state to onQueryEmptyChanged.
        if (activity != null && lastQueryEmpty != TextUtils.isEmpty(s)) {
            activity.invalidateOptionsMenu();
            onQueryEmptyChanged(lastQueryEmpty);
        }

        // An empty field hides the delete button and brings back the full dialpad if a scroll of
        // the results had collapsed it to the minimized bar.
        if (TextUtils.isEmpty(s.toString())) {
            deleteButton.setVisibility(View.INVISIBLE);
            // show dialpad container if it is not visible
            if (dialpadContainer.getVisibility() != View.VISIBLE) {
                showDialpadContainer();
            }
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }

        // searchContacts is not run from the text watcher, so the chooser is cleared here to drop
        // results of a query that no longer exists.
        if (TextUtils.isEmpty(s)) {
            chooserAdapter.clear();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Emptying the field forgets that the digits came from an intent and hides the caret.
        if (isDigitsEmpty()) {
            digitsFilledByIntent = false;
            digitsWidget.setCursorVisible(false);
        }
        if (queryListener != null) {
            queryListener.onDialpadQueryChanged(digitsWidget.getText().toString());
        }

        // The title is derived from the text: a number in international form is parsed with no
        // default region, and its region code becomes a country name in the current locale.
        updateDeleteButtonState();
        // show country name
        if (!TextUtils.isEmpty(s.toString())) {
            // parse phone number
            try {
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                // With an empty default region libphonenumber only parses text that begins with a
                // plus sign, so local numbers go to the catch block.
                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(s.toString(), "");
                final String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
                // A parsed number whose region cannot be found leaves the title as it was.
                if (!TextUtils.isEmpty(regionCode)) {
                    Locale loc = new Locale("", regionCode);
                    showCountryName(loc.getDisplayCountry());
                }
            } catch (NumberParseException e) {
                // Text such as "+44" has no national part and does not parse as a full number, so
                // the part after the plus is read as a bare calling code: 44 resolves to region GB
                // and its display name is shown.
                if (s.toString().startsWith("+")) {
                    try {
                        // Anything that is not a plain integer after the plus, including a lone
                        // "+", throws NumberFormatException and resets the title to the
                        // select-country prompt.
                        int countryCode = Integer.valueOf(s.toString().substring(1));
                        final String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode);
                        Locale loc = new Locale("", regionCode);
                        showCountryName(loc.getDisplayCountry());
                    } catch (NumberFormatException e2) {
                        titleView.setText(R.string.UC_Select_Country);
                    }
                } else {
                    titleView.setText(R.string.UC_Select_Country);
                }
            }
        } else {
            titleView.setText(R.string.UC_Select_Country);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // firstCreate is set only for a fresh creation; onResume uses it once.
        if (savedInstanceState == null) {
            firstCreate = true;
        }

        if (savedInstanceState != null) {
            digitsFilledByIntent = savedInstanceState.getBoolean("pref_digits_filled_by_intent");
        }
        // The presenter exists before the view does; onCreateView attaches the view to it through
        // onViewCreate.
        presenter = new DialpadPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 104 is the request code callCurrentNumber passes to the audio permission request; once
        // it is granted, the call is retried with the digits as they are now.
        if (requestCode == 104) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callCurrentNumber();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 122 is the code openCountrySelector uses and 121 routes to onContactSelected; results
        // other than RESULT_OK change nothing, and other request codes go to the superclass.
        if (requestCode == 121) {
            if (resultCode == Activity.RESULT_OK) {
                onContactSelected(data);
            }
        } else if (requestCode == 122) {
            if (resultCode == Activity.RESULT_OK) {
                onCountrySelected(data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void navigateToCall(UserObject peer, String phoneNumber) {
        // The adaptive UI hosting the dialpad is torn down before the call screen opens.
        closeAdaptiveUI();

        Bundle args = new Bundle();
        if (peer != null) {
            // The peer is wrapped in UserImpl so it can travel as a Parcelable; without a peer
            // only the number is passed.
            args.putParcelable("call_peer_user", new UserImpl(peer));
        }
        args.putString("call_peer_number", phoneNumber);
        Navigator.navigateToPBXCall(getContext(), null, args);
    }

    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.dialpad_fragment, container, false);

        parent.buildLayer();
        titleView = (TextView) parent.findViewById(R.id.tv_title);
        titleView.setOnClickListener(this);
        // Restores the title from a country chosen earlier; with none it shows the select-country
        // prompt.
        showCountryName(countryName);
        Button leftText = (Button) parent.findViewById(R.id.btn_left_text);
        leftText.setOnClickListener(this);


        // Title and left button take the navigation foreground colour when org navigation
        // customization is on, otherwise the branding colour.
        if (OrgBranding.getInstance().isNavCustomizeEnabled()) {
            titleView.setTextColor(OrgBranding.getInstance().getNavFgColor());
            leftText.setTextColor(OrgBranding.getInstance().getNavFgColor());
        } else {
            titleView.setTextColor(OrgBranding.getInstance().getBrandingColor());
            leftText.setTextColor(OrgBranding.getInstance().getBrandingColor());
        }


        dialpadView = (DialpadView) parent.findViewById(R.id.dialpad_view);
        digitsWidget = (EditText) parent.findViewById(R.id.digits);
        // Makes the digits field clickable and focusable while starting with the caret hidden.
        setDigitsInteractive(true);

        AccessibilityManager am = (AccessibilityManager)
                getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am.isEnabled()) {
            digitsWidget.setSelected(true);
        }
        digitsWidget.setOnClickListener(this);
        digitsWidget.setOnKeyListener(this);
        digitsWidget.setOnLongClickListener(this);
        digitsWidget.addTextChangedListener(this);

        // Key buttons are wired only if the inflated layout contains them.
        if (parent.findViewById(R.id.one) != null) {
            setupDialpadButtons(parent);
        }

        deleteButton = parent.findViewById(R.id.deleteButton);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
            deleteButton.setOnLongClickListener(this);
        }

        digitsWidget.setCursorVisible(false);

        minDialpadContainer = parent.findViewById(R.id.min_dialpad_container);
        parent.findViewById(R.id.btn_restore_dialpad).setOnClickListener(this);

        dialpadContainer = parent.findViewById(R.id.dialpad_container);

        chooserList = (ListView) parent.findViewById(R.id.dialpadChooser);
        // Any scroll of the search results collapses the keypad to the minimized bar;
        // btn_restore_dialpad or a tap on the digits field brings it back.
        chooserList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    showMinDialpad();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        chooserAdapter = new DialpadChooserAdapter(getContext());
        chooserList.setAdapter(chooserAdapter);
        chooserList.setOnItemClickListener(this);

        FancyButton fabButton = (FancyButton) parent.findViewById(R.id.dialpad_floating_action_button);
        fabButton.setOnClickListener(this);

        ImageButton contactsButton = (ImageButton) parent.findViewById(R.id.contactsButton);
        contactsButton.setOnClickListener(this);

        // A "contact_number" argument prefills the digits, reduced to its dialable part by
        // setDigitsFromNumber.
        Bundle args = getArguments();
        if (args != null) {
            String number = args.getString("contact_number");
            if (!TextUtils.isEmpty(number)) {
                setDigitsFromNumber(number, null);
            }
        }

        // Called last so the presenter is bound to a fully wired view.
        presenter.onViewCreate(this);
        return parent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Unbinds the view; the presenter itself stays alive until onDestroy.
            presenter.onViewDestroy();
        }
    }

    public EditText getDigitsWidget() {
        return digitsWidget;
    }

    /**
     * @param value {@code true} if the activity is started from a new intent.
     */
    public void setStartedFromNewIntent(boolean value) {
        startedFromNewIntent = value;
    }

    /**
     * Clears any information about call rate.
     */
    public void clearCallRateInformation() {
        setCallRateInformation(null, null);
    }

    /**
     * Prompts the user of call rates for a particular country code.
     *
     * @param countryCode The country code of a country.
     * @param countryName The name of a country.
     */
    public void setCallRateInformation(String countryCode, String countryName) {
        // clearCallRateInformation passes null for both values to clear the display.
        dialpadView.setCallRateInformation(countryCode, countryName);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Creation is timed and logged when it takes more than 50 ms.
        long start = System.currentTimeMillis();
        synchronized (toneLock) {
            if (toneGenerator == null) {
                try {
                    // Volume 80 is on ToneGenerator's 0 to 100 scale; a RuntimeException from the
                    // audio system leaves toneGenerator null, and playTone then only logs a
                    // warning.
                    toneGenerator = new ToneGenerator(
                            AudioManager.STREAM_DTMF, 80);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Exception caught while creating local tone generator: " + e);
                    toneGenerator = null;
                }
            }
        }
        long diff = System.currentTimeMillis() - start;
        if (diff > 50) {
            Log.i(TAG, "Time for ToneGenerator creation: " + diff);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so a change to the system DTMF setting takes effect; a missing
        // setting counts as enabled.
        dtmfToneEnabled = Settings.System.getInt(getActivity().getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

        updateDeleteButtonState();

        // Runs onHiddenChanged(false) once after a fresh creation, then clears the flag so later
        // resumes skip it.
        if (firstCreate) {
            onHiddenChanged(false);
        }
        firstCreate = false;
    }

    @Override
    public void onPause() {
        // Stops any tone still sounding from a held key before the fragment pauses.
        stopTone();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the generator's native resources; onStart creates a new one when the fragment
        // starts again.
        synchronized (toneLock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }

        if (pendingClear) {
            pendingClear = false;
            clearDigits();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pref_digits_filled_by_intent", digitsFilledByIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Setting the presenter to null makes searchContacts and placeCall skip it from here
            // on.
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter in the digits field places the call and consumes the key; any other key is left to
        // the field.
        if (v.getId() == R.id.digits && keyCode == KeyEvent.KEYCODE_ENTER) {
            callCurrentNumber();
            return true;
        }
        return false;
    }

    @Override
    public void onPressed(View view, boolean pressed) {
        // On press each id maps to its key code, which plays the tone and types the character; the
        // view is recorded as held even when its id is unexpected.
        if (pressed) {
            int resId = view.getId();
            if (resId == R.id.one) {
                pressDialKey(KeyEvent.KEYCODE_1);
            } else if (resId == R.id.two) {
                pressDialKey(KeyEvent.KEYCODE_2);
            } else if (resId == R.id.three) {
                pressDialKey(KeyEvent.KEYCODE_3);
            } else if (resId == R.id.four) {
                pressDialKey(KeyEvent.KEYCODE_4);
            } else if (resId == R.id.five) {
                pressDialKey(KeyEvent.KEYCODE_5);
            } else if (resId == R.id.six) {
                pressDialKey(KeyEvent.KEYCODE_6);
            } else if (resId == R.id.seven) {
                pressDialKey(KeyEvent.KEYCODE_7);
            } else if (resId == R.id.eight) {
                pressDialKey(KeyEvent.KEYCODE_8);
            } else if (resId == R.id.nine) {
                pressDialKey(KeyEvent.KEYCODE_9);
            } else if (resId == R.id.zero) {
                pressDialKey(KeyEvent.KEYCODE_0);
            } else if (resId == R.id.pound) {
                pressDialKey(KeyEvent.KEYCODE_POUND);
            } else if (resId == R.id.star) {
                pressDialKey(KeyEvent.KEYCODE_STAR);
            } else {
                Log.e(TAG, "Unexpected onTouch(ACTION_DOWN) event from: " + view);
            }
            pressedKeys.add(view);
        } else {
            // Releasing a key removes it from the held set, and the tone stops only when no key
            // remains held.
            pressedKeys.remove(view);
            if (pressedKeys.isEmpty()) {
                stopTone();
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int resId = view.getId();
        // The action button calls the current digits after a haptic tick.
        if (resId == R.id.dialpad_floating_action_button) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            callCurrentNumber();
        } else if (resId == R.id.deleteButton) {
            // Delete goes through pressDialKey, so it acts like a keyboard backspace at the caret.
            pressDialKey(KeyEvent.KEYCODE_DEL);
        } else if (resId == R.id.digits) {
            // A tap on the field shows the caret only when there is text, and restores the full
            // keypad if it was collapsed.
            if (!isDigitsEmpty()) {
                digitsWidget.setCursorVisible(true);
            }
            // show dialpad container if it is not visible
            if (dialpadContainer.getVisibility() != View.VISIBLE) {
                showDialpadContainer();
            }
        } else if (resId == R.id.contactsButton) {
            openContactSelector();
        } else if (resId == R.id.btn_left_text) {
            closeAdaptiveUI();
        } else if (resId == R.id.tv_title) {
            openCountrySelector();
        } else if (resId == R.id.btn_restore_dialpad) {
            showDialpadContainer();
        } else {
            Log.e(TAG, "Unexpected onClick() event from: " + view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        final Editable digits = digitsWidget.getText();
        final int id = view.getId();
        if (id == R.id.deleteButton) {
            // A long press on delete empties the field at once; the text watcher then hides the
            // delete button and clears the chooser.
            digits.clear();
            return true;
        } else if (id == R.id.one) {
            // The long press on 1 acts only when the field is empty or holds just "1", the
            // character the preceding press typed, which deleteLastDigit removes; returning true
            // consumes the gesture.
            if (isDigitsEmpty() || TextUtils.equals(digitsWidget.getText(), "1")) {
                deleteLastDigit();
                boolean hasVoicemail = new ArrayList<>().size() > 1;
                if (!hasVoicemail && !shouldCallVoicemail()) {
                    // the airplane mode setting is read but its value is not used
                    if (getActivity() != null) {
                        Settings.System.getInt(getActivity().getContentResolver(),
                                Settings.Global.AIRPLANE_MODE_ON, 0);
                    }
                } else {
                    callVoicemail();
                }
                return true;
            }
        } else if (id == R.id.zero) {
            // A long press on 0 swaps the "0" typed by the press for "+": "44" becomes "440" on
            // press and "44+" on the long press. The tone stops and the key leaves the held set
            // now rather than on release.
            deleteLastDigit();
            pressDialKey(KeyEvent.KEYCODE_PLUS);
            stopTone();
            pressedKeys.remove(view);
            return true;
        } else if (id == R.id.digits) {
            // Returning false lets the field's own long-click handling, such as text selection,
            // still run.
            digitsWidget.setCursorVisible(true);
            return false;
        }
        return false;
    }

    public void callVoicemail() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first matching number kind wins, in the order phone, extension, work number.
        if (chooserAdapter != null) {
            UserContactSearchItem item = chooserAdapter.getItem(position);
            if (item != null) {
                // fill out the phone number
                if (item.isPhoneNumMatched()) {
                    setDigitsFromNumber(item.getPhoneNum(), null);
                } else if (item.isExtPhoneNumMatched()) {
                    setDigitsFromNumber(item.getExtPhoneNum(), null);
                } else if (item.isWorkPhoneNumMatched()) {
                    setDigitsFromNumber(item.getWorkPhoneNum(), null);
                }

                // refresh the search results
                searchContacts();
            }
        }
    }

    public boolean isPhoneInUse() {
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    /**
     * @param animate True if changes in the dialpad size should be animated.
     */
    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    /**
     * @return True if changes in the dialpad size should be animated.
     */
    public boolean getAnimate() {
        return this.animate;
    }

    /**
     * Set y fraction
     */
    public void setYFraction(float yFraction) {

    }

    /**
     * Returns the dialpad height.
     */
    public int getDialpadHeight() {
        // Returns 0 until onCreateView has set dialpadView.
        return dialpadView == null ? 0 : dialpadView.getHeight();
    }

    public void process_quote_emergency_unquote(String emergencyNum) {

    }

    public static Fragment newInstance() {
        return new DialpadFragment();
    }

    private void showCountryName(String countryName) {
        // Null or empty names fall back to the select-country prompt.
        if (!TextUtils.isEmpty(countryName)) {
            titleView.setText(countryName);
        } else {
            titleView.setText(R.string.UC_Select_Country);
        }
    }

    /**
     * A non-null intent puts the chosen calling code in front of the digits; a null one strips any
     * calling code, clears the stored country and resets the title.
     */
    private void onCountrySelected(Intent intent) {
        if (intent != null) {
            countryName = intent.getStringExtra("country_name");
            String countryCode = intent.getStringExtra("country_code");
            String nationalNumber = digitsWidget.getText().toString();
            if (!TextUtils.isEmpty(nationalNumber)) {
                try {
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    // With a null region only text starting with "+" parses, as in
                    // "+442071234567"; its calling code is replaced, so choosing code 1 gives
                    // "+12071234567".
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(nationalNumber, null);
                    phoneNumber.setCountryCode(Integer.valueOf(countryCode));
                    digitsWidget.setText(String.format("+%d%d", phoneNumber.getCountryCode(), phoneNumber.getNationalNumber()));
                } catch (NumberParseException e) {
                    NumberParseException.ErrorType errorType = e.getErrorType();
                    // Text that is not a number, or is too short, is replaced by the new code
                    // alone. Other failures keep the old text after the code, so local digits
                    // "2025550123" with no plus become "+12025550123" for code 1.
                    if (errorType == NumberParseException.ErrorType.NOT_A_NUMBER
                            || errorType == NumberParseException.ErrorType.TOO_SHORT_NSN) {
                        digitsWidget.setText(String.format("+%s", countryCode));
                    } else {
                        digitsWidget.setText(String.format("+%s%s", countryCode, nationalNumber));
                    }
                }
            } else {
                digitsWidget.setText(String.format("+%s", countryCode));
            }
            // Moves the caret to the end so further typing extends the number.
            digitsWidget.setSelection(digitsWidget.getText().length());
            this.countryCode = countryCode;
        } else {
            titleView.setText(R.string.UC_Select_Country);
            String nationalNumber = digitsWidget.getText().toString();

            if (!TextUtils.isEmpty(nationalNumber)) {
                try {
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    // Keeps only the national significant number, so "+12025550123" becomes
                    // "2025550123"; text without a leading plus cannot be parsed with an empty
                    // region and is cleared.
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(nationalNumber, "");
                    digitsWidget.setText(String.format("%d", phoneNumber.getNationalNumber()));
                    digitsWidget.setSelection(digitsWidget.getText().length());
                } catch (NumberParseException e) {
                    // the input string is not a valid phone number, clear the digits
                    digitsWidget.setText("");
                }
            } else {
                digitsWidget.setText("");
            }

            this.countryName = null;
            this.countryCode = null;

        }
        showCountryName(this.countryName);
    }

    private void setDigitsFromNumber(String number, String name) {
        // Strips formatting and keeps the dialable part, so "+1 (202) 555-0123" becomes
        // "+12025550123"; when nothing dialable remains, the field is left untouched.
        final String digits = PhoneNumberUtils.extractNetworkPortion(number);
        if (!TextUtils.isEmpty(digits)) {
            Editable editable = digitsWidget.getText();
            // The whole content is replaced, so anything typed before is overwritten, and the text
            // watcher fires before afterTextChanged is run once more directly.
            editable.replace(0, editable.length(), digits);
            afterTextChanged(editable);
        }
    }

    private void setupDialpadButtons(@NonNull View dialpadContainerView) {
        // Each id must be present in the layout as a DialpadKeyButton, since the loop casts every
        // lookup and calls into it.
        final int[] buttonIds = new int[]{
                R.id.one,
                R.id.two,
                R.id.three,
                R.id.four,
                R.id.five,
                R.id.six,
                R.id.seven,
                R.id.eight,
                R.id.nine,
                R.id.star,
                R.id.zero,
                R.id.pound
        };
        for (int buttonId : buttonIds) {
            DialpadKeyButton button = (DialpadKeyButton) dialpadContainerView.findViewById(buttonId);
            button.setOnPressedListener(this);
            // The touch listener returns false so the button still gets its normal click and
            // long-click handling after onPressed runs.
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onPressed(view, true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        onPressed(view, false);
                    }
                    return false;
                }
            });
        }

        // Only 1 and 0 have long-press actions, handled in onLongClick.
        DialpadKeyButton one = (DialpadKeyButton) dialpadContainerView.findViewById(R.id.one);
        one.setOnLongClickListener(this);
        DialpadKeyButton zero = (DialpadKeyButton) dialpadContainerView.findViewById(R.id.zero);
        zero.setOnLongClickListener(this);
    }

    private void pressDialKey(int keyCode) {
        // Key presses are ignored when there is no view or the view has a non-zero vertical
        // translation.
        if (getView() == null || getView().getTranslationY() != 0) {
            return;
        }
        // Duration -1 keeps the tone playing until stopTone, which onPressed calls on release; key
        // codes without a tone, such as delete or plus, play nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                playTone(ToneGenerator.TONE_DTMF_1, -1);
                break;
            case KeyEvent.KEYCODE_2:
                playTone(ToneGenerator.TONE_DTMF_2, -1);
                break;
            case KeyEvent.KEYCODE_3:
                playTone(ToneGenerator.TONE_DTMF_3, -1);
                break;
            case KeyEvent.KEYCODE_4:
                playTone(ToneGenerator.TONE_DTMF_4, -1);
                break;
            case KeyEvent.KEYCODE_5:
                playTone(ToneGenerator.TONE_DTMF_5, -1);
                break;
            case KeyEvent.KEYCODE_6:
                playTone(ToneGenerator.TONE_DTMF_6, -1);
                break;
            case KeyEvent.KEYCODE_7:
                playTone(ToneGenerator.TONE_DTMF_7, -1);
                break;
            case KeyEvent.KEYCODE_8:
                playTone(ToneGenerator.TONE_DTMF_8, -1);
                break;
            case KeyEvent.KEYCODE_9:
                playTone(ToneGenerator.TONE_DTMF_9, -1);
                break;
            case KeyEvent.KEYCODE_0:
                playTone(ToneGenerator.TONE_DTMF_0, -1);
                break;
            case KeyEvent.KEYCODE_POUND:
                playTone(ToneGenerator.TONE_DTMF_P, -1);
                break;
            case KeyEvent.KEYCODE_STAR:
                playTone(ToneGenerator.TONE_DTMF_S, -1);
                break;
            default:
                break;
        }

        getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // A key-down sent to the EditText makes it insert the character, or delete before the
        // caret, as a hardware key would, and that edit fires the text watcher.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitsWidget.onKeyDown(keyCode, event);
        searchContacts();
        // When the caret sits at the end with no selection it is hidden, so ordinary typing shows
        // no cursor, while editing in the middle of the number keeps it visible.
        int length = digitsWidget.length();
        if (length == digitsWidget.getSelectionStart() && length == digitsWidget.getSelectionEnd()) {
            digitsWidget.setCursorVisible(false);
        }
    }

    private void searchContacts() {
        Editable editable = digitsWidget.getText();
        // Non-empty text is searched asynchronously through the presenter; empty text only clears
        // the list.
        if (!TextUtils.isEmpty(editable)) {
            if (presenter != null) {
                presenter.search(editable.toString(), new Interactor.Callback<List<UserContactSearchItem>>() {
                    @Override
                    public void onCompleted(List<UserContactSearchItem> results) {
                        onSearchResults(results);
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }

                    public void onSearchResults(List<UserContactSearchItem> results) {
                        if (chooserAdapter != null) {
                            // Change notifications are paused during clear and addAll so the list
                            // redraws once; null results leave an empty list.
                            chooserAdapter.setNotifyOnChange(false);
                            chooserAdapter.clear();
                            if (results != null) {
                                chooserAdapter.addAll(results);
                            }
                            chooserAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else {
            // clear the list
            if (chooserAdapter != null) {
                chooserAdapter.clear();
            }
        }
    }

    // show the dialpad container, full height dialpad
    private void showDialpadContainer() {
        // Both containers are null until onCreateView has run, hence the checks.
        if (dialpadContainer != null) {
            dialpadContainer.setVisibility(View.VISIBLE);
        }
        if (minDialpadContainer != null) {
            minDialpadContainer.setVisibility(View.GONE);
        }
    }

    // show minimized dialpad
    private void showMinDialpad() {
        if (dialpadContainer != null) {
            dialpadContainer.setVisibility(View.GONE);
        }
        if (minDialpadContainer != null) {
            minDialpadContainer.setVisibility(View.VISIBLE);
        }
    }

    private void openCountrySelector() {
        Bundle args = new Bundle();
        // Opens SelectCountryFragment with request code 122, whose result onActivityResult hands
        // to onCountrySelected.
        UIDevice.showAdaptiveUIForResult(
                getActivity()
                , this
                , 122
                , MXStackActivity.class
                , SelectCountryFragment.class.getName()
                , args
        );
    }


    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void deleteLastDigit() {
        // Removes the character before the caret, which is not always the last one; at position 0
        // nothing happens.
        int cursorPosition = digitsWidget.getSelectionStart();
        if (cursorPosition > 0) {
            digitsWidget.setSelection(cursorPosition);
            digitsWidget.getText().delete(cursorPosition-1, cursorPosition);
        }
    }

    private void callCurrentNumber() {
        // A false result stops here; the permission answer for code 104 comes back in
        // onRequestPermissionsResult, which calls this method again.
        if (!AndroidUtils.requestAudioRecordPermission(getActivity(), this, 104)) return;
        if (!isDigitsEmpty()) {
            String phoneNum = digitsWidget.getText().toString();
            // String.matches must cover the whole number; a match clears the digits and places no
            // call.
            if (phoneNum != null && !TextUtils.isEmpty(prohibitedPattern)
                    && phoneNum.matches(prohibitedPattern)) {
                Log.i(TAG, "The phone number is prohibited explicitly by a rule.");
                clearDigits();
                return;
            }

            placeCall(phoneNum);
        }
    }

    private void placeCall(String number) {
        // Any non-null result from the meeting precondition check stops the call.
        if (LiveMeetManager.getInst().checkMeetPreconditions(null) != null) {
            return;
        }
        if (presenter != null) {
            presenter.makeCall(number, null);
        }

    }

    private void clearDigits() {
        if (digitsWidget != null) {
            digitsWidget.getText().clear();
        }
    }

    private void playTone(int tone, int durationMs) {
        // if local tone playback is disabled, just return.
        if (!dtmfToneEnabled) {
            return;
        }

        // Also do nothing if the phone is in silent mode.
        AudioManager audioManager =
                (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // Silent and vibrate ringer modes also suppress tones.
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        // Start the new tone (will stop any playing tone)
        synchronized (toneLock) {
            if (toneGenerator == null) {
                Log.w(TAG, "playTone: mToneGenerator == null, tone: " + tone);
                return;
            }
            // A new tone replaces any tone already playing.
            toneGenerator.startTone(tone, durationMs);
        }
    }

    /**
     * Stop the tone if it is played.
     */
    private void stopTone() {
        // if local tone playback is disabled, just return.
        if (!dtmfToneEnabled) {
            return;
        }
        synchronized (toneLock) {
            if (toneGenerator == null) {
                Log.w(TAG, "stopTone: mToneGenerator == null");
                return;
            }
            toneGenerator.stopTone();
        }
    }

    private void updateDeleteButtonState() {
        if (getActivity() == null) {
            return;
        }
        // The button is disabled rather than hidden here; onTextChanged toggles its visibility
        // separately.
        final boolean notEmpty = !isDigitsEmpty();

        deleteButton.setEnabled(notEmpty);
    }

    private void onQueryEmptyChanged(boolean isQueryEmpty) {

    }

    private boolean shouldCallVoicemail() {
        return false;
    }


    /**
     * @return true if the widget with the phone number digits is empty.
     */
    private boolean isDigitsEmpty() {
        return digitsWidget.length() == 0;
    }

    private void setDigitsInteractive(boolean turnOn) {
        // Records the state in digitsInteractive; the caret stays hidden either way.
        digitsWidget.setClickable(turnOn);
        digitsWidget.setLongClickable(turnOn);
        digitsWidget.setFocusableInTouchMode(turnOn);
        digitsWidget.setCursorVisible(false);
        digitsInteractive = turnOn;
    }

    private void openContactSelector() {
        Navigator.selectCallee(this.getContext(), this);
    }

    private void onContactSelected(Intent data) {
        // A null result intent is logged and ignored.
        if (data == null) {
            Log.w(TAG, "onSelectContact(), no data!");
            return;
        }

        String number = data.getStringExtra("selected_contact_number");
        // An empty number leaves both the digits and the search list unchanged; otherwise the list
        // is cleared because its results belong to the previous query.
        if (!TextUtils.isEmpty(number)) {
            setDigitsFromNumber(number, null);

            // clear the search list
            if (chooserAdapter != null) {
                chooserAdapter.clear();
            }
        }
    }
}
