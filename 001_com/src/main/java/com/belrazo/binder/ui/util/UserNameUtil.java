/*
 * Builds the strings the UI shows for users, binder members, roster entries and feed actors: first
 * names, full names, display names and initials. Each getter tries the name fields in its own
 * fixed order and falls back to "" when all are empty; the initials methods fall back to "#"
 * instead. Initials, sort letters and sort strings share the precompiled patterns and one static
 * Pinyin format. Through that format a Chinese character is replaced by the uppercase, toneless
 * Pinyin reading it gets from PinyinHelper. Team or org members resolve to their team name
 * wherever a BinderMember check is made.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.lang3.StringUtils;

public class UserNameUtil {

	private static final String TAG = "UserNameUtil";

	/**
	 * Fallback order is first name, last name, name, then email. A team BinderMember returns its
	 * team name before any of these are tried.
	 */
	public static String getActorFirstName(UserObject actor) {
		if (actor == null) {
			return "";
		}
		if (actor instanceof BinderMember) {
			BinderMember m = (BinderMember) actor;
			if (m.isTeam()) {
				return m.getTeamName();
			}
		}

		String firstName = actor.getFirstName();
		if (StringUtils.isEmpty(firstName)) {
			firstName = actor.getLastName();
		}

		if (StringUtils.isEmpty(firstName)) {
			firstName = actor.getName();
		}
		if (StringUtils.isEmpty(firstName)) {
			firstName = actor.getEmail();
		}

		if (StringUtils.isEmpty(firstName)) {
			return "";
		}

		return firstName;
	}

	/**
	 * Fallback order is name, first, last, email, which differs from getActorFirstName. Overloads
	 * are picked by static type, so a BinderMember held as a UserObject lands here and skips the
	 * team check in the BinderMember overload.
	 */
	public static String getActorFullName(UserObject actor) {
		if (actor == null) {
			return "";
		}

		String displayName = actor.getName();

		if (StringUtils.isEmpty(displayName)) {
			displayName = actor.getFirstName();
		}

		if (StringUtils.isEmpty(displayName)) {
			displayName = actor.getLastName();
		}

		if (StringUtils.isEmpty(displayName)) {
			displayName = actor.getEmail();
		}

        if (displayName == null) {
            displayName = "";
        }
		return displayName;
	}

	/**
	 * When both name parts are empty, the whole name, or else the email, is passed as a single
	 * first name, so the result has at most one letter. For example, first "anna" and last "lee"
	 * give "AL".
	 */
	public static String getInitials(UserObject user) {
		if (null == user) {
			return "#";
		}
		String firstName = user.getFirstName();
		String lastName = user.getLastName();

		if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
			String name = user.getName();
			if (!StringUtils.isEmpty(name)) {
				return getInitials(name, null);
			} else {
				return getInitials(user.getEmail(), null);
			}
		}
		return getInitials(firstName, lastName);
	}

	/**
	 * Roster entries have no whole-name fallback here, so only the email is tried when both name
	 * parts are empty.
	 */
	public static String getInitials(SessionRoster st) {
        if (null == st) {
            return "#";
        }
		String firstName = st.getFirstName();
		String lastName = st.getLastName();

		if (StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
			return getInitials(st.getEmail(), null);
		}
		return getInitials(firstName, lastName);
	}

	public static String getInitials(String firstName, String lastName) {
		StringBuilder builder = new StringBuilder();
		if (!StringUtils.isEmpty(firstName)) {
			String initial = firstName.substring(0, 1).toUpperCase();
			if (UPPER_CASE_PATTERN.matcher(initial).find()) {
				builder.append(initial);
			} else if (CHINESE_PATTERN.matcher(initial).find()) {
				builder.append(getChineseSortLetters(initial));
			} else if (DIGIT_PATTERN.matcher(initial).find()) {
				builder.append(initial);
			}
		}
		if (!StringUtils.isEmpty(lastName)) {
			String initial = lastName.substring(0, 1).toUpperCase();
			if (UPPER_CASE_PATTERN.matcher(initial).find()) {
				builder.append(initial);
			} else if (CHINESE_PATTERN.matcher(initial).find()) {
				builder.append(getChineseSortLetters(initial));
			} else if (DIGIT_PATTERN.matcher(initial).find()) {
				builder.append(initial);
			}
		}
		return builder.toString();
	}

	/**
	 * Only uppercase Latin letters match; callers uppercase the character before testing it.
	 */
	private static Pattern UPPER_CASE_PATTERN = Pattern.compile("[A-Z]");

	/**
	 * Matches characters in the basic CJK unified ideograph block; find() succeeds if any
	 * character in the input is in it.
	 */
	private static Pattern CHINESE_PATTERN = Pattern.compile("[\u4e00-\u9fa5]+");

	private static final Pattern DIGIT_PATTERN = Pattern.compile("[0-9]");


	/**
	 * One format is shared by every Pinyin call and configured once in the static block below:
	 * uppercase, no tone marks, and ü written as the Unicode character.
	 */
	private static HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();

	static {
		PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		PINYIN_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
	}

	/**
	 * Scans the trimmed name for the first Chinese character that has a Pinyin reading and returns
	 * the first letter of its first reading. For example, a character reading ZHANG yields "Z".
	 * Characters with no reading are skipped, and "#" is returned if none qualifies.
	 */
	public static String getChineseSortLetters(String name) {
		if (StringUtils.isEmpty(name)) {
			return "#";
		}

		char[] chars = name.trim().toCharArray();

		try {

			for (char c : chars) {
				if (CHINESE_PATTERN.matcher(Character.toString(c)).find()) {
					String[] array = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN_FORMAT);

					if (array == null || array.length == 0) {
						continue;
					}
					return String.valueOf(Character.toUpperCase(array[0].charAt(0)));
				}
			}

		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}

		return "#";
	}

	/**
	 * Replaces each Chinese character with its first reading and keeps every other character as it
	 * is. For example, "A" followed by a character reading LI becomes "ALI". If the format
	 * exception occurs, the part built so far is returned.
	 */
	public static String getSortString(String name) {
		char[] chars = name.trim().toCharArray();
		StringBuilder pinyinBuilder = new StringBuilder();

		try {

			for (char c : chars) {
				if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
					String[] array = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN_FORMAT);
					pinyinBuilder.append(array != null && array.length > 0 ? array[0] : String.valueOf(c));
				} else
					pinyinBuilder.append(c);
			}

		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}

		return pinyinBuilder.toString();
	}

	/**
	 * Only the first character after trimming is tested; the isBlank guard keeps substring from
	 * running on an empty string.
	 */
	public static boolean isStartWithChinese(String str) {
		if (StringUtils.isBlank(str)) {
			return false;
		}
		String first = str.trim().substring(0, 1);
		if (first.matches("[\\u4E00-\\u9FA5]+")) {
			return true;
		}

		return false;
	}

	/**
	 * Teams and orgs show their team name; everyone else shows name, then email. First and last
	 * names are never consulted here.
	 */
	public static String getDisplayName(BinderMember u) {
		if (u == null) {
			return "";
		}
		boolean isOrg = u.isTeam() || u.isOrg();
		if (isOrg) {
			return u.getTeamName();
		}
		String n = u.getName();
		if (StringUtils.isEmpty(n)) {
			n = u.getEmail();
		}
		if (StringUtils.isEmpty(n)) {
			return "";
		}
		return n;
	}

	/**
	 * Tries first, last, then name. Unlike getActorFirstName, it does not fall back to email.
	 */
	public static String getFirstName(SessionRoster u) {
		if (u == null) {
			return "";
		}

		String firstName = u.getFirstName();
		if (StringUtils.isEmpty(firstName)) {
			firstName = u.getLastName();
		}

		if (StringUtils.isEmpty(firstName)) {
			firstName = u.getName();
		}

		if (StringUtils.isEmpty(firstName)) {
			return "";
		}

		return firstName;
	}

	/**
	 * Same order as the SessionRoster overload: first, last, then name, with no email fallback.
	 */
	public static String getFirstName(UserObject u) {
		if (u == null) {
			return "";
		}

		String firstName = u.getFirstName();
		if (StringUtils.isEmpty(firstName)) {
			firstName = u.getLastName();
		}

		if (StringUtils.isEmpty(firstName)) {
			firstName = u.getName();
		}

		if (StringUtils.isEmpty(firstName)) {
			return "";
		}

		return firstName;
	}

	/**
	 * The instanceof check sends members to the member overload at run time, so team names are
	 * used even when the caller's static type is UserObject.
	 */
	public static String getDisplayName(UserObject u) {
		if (u == null) {
			return "";
		}

		if (u instanceof BinderMember) {
			return getDisplayName((BinderMember) u);
		}

		String name = u.getName();
		if (StringUtils.isEmpty(name)) {
			name = u.getEmail();
		}

		if (StringUtils.isEmpty(name)) {
			return "";
		}
		return name;
	}

	public static String getActorFullName(BinderMember actor) {
		if (actor == null) {
			return "";
		}
		String actorName = "";
		if (actor.isTeam()) {
			actorName = actor.getTeamName();
		} else {
			// The cast selects the UserObject overload; without it this call would resolve to this
			// same method.
			actorName = getActorFullName((UserObject) actor);
		}
		return actorName;
	}

	/**
	 * True if any Chinese character appears anywhere in the string, not only at the start as in
	 * isStartWithChinese.
	 */
	public static boolean isChineseString(String chineseStr) {
		Matcher localMatcher = CHINESE_PATTERN.matcher(chineseStr);
		if (localMatcher.find()) {
			return true;
		}

		return false;
	}

	public static String getActorFullNameFromFeed(BinderFeed feed) {
		if (feed == null) {
			Log.w(TAG, "getActorFullNameFromFeed: no feed object!");
			return "";
		} else {
			BinderMember actor = feed.getActor();
			if (null != actor) {
				// The cast selects the UserObject overload, so a team actor gets its personal name
				// fields rather than its team name.
				return getActorFullName((UserObject) actor);
			} else {
				Log.w(TAG, "getActorFullNameFromFeed: no feed actor! feed={}", feed);
				return "";
			}
		}
	}

	/**
	 * Returns "" when either the feed or its affected user is absent.
	 */
	public static String getEffectedActorFullNameFromFeed(BinderFeed feed) {
		if (feed == null || feed.getEffectedUser() == null) {
			return "";
		}
		return getActorFullName(feed.getEffectedUser());
	}
}
