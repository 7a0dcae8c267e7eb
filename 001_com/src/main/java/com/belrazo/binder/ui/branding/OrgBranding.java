/*
 * Resolves the app's organization branding: colors, tint filters, a selection badge drawable, and
 * override words for the Binder, Binders, Meet and Meeting placeholders. One shared instance is
 * set up in two steps. initialize reads feature flags, resource defaults and stored wording.
 * initializeWithISDK then attaches a BrandingInteractor and re-reads wording from its tags.
 * Several color getters recompute on every call in the same order: an appearance color from the
 * ChatClient delegate wins when it is not -1, an empty tag selects the resource default, and
 * otherwise the tag string is parsed with the last resolved value as fallback. Filter and drawable
 * getters rebuild their object only when the resolved color differs from a per-getter cache, and
 * getBrandingString swaps placeholders for words, reloading first after cleanup.
 */
package com.belrazo.binder.ui.branding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.model.Appearance;
import com.belrazo.util.Log;

import colorutil.ColorUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the single instance through getInstance; the constructor does no work, so the
 * field initializers below are the only setup done at first access.
 */
public class OrgBranding {
    private static final String LOG_TAG = "OrgBranding";
    /**
     * Used by the double-checked locking in getInstance; volatile makes the fully constructed
     * object visible to other threads that then skip the lock.
     */
    private static volatile OrgBranding instance = null;
    /**
     * Storage keys for the JSON text of each wording map. The load*Wording methods write under
     * them and loadAllLocalWording reads them back.
     */
    private static final String PREF_KEY_WORDING_BINDER = "PREF_KEY_WORDING_BINDER";
    private static final String PREF_KEY_WORDING_BINDERS = "PREF_KEY_WORDING_BINDERS";
    private static final String PREF_KEY_WORDING_MEET = "PREF_KEY_WORDING_MEET";
    /**
     * Public key under which getBrandingColor stores the resolved color, as a decimal string,
     * whenever it changes.
     */
    public static final String PREF_KEY_BRANDING_COLOR = "PREF_KEY_BRANDING_COLOR";
    private static final String PREF_KEY_WORDING_MEETING = "PREF_KEY_WORDING_MEETING";
    private String applicationName;
    private String language;
    private String binderWord;
    private String bindersWord;
    private String meetWord;
    private String meetingWord;
    /**
     * Last raw tag text parsed for each wording kind. A load method reparses only when the new tag
     * differs from this or wordingDirtyFlag is set.
     */
    private String lastBinderWording;

    private String lastBindersWording;
    private String lastMeetWording;
    private String lastMeetingWording;
    /**
     * Raw maps from JSON keys to words, so values are cast to String when read. getBrandingString
     * looks them up by the current language code, and getBinderWording and its siblings look them
     * up by a caller-given key. They are filled from storage in initialize and replaced from tags
     * later.
     */
    private Map binderWordingMap = new HashMap();
    private Map bindersWordingMap = new HashMap();
    private Map meetWordingMap = new HashMap();
    private Map meetingWordingMap = new HashMap();

    /**
     * Last value returned by each color getter, also used as the fallback when a tag fails to
     * parse; each is 0 until its getter first runs.
     */
    private int brandingColor;
    private int brandingForegroundColor;
    private int meetColor;
    private int meetForegroundColor;
    private int favoriteColor;
    /**
     * Read only by getErrorColor, where 0 means use the danger color resource.
     */
    private int errorColor;
    private ColorFilter brandingColorFilter;
    private ColorFilter brandingForegroundColorFilter;
    private ColorFilter lightBrandingColorFilter;
    /**
     * Built once at construction from resource colors, so ApplicationDelegate.getContext must
     * already return a context when getInstance first runs. A LightingColorFilter with multiplier
     * 0xff000000 zeroes each pixel's red, green and blue and then adds the given color, turning an
     * icon into a flat shape of that color with its alpha kept.
     */
    private ColorFilter disabledColorFilter = new LightingColorFilter(0xff000000, ContextCompat.getColor(
            ApplicationDelegate.getContext(),
                R.color.mx_disable_grey_08));
    /**
     * Field initializers run in declaration order before the constructor body, so these call the
     * instance methods getDefaultColor and getLightDefaultColor during construction; both read
     * only resources.
     */
    private ColorFilter defaultColorFilter =
            new LightingColorFilter(0xff000000, getDefaultColor());
    private ColorFilter lightDefaultColorFilter =
            new LightingColorFilter(0xff000000, getLightDefaultColor());

    private ColorFilter favoriteColorFilter;
    private ColorFilter meetColorFilter;
    private ColorFilter meetForegroundColorFilter;
    private ColorFilter navFgColorFilter;
    private Drawable selectedDrawable;

    /**
     * Resource defaults loaded by initialize; until it runs they are 0, and the getters fall back
     * to that 0.
     */
    private int defaultBrandingColor;
    private int defaultBrandingForegroundColor;
    private int defaultMeetColor;
    private int defaultMeetForegroundColor;
    private int defaultFavoriteColor;

    private int navBgColor;
    private int navFgColor;
    private int meetNavBgColor;
    private int meetNavFgColor;
    private int defaultNavBgColor;
    private int defaultNavFgColor;
    private int defaultMeetNavBgColor;
    private int defaultMeetNavFgColor;


    /**
     * Color from which each filter or drawable getter last built its object; a getter rebuilds
     * only when the newly resolved color differs. Since all start at 0, a resolved color of 0 on
     * the first call matches the cache and returns the still-null object.
     */
    private int brandingColorCache;
    private int brandingForegroundColorCache;
    private int lightBrandingColorCache;
    private int favoriteColorCache;
    private int meetColorCache;
    private int meetForegroundColorCache;
    private int navFgColorCache;
    private int selectedColorCache;
    /**
     * Feature flags read in initialize. With offlineBrandingFlag on, no tag is ever read, so
     * colors and wording come only from appearance colors, resource defaults or stored wording.
     */
    private boolean offlineBrandingFlag;
    private boolean navCustomizeFlag;

    /**
     * Set by cleanup so the next wording load reparses tags even when their text is unchanged;
     * only getBrandingString clears it again.
     */
    private boolean wordingDirtyFlag;
    /**
     * Created by initializeWithISDK; while it is null, every tag lookup is skipped just as in
     * offline mode.
     */
    private BrandingInteractor brandingInteractor;

    private OrgBranding() {

    }

    /**
     * Fills each wording map from storage so words are available before any tag source exists;
     * entries are merged into whatever the map already holds.
     */
    private void loadAllLocalWording() {
        loadWordingFromLocal(PREF_KEY_WORDING_BINDER, binderWordingMap);
        loadWordingFromLocal(PREF_KEY_WORDING_BINDERS, bindersWordingMap);
        loadWordingFromLocal(PREF_KEY_WORDING_MEET, meetWordingMap);
        loadWordingFromLocal(PREF_KEY_WORDING_MEETING, meetingWordingMap);
    }

    /**
     * Parses the stored JSON object and copies each key into the map. A missing or empty stored
     * value leaves the map untouched, and a parse error is logged with any keys copied before the
     * failure kept.
     */
    private void loadWordingFromLocal(String tag, Map wordingMap) {
        if (wordingMap != null) {
            String v = ApplicationDelegate.getInstance().readOrgBrandingFromLocal(tag);
            if (!TextUtils.isEmpty(v)) {
                try {
                    JSONObject obj = new JSONObject(v);
                    for (Iterator<String> iter = obj.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        String value = obj.getString(key);
                        wordingMap.put(key, value);
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "readWording error for key {}", tag, e);
                }
            }
        }
    }

    /**
     * Selects which appearance color getAppearanceColor returns: chat or meet navigation bar
     * background or foreground, or the main branding color.
     */
    private enum ColorKey {
        CHAT_NAV_BG,
        CHAT_NAV_FG,
        MEET_NAV_BG,
        MEET_NAV_FG,
        MAIN_BRANDING_COLOR
    }

    /**
     * The unsynchronized read serves the common case; the second check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static OrgBranding getInstance() {
        if (instance == null) {
            synchronized (OrgBranding.class) {
                if (instance == null) {
                    instance = new OrgBranding();
                }
            }
        }
        return instance;
    }

    /**
     * Returns -1 when no client delegate is set, otherwise the chosen color from the chat, meet or
     * branding appearance. Callers treat -1 as no appearance color, so an appearance value equal
     * to -1, which as an ARGB int is opaque white 0xFFFFFFFF, is handled the same way.
     */
    private int getAppearanceColor(ColorKey colorKey) {
        int color = -1;
        if (ChatClient.getClientDelegate() != null) {
            AppearanceManager appearanceManager = ChatClient.getClientDelegate().getAppearanceManager();
            Appearance appearance = appearanceManager.getChatAppearance();
            Appearance meetAppearance = appearanceManager.getMeetAppearance();
            Appearance brandingColorAppearance = appearanceManager.getBrandingColorAppearance();
            switch (colorKey) {
                case CHAT_NAV_BG:
                    color = appearance.getNavBackgroundColor();
                    break;
                case CHAT_NAV_FG:
                    color = appearance.getNavForegroundColor();
                    break;
                case MEET_NAV_BG:
                    color = meetAppearance.getNavBackgroundColor();
                    break;
                case MEET_NAV_FG:
                    color = meetAppearance.getNavForegroundColor();
                    break;
                case MAIN_BRANDING_COLOR:
                    color = brandingColorAppearance.getBrandingColor();
                    break;
                default:
                    break;
            }
        }
        return color;
    }

    /**
     * Refreshes binderWordingMap from the W_Binder tag and stores the result; it runs before every
     * getBinderWording lookup and from reloadAllWording.
     */
    private void loadBinderWording() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            // The tag is read only when online branding is allowed and an interactor exists;
            // otherwise tag stays null and the map keeps what it already holds.
            tag = brandingInteractor.getTagValue("W_Binder", "");
        }
        Log.d(LOG_TAG, "loadBinderWording(), tag value: {}", tag);
        if (!TextUtils.isEmpty(tag)) {
            // Reparse only on a changed tag or after cleanup. The tag is recorded before parsing,
            // so a malformed tag is not retried on later calls until its text changes.
            if (!TextUtils.equals(tag, lastBinderWording) || wordingDirtyFlag) {
                lastBinderWording = tag;
                // Clearing first makes the tag the only source and drops stored keys it no longer
                // lists; on a JSON error the map is left empty or partly filled.
                binderWordingMap.clear();
                try {
                    JSONObject obj = new JSONObject(tag);
                    Iterator<String> keys = obj.keys();
                    if (null != keys) {
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // optString turns a missing or non-string value into text instead of
                            // throwing.
                            String value = obj.optString(key);
                            binderWordingMap.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Writes the map back whenever it has entries, even when nothing changed, so stored
        // wording tracks the latest tag. An empty map writes nothing and leaves the old stored
        // text in place.
        if (!binderWordingMap.isEmpty()) {
            JSONObject wordingJson = new JSONObject(binderWordingMap);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal(PREF_KEY_WORDING_BINDER, wordingJson.toString());
        }
    }

    /**
     * Same rules as loadBinderWording, for the W_Binders tag.
     */
    private void loadBindersWording() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("W_Binders", "");
        }
        Log.d(LOG_TAG, "loadBindersWording(), tag value: {}", tag);
        if (!TextUtils.isEmpty(tag)) {
            if (!TextUtils.equals(tag, lastBindersWording) || wordingDirtyFlag) {
                lastBindersWording = tag;
                bindersWordingMap.clear();
                try {
                    JSONObject obj = new JSONObject(tag);
                    Iterator<String> keys = obj.keys();
                    if (null != keys) {
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = obj.optString(key);
                            bindersWordingMap.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!bindersWordingMap.isEmpty()) {
            JSONObject wordingJson = new JSONObject(bindersWordingMap);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal(PREF_KEY_WORDING_BINDERS, wordingJson.toString());
        }
    }

    /**
     * Same rules as loadBinderWording, for the W_Meet tag.
     */
    private void loadMeetWording() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("W_Meet", "");
        }
        Log.d(LOG_TAG, "loadMeetWording(), tag value: {}", tag);
        if (!TextUtils.isEmpty(tag)) {
            if (!TextUtils.equals(tag, lastMeetWording) || wordingDirtyFlag) {
                lastMeetWording = tag;
                meetWordingMap.clear();
                try {
                    JSONObject obj = new JSONObject(tag);
                    Iterator<String> keys = obj.keys();
                    if (null != keys) {
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = obj.optString(key);
                            meetWordingMap.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!meetWordingMap.isEmpty()) {
            JSONObject wordingJson = new JSONObject(meetWordingMap);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal(PREF_KEY_WORDING_MEET, wordingJson.toString());
        }
    }

    /**
     * Same rules as loadBinderWording, for the W_Meeting tag.
     */
    private void loadMeetingWording() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("W_Meeting", "");
        }
        Log.d(LOG_TAG, "loadMeetingWording(), tag value: {}", tag);
        if (!TextUtils.isEmpty(tag)) {
            if (!TextUtils.equals(tag, lastMeetingWording) || wordingDirtyFlag) {
                lastMeetingWording = tag;
                meetingWordingMap.clear();
                try {
                    JSONObject obj = new JSONObject(tag);
                    Iterator<String> keys = obj.keys();
                    if (null != keys) {
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = obj.optString(key);
                            meetingWordingMap.put(key, value);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!meetingWordingMap.isEmpty()) {
            JSONObject wordingJson = new JSONObject(meetingWordingMap);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal(PREF_KEY_WORDING_MEETING, wordingJson.toString());
        }
    }

    /**
     * Runs each wording load in turn; called when the interactor is attached and when
     * getBrandingString sees the dirty flag.
     */
    private void reloadAllWording() {
        loadBinderWording();
        loadBindersWording();
        loadMeetWording();
        loadMeetingWording();
    }

    /**
     * Converts a tag color string to an ARGB int. It returns preValue for empty input, for an
     * unknown format, and for an rgba string that does not match the pattern.
     */
    private int parseColor(String color, int preValue) {
        if (TextUtils.isEmpty(color)) {
            return preValue;
        }
        int realColor = preValue;
        try {
            String lowColor = color.toLowerCase(Locale.ROOT);
            if (!lowColor.startsWith("rgba")) {
                // Color.parseColor handles #RRGGBB, #AARRGGBB and the color names it knows, and
                // throws IllegalArgumentException for anything else.
                realColor = Color.parseColor(color);
            } else {
                // rgba(r,g,b,a) with alpha given as a fraction of 1
                lowColor = lowColor.replaceAll("\\s", "");
                // Whitespace was removed above, so 'rgba(255, 0, 128, 0.5)' is matched as
                // 'rgba(255,0,128,0.5)'. The r, g and b groups allow digits only, so a negative
                // value fails the match and preValue is kept.
                Pattern pattern = Pattern.compile("rgba\\((\\d+),(\\d+),(\\d+),([\\d.]+)\\)");
                Matcher matcher = pattern.matcher(lowColor);
                if (matcher.matches() && matcher.groupCount() == 4) {
                    // The alpha fraction is scaled to 0-255 and truncated, then each channel is
                    // shifted in after it. For rgba(255,0,128,0.5): alpha is (int)127.5 = 0x7F,
                    // then 0x7FFF, 0x7FFF00 and finally 0x7FFF0080. Channels are added without
                    // clamping, so each must be 0-255 to stay in its own byte.
                    int alpha = (int) (Double.parseDouble(matcher.group(4)) * 255);
                    realColor = alpha;
                    for (int i = 1; i <= 3; i++) {
                        realColor = realColor << 8;
                        realColor += Integer.parseInt(matcher.group(i));
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            // This also catches NumberFormatException, a subclass, from an alpha the pattern
            // accepts but Double cannot parse, such as '0.5.1'.
            Log.e(LOG_TAG, "parseColor: unknownColor {}", color, e);
            realColor = preValue;
        }
        return realColor;
    }

    /**
     * Must run before the color getters are used, since their fallbacks are the defaults set here.
     * Default wording is loaded before stored wording, so getBrandingString has both a fallback
     * word and any stored overrides.
     */
    public void initialize() {
        offlineBrandingFlag = Flaggr.getInstance().isEnabled(R.bool.enable_offline_branding);
        navCustomizeFlag = Flaggr.getInstance().isEnabled(R.bool.enable_navbar_customize);
        defaultBrandingColor = ApplicationDelegate.getColor(R.color.mxColorPrimary);
        defaultBrandingForegroundColor = ApplicationDelegate.getColor(R.color.mxCommon8);
        defaultMeetColor = ApplicationDelegate.getColor(R.color.mxColorMeet);
        defaultMeetForegroundColor = ApplicationDelegate.getColor(R.color.mxCommon8);
        defaultFavoriteColor = ApplicationDelegate.getColor(R.color.mxColorFavorite);

        defaultNavBgColor = ApplicationDelegate.getColor(R.color.mxColorNavBg);
        defaultNavFgColor = ApplicationDelegate.getColor(R.color.mxColorNavFg);
        defaultMeetNavBgColor = ApplicationDelegate.getColor(R.color.mxColorMeetNavBg);
        defaultMeetNavFgColor = ApplicationDelegate.getColor(R.color.mxColorMeetNavFg);
        loadDefaultWording();
        loadAllLocalWording();
    }

    /**
     * Attaches the tag source and at once refreshes all four wording maps from it; a map is
     * replaced only when its tag has content.
     */
    public void initializeWithISDK() {
        brandingInteractor = new BrandingInteractorImpl();
        reloadAllWording();
    }

    /**
     * Reads the fallback words through getOrigString and records the application name that
     * replaces the {{Belrazo}} placeholder.
     */
    public void loadDefaultWording() {
        applicationName = ApplicationDelegate.getApplicationName();
        language = ApplicationDelegate.getLanguage();

        binderWord = ApplicationDelegate.getOrigString(R.string._Binder_);
        bindersWord = ApplicationDelegate.getOrigString(R.string._Binders_);
        meetWord = ApplicationDelegate.getOrigString(R.string._Meet_);
        meetingWord = ApplicationDelegate.getOrigString(R.string._Meeting_);
    }

    /**
     * Switches the language used as the wording map key and reloads the fallback words from the
     * given context's resources.
     */
    public void setLanguage(String language, Context context) {
        this.language = language;
        binderWord = context.getString(R.string._Binder_);
        bindersWord = context.getString(R.string._Binders_);
        meetWord = context.getString(R.string._Meet_);
        meetingWord = context.getString(R.string._Meeting_);
    }

    /**
     * Resolves the main branding color in this order: appearance color, the resource default for
     * an empty tag, then the parsed tag with the previous value as fallback. Only this getter
     * persists its result, under PREF_KEY_BRANDING_COLOR.
     */
    public int getBrandingColor() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Branding_Color", "");
            Log.d(LOG_TAG, "getBrandingColor(), tag value: {}", tag);
        }
        int _brandingColor;
        if (getAppearanceColor(ColorKey.MAIN_BRANDING_COLOR) != -1) {
            _brandingColor = getAppearanceColor(ColorKey.MAIN_BRANDING_COLOR);
            Log.d(LOG_TAG, "getBrandingColor(), customize value: {}", tag);
        } else if (TextUtils.isEmpty(tag)) {
            _brandingColor = defaultBrandingColor;
        } else {
            _brandingColor = parseColor(tag, brandingColor);
        }
        // brandingColor starts at 0, so the first resolved color is written to storage unless it
        // is 0; after that a write happens only when the color changes.
        if (_brandingColor != brandingColor) {
            brandingColor = _brandingColor;
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal(PREF_KEY_BRANDING_COLOR, String.valueOf(_brandingColor));
        }
        return brandingColor;
    }

    public ColorFilter getDefaultColorFilter() {
        return defaultColorFilter;
    }

    /**
     * Read from the context on each call; defaultColorFilter was built from this value once at
     * construction.
     */
    public int getDefaultColor() {
        return ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mxCommon3);
    }

    public ColorFilter getLightDefaultColorFilter() {
        return lightDefaultColorFilter;
    }

    public int getLightDefaultColor() {
        return ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mxCommon4);
    }

    public int getDisabledColor() {
        return ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mx_disable_grey_08);
    }

    /**
     * Unlike getBrandingColor, no appearance color is consulted and nothing is persisted.
     */
    public int getBrandingForegroundColor() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Branding_FgColor", "");
            Log.d(LOG_TAG, "getBrandingForegroundColor(), tag value: {}", tag);
        }
        int _brandingForegroundColor;
        if (TextUtils.isEmpty(tag)) {
            _brandingForegroundColor = defaultBrandingForegroundColor;
        } else {
            _brandingForegroundColor = parseColor(tag, brandingForegroundColor);
        }
        if (_brandingForegroundColor != brandingForegroundColor) {
            brandingForegroundColor = _brandingForegroundColor;
        }
        return brandingForegroundColor;
    }

    /**
     * Takes the meet navigation background appearance color as the meet color. getMeetColor and
     * getMeetNavBgColor therefore share the same tag and appearance source, and differ only in
     * their resource default and fallback field.
     */
    public int getMeetColor() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Meet_Color", "");
            Log.d(LOG_TAG, "getMeetColor(), tag value: {}", tag);
        }
        int _meetColor;
        if (getAppearanceColor(ColorKey.MEET_NAV_BG) != -1) {
            _meetColor = getAppearanceColor(ColorKey.MEET_NAV_BG);
            Log.d(LOG_TAG, "getMeetColor(), customize value: {}", tag);
        } else if (TextUtils.isEmpty(tag)) {
            _meetColor = defaultMeetColor;
        } else {
            _meetColor = parseColor(tag, meetColor);
        }
        if (_meetColor != meetColor) {
            meetColor = _meetColor;
        }
        return meetColor;
    }

    /**
     * Foreground counterpart of getMeetColor, using MEET_NAV_FG and the B_Meet_FgColor tag.
     */
    public int getMeetForegroundColor() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Meet_FgColor", "");
            Log.d(LOG_TAG, "getMeetForegroundColor(), tag value: {}", tag);
        }
        int _meetForegroundColor;
        if (getAppearanceColor(ColorKey.MEET_NAV_FG) != -1) {
            _meetForegroundColor = getAppearanceColor(ColorKey.MEET_NAV_FG);
            Log.d(LOG_TAG, "getMeetForegroundColor(), customize value: {}", tag);
        } else if (TextUtils.isEmpty(tag)) {
            _meetForegroundColor = defaultMeetForegroundColor;
        } else {
            _meetForegroundColor = parseColor(tag, meetForegroundColor);
        }
        if (_meetForegroundColor != meetForegroundColor) {
            meetForegroundColor = _meetForegroundColor;
        }
        return meetForegroundColor;
    }

    /**
     * No appearance source is checked; an empty tag gives the resource default.
     */
    public int getFavoriteColor() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Favorite_Color", "");
        }
        Log.d(LOG_TAG, "getFavoriteColor(), tag value: {}", tag);
        int _favoriteColor;
        if (TextUtils.isEmpty(tag)) {
            _favoriteColor = defaultFavoriteColor;
        } else {
            _favoriteColor = parseColor(tag, favoriteColor);
        }
        if (_favoriteColor != favoriteColor) {
            favoriteColor = _favoriteColor;
        }
        return favoriteColor;
    }

    public int getErrorColor() {
        return errorColor != 0 ? errorColor : ApplicationDelegate.getColor(R.color.mxColorDanger);
    }

    /**
     * Customization is on whenever any of the four navigation appearance colors is set. Without
     * one, offline mode or a missing interactor falls back to the feature flag. Otherwise the tag
     * decides, with the flag supplying its default as '1' or '0', and only the exact value '1'
     * enables it.
     */
    public boolean isNavCustomizeEnabled() {
        if (getAppearanceColor(ColorKey.CHAT_NAV_BG) != -1 || getAppearanceColor(ColorKey.CHAT_NAV_FG) != -1 ||
                getAppearanceColor(ColorKey.MEET_NAV_BG) != -1 || getAppearanceColor(ColorKey.MEET_NAV_FG) != -1) {
            return true;
        } else if (offlineBrandingFlag || this.brandingInteractor == null) {
            return navCustomizeFlag;
        }
        String openNavFlag = brandingInteractor.getTagValue("B_Mobile_Customize_NavBar", navCustomizeFlag ? "1" : "0");
        Log.d(LOG_TAG, "Customize tag value: {}", openNavFlag);
        return "1".equals(openNavFlag);
    }

    /**
     * Resolves the chat navigation bar background. With customization off, the resource default
     * wins over everything. Otherwise the order is an appearance color, then the main branding
     * color for an empty tag, then the parsed tag.
     */
    public int getNavBgColor() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Mobile_NavBar_BgColor", "");
        }
        Log.d(LOG_TAG, "getNavBgColor(), tag value: {}", tag);
        int _navBgColor;
        if (!isNavCustomizeEnabled()) {
            _navBgColor = defaultNavBgColor;
        } else if (getAppearanceColor(ColorKey.CHAT_NAV_BG) != -1) {
            _navBgColor = getAppearanceColor(ColorKey.CHAT_NAV_BG);
            Log.d(LOG_TAG, "getBrandingColor(), customize value: {}", tag);
        } else if (TextUtils.isEmpty(tag)) {
            _navBgColor = getBrandingColor();
        } else {
            _navBgColor = parseColor(tag, navBgColor);
        }
        if (_navBgColor != navBgColor) {
            navBgColor = _navBgColor;
        }
        return navBgColor;
    }

    /**
     * Same order as getNavBgColor for the foreground, falling back to getBrandingForegroundColor
     * when the tag is empty.
     */
    public int getNavFgColor() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Mobile_NavBar_FgColor", "");
        }
        Log.d(LOG_TAG, "getNavFgColor(), tag value: {}", tag);
        int _navFgColor;
        if (!isNavCustomizeEnabled()) {
            _navFgColor = defaultNavFgColor;
        } else if (getAppearanceColor(ColorKey.CHAT_NAV_FG) != -1) {
            _navFgColor = getAppearanceColor(ColorKey.CHAT_NAV_FG);
            Log.d(LOG_TAG, "getBrandingColor(), customize value: {}", tag);
        } else if (TextUtils.isEmpty(tag)) {
            _navFgColor = getBrandingForegroundColor();
        } else {
            _navFgColor = parseColor(tag, navFgColor);
        }
        if (_navFgColor != navFgColor) {
            navFgColor = _navFgColor;
        }
        return navFgColor;
    }

    /**
     * Reads the same B_Meet_Color tag and appearance slot as getMeetColor but does not check
     * isNavCustomizeEnabled, so meet navigation colors apply even when chat navigation
     * customization is off.
     */
    public int getMeetNavBgColor() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Meet_Color", "");
            Log.d(LOG_TAG, "getMeetNavBgColor(), tag value: {}", tag);
        }
        int _meetNavBgColor;
        if (getAppearanceColor(ColorKey.MEET_NAV_BG) != -1) {
            _meetNavBgColor = getAppearanceColor(ColorKey.MEET_NAV_BG);
            Log.d(LOG_TAG, "getMeetNavBgColor(), customize value: {}", tag);
        } else if (TextUtils.isEmpty(tag)) {
            _meetNavBgColor = defaultMeetNavBgColor;
        } else {
            _meetNavBgColor = parseColor(tag, meetNavBgColor);
        }
        if (_meetNavBgColor != meetNavBgColor) {
            meetNavBgColor = _meetNavBgColor;
        }
        return meetNavBgColor;
    }

    /**
     * Foreground counterpart of getMeetNavBgColor, sharing the B_Meet_FgColor tag with
     * getMeetForegroundColor.
     */
    public int getMeetNavFgColor() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Meet_FgColor", "");
            Log.d(LOG_TAG, "getMeetNavFgColor(), tag value: {}", tag);
        }
        int _meetNavFgColor;
        if (getAppearanceColor(ColorKey.MEET_NAV_FG) != -1) {
            _meetNavFgColor = getAppearanceColor(ColorKey.MEET_NAV_FG);
            Log.d(LOG_TAG, "getMeetNavFgColor(), customize value: {}", tag);
        } else if (TextUtils.isEmpty(tag)) {
            _meetNavFgColor = defaultMeetNavFgColor;
        } else {
            _meetNavFgColor = parseColor(tag, meetNavFgColor);
        }
        if (_meetNavFgColor != meetNavFgColor) {
            meetNavFgColor = _meetNavFgColor;
        }
        return meetNavFgColor;
    }

    /**
     * Resolves the same color as getBrandingColor but keeps its own cache, and neither updates
     * brandingColor nor persists anything.
     */
    public ColorFilter getBrandingColorFilter() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Branding_Color", "");
            Log.d(LOG_TAG, "getBrandingColorFilter(), tag value: {}", tag);
        }
        int color;
        if (getAppearanceColor(ColorKey.MAIN_BRANDING_COLOR) != -1) {
            color = getAppearanceColor(ColorKey.MAIN_BRANDING_COLOR);
            Log.d(LOG_TAG, "getBrandingColor(), customize value: {}", tag);
        } else if (TextUtils.isEmpty(tag)) {
            color = defaultBrandingColor;
        } else {
            // A parse failure returns the cached color, so the existing filter comes back
            // unchanged.
            color = parseColor(tag, brandingColorCache);
        }
        if (color != brandingColorCache) {
            brandingColorCache = color;
            brandingColorFilter = new LightingColorFilter(0xff000000, color);
        }
        return brandingColorFilter;
    }

    /**
     * Same sources as getBrandingForegroundColor, with no appearance check, turned into a tint
     * filter.
     */
    public ColorFilter getBrandingForegroundColorFilter() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Branding_FgColor", "");
        }
        Log.d(LOG_TAG, "getBrandingForegroundColor(), tag value: {}", tag);
        int color;
        if (TextUtils.isEmpty(tag)) {
            color = defaultBrandingForegroundColor;
        } else {
            color = parseColor(tag, brandingForegroundColorCache);
        }
        if (color != brandingForegroundColorCache) {
            brandingForegroundColorCache = color;
            brandingForegroundColorFilter = new LightingColorFilter(0xff000000, color);
        }
        return brandingForegroundColorFilter;
    }

    /**
     * Ignores the appearance color. When the tag cannot be parsed it falls back to the resource
     * default rather than a last value. The result is passed through ColorUtils.lighten with 0.7
     * on every call, with no caching.
     */
    public int getLightBrandingColor() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Branding_Color", "");
        }
        Log.d(LOG_TAG, "getLightBrandingColorFilter(), tag value: {}", tag);
        int color;
        if (TextUtils.isEmpty(tag)) {
            color = defaultBrandingColor;
        } else {
            color = parseColor(tag, defaultBrandingColor);
        }
        return ColorUtils.lighten(color, 0.7f);
    }

    /**
     * Also ignores the appearance color. The cache holds the color before lightening, so lighten
     * reruns only when the base color changes.
     */
    public ColorFilter getLightBrandingColorFilter() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Branding_Color", "");
        }
        Log.d(LOG_TAG, "getLightBrandingColorFilter(), tag value: {}", tag);
        int color;
        if (TextUtils.isEmpty(tag)) {
            color = defaultBrandingColor;
        } else {
            color = parseColor(tag, lightBrandingColorCache);
        }
        if (color != lightBrandingColorCache) {
            lightBrandingColorCache = color;
            lightBrandingColorFilter =
                    new LightingColorFilter(0xff000000, ColorUtils.lighten(color, 0.7f));
        }
        return lightBrandingColorFilter;
    }

    public ColorFilter getDisabledColorFilter() {
        return disabledColorFilter;
    }

    /**
     * Tint filter for the favorite color; like getFavoriteColor, it has no appearance source.
     */
    public ColorFilter getFavoriteColorFilter() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Favorite_Color", "");
        }
        Log.d(LOG_TAG, "getFavoriteColorFilter(), tag value: {}", tag);
        int color;
        if (TextUtils.isEmpty(tag)) {
            color = defaultFavoriteColor;
        } else {
            color = parseColor(tag, favoriteColorCache);
        }
        if (color != favoriteColorCache) {
            favoriteColorCache = color;
            favoriteColorFilter = new LightingColorFilter(0xff000000, color);
        }
        return favoriteColorFilter;
    }

    /**
     * Same sources and order as getMeetColor, with its own cache, so it does not touch meetColor.
     */
    public ColorFilter getMeetColorFilter() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Meet_Color", "");
            Log.d(LOG_TAG, "getMeetColorFilter(), tag value: {}", tag);
        }
        int color;
        if (getAppearanceColor(ColorKey.MEET_NAV_BG) != -1) {
            color = getAppearanceColor(ColorKey.MEET_NAV_BG);
            Log.d(LOG_TAG, "getMeetColorFilter(), customize value: {}", tag);
        } else if (TextUtils.isEmpty(tag)) {
            color = defaultMeetColor;
        } else {
            color = parseColor(tag, meetColorCache);
        }
        if (color != meetColorCache) {
            meetColorCache = color;
            meetColorFilter = new LightingColorFilter(0xff000000, color);
        }
        return meetColorFilter;
    }

    public ColorFilter getMeetForegroundColorFilter() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Meet_FgColor", "");
            Log.d(LOG_TAG, "getMeetForegroundColorFilter(), tag value: {}", tag);
        }
        int color;
        if (getAppearanceColor(ColorKey.MEET_NAV_FG) != -1) {
            color = getAppearanceColor(ColorKey.MEET_NAV_FG);
            Log.d(LOG_TAG, "getMeetForegroundColorFilter(), customize value: {}", tag);
        } else if (TextUtils.isEmpty(tag)) {
            color = defaultMeetForegroundColor;
        } else {
            color = parseColor(tag, meetForegroundColorCache);
        }
        if (color != meetForegroundColorCache) {
            meetForegroundColorCache = color;
            meetForegroundColorFilter = new LightingColorFilter(0xff000000, color);
        }
        return meetForegroundColorFilter;
    }

    /**
     * Returns null rather than a default filter when navigation customization is off, so callers
     * must accept a null filter. Otherwise the color follows the same order as getNavFgColor.
     */
    public ColorFilter getNavFgColorFilter() {
        if (!isNavCustomizeEnabled()) {
            return null;
        }
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Mobile_NavBar_FgColor", "");
        }
        Log.d(LOG_TAG, "getNavFgColor(), tag value: {}", tag);
        int color;
        if (getAppearanceColor(ColorKey.CHAT_NAV_FG) != -1) {
            color = getAppearanceColor(ColorKey.CHAT_NAV_FG);
            Log.d(LOG_TAG, "getBrandingColor(), customize value: {}", tag);
        } else if (TextUtils.isEmpty(tag)) {
            color = getBrandingForegroundColor();
        } else {
            color = parseColor(tag, navFgColorCache);
        }
        if (color != navFgColorCache) {
            navFgColorCache = color;
            navFgColorFilter = new LightingColorFilter(0xff000000, color);
        }
        return navFgColorFilter;
    }

    /**
     * Builds a circular check badge in the branding color. Like getLightBrandingColor it ignores
     * the appearance color, and the bitmap is redrawn only when the resolved color differs from
     * selectedColorCache.
     */
    public Drawable getSelectedDrawable() {
        String tag = null;
        if (!this.offlineBrandingFlag && this.brandingInteractor != null) {
            tag = brandingInteractor.getTagValue("B_Branding_Color", "");
        }
        Log.d(LOG_TAG, "getBrandingColor(), tag value: {}", tag);
        int _brandingColor;
        if (TextUtils.isEmpty(tag)) {
            _brandingColor = defaultBrandingColor;
        } else {
            _brandingColor = parseColor(tag, selectedColorCache);
        }
        if (_brandingColor != selectedColorCache) {
            selectedColorCache = _brandingColor;
            // Filled circle in the branding color with a white outline and a white check mark
            float density = UIDevice.getDensity(ApplicationDelegate.getContext()) / 2;
            // Drawing units are half the device density. If getDensity returns 2, the scale is 1
            // and the badge is an 88 by 88 bitmap with a circle of radius 21 centred at 44.
            int size = (int) (density * 88);
            Bitmap newbitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // Starts fully transparent so only the circle and the check show around the edges.
            newbitmap.eraseColor(0x0);
            Canvas canvas = new Canvas(newbitmap);
            int center = (int) (density * 44);
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(density * 3);
            mPaint.setColor(0xffffffff);
            // The 3-unit white stroke straddles radius 21 and reaches out to 22.5. The fill drawn
            // next covers its inner half, leaving a 1.5-unit white ring at scale 1.
            canvas.drawCircle(center, center, density * 21, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(_brandingColor);
            canvas.drawCircle(center, center, density * 21, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(density * 3);
            mPaint.setColor(0xffffffff);
            // Two strokes form the check, from (34,42) down to (44,53) and then up to (58,31) in
            // scaled units, with round caps and joins.
            canvas.drawLine(density * 34, density * 42, density * 44, density * 53, mPaint);
            canvas.drawLine(density * 44, density * 53, density * 58, density * 31, mPaint);
            selectedDrawable = new BitmapDrawable(ApplicationDelegate.getContext().getResources(), newbitmap);
        }
        return selectedDrawable;
    }

    /**
     * Refreshes from the tag first, then looks up the caller's key. A missing or empty entry
     * yields the R.string.Binder resource, not the R.string._Binder_ word that getBrandingString
     * falls back to.
     */
    public String getBinderWording(String key) {
        loadBinderWording();
        String value = (String) binderWordingMap.get(key);
        if (TextUtils.isEmpty(value)) {
            value = ApplicationDelegate.getString(R.string.Binder);
        }
        return value;
    }

    /**
     * Same pattern as getBinderWording for the plural word, falling back to R.string.Binders.
     */
    public String getBindersWording(String key) {
        loadBindersWording();
        String value = (String) bindersWordingMap.get(key);
        if (TextUtils.isEmpty(value)) {
            value = ApplicationDelegate.getString(R.string.Binders);
        }
        return value;
    }

    /**
     * Same pattern for the meet word, falling back to R.string.Meet.
     */
    public String getMeetWording(String key) {
        loadMeetWording();
        String value = (String) meetWordingMap.get(key);
        if (TextUtils.isEmpty(value)) {
            value = ApplicationDelegate.getString(R.string.Meet);
        }
        return value;
    }

    /**
     * original must be non-null, and work is done only when it contains "{{". A pending dirty
     * flag, set by cleanup, forces one full reload first. Each placeholder takes the override for
     * the current language when its map has that key, else the fallback word. "{{Belrazo}}" becomes
     * the application name.
     */
    public String getBrandingString(String original) {
        String newStr = original;
        if (newStr.indexOf("{{") > -1) {
            if (wordingDirtyFlag) {
                // cleanup emptied the maps but kept the last tag texts. Each load compares against
                // those texts, so the flag must still be set during this reload to force every
                // non-empty tag to be reparsed, and it is cleared only afterwards.
                reloadAllWording();
                wordingDirtyFlag = false;
            }
            // '{{Binder}}' cannot match inside '{{Binders}}' because of the closing braces, so the
            // order of these replacements does not change the result.
            newStr = newStr.replace("{{Binder}}", binderWordingMap.containsKey(language) ?
                    (String) binderWordingMap.get(language) : binderWord);
            newStr = newStr.replace("{{Binders}}", bindersWordingMap.containsKey(language) ?
                    (String) bindersWordingMap.get(language) : (bindersWord));
            newStr = newStr.replace("{{Meet}}", meetWordingMap.containsKey(language) ?
                    (String) meetWordingMap.get(language) : (meetWord));
            newStr = newStr.replace("{{Meeting}}", meetingWordingMap.containsKey(language) ?
                    (String) meetingWordingMap.get(language) : (meetingWord));
            // String.replace throws on a null replacement, so applicationName must already be set
            // by loadDefaultWording.
            newStr = newStr.replace("{{Belrazo}}", applicationName);
        }
        return newStr;
    }

    /**
     * Resets the interactor and all in-memory wording, then marks wording dirty. The interactor
     * reference and the stored wording stay, so tag lookups go on, and stored text is overwritten
     * only once a tag refills a map.
     */
    public void cleanup() {
        if (brandingInteractor != null)
            brandingInteractor.cleanup();
        binderWordingMap.clear();
        bindersWordingMap.clear();
        meetWordingMap.clear();
        meetingWordingMap.clear();
        wordingDirtyFlag = true;
    }
}
