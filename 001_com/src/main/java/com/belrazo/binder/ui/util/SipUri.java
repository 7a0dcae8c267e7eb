package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SIP addresses such as {@code "Jane Doe" <sip:+15551234@pbx.example.com;transport=tls>}.
 */
public final class SipUri {

    private static final Pattern NAME_ADDR = Pattern.compile("^\\s*(?:\"?([^\"<]*?)\"?\\s*)?<([^>]*)>");
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9*#()\\-. ]{2,}$");

    private SipUri() {
    }

    /**
     * The parts of a SIP contact: display name, user part, host and the address as given.
     */
    public static class ParsedSipContactInfos {
        public String displayName = "";
        public String userName = "";
        public String domain = "";
        public String scheme = "sip";
        public String contactAddress = "";

        /**
         * The address without the display name, e.g. sip:+15551234@pbx.example.com.
         */
        public String getContactAddress() {
            return contactAddress;
        }

        @Override
        public String toString() {
            return displayName + " <" + scheme + ":" + userName + (TextUtils.isEmpty(domain) ? "" : "@" + domain) + ">";
        }
    }

    public static ParsedSipContactInfos parseSipContact(String sipContact) {
        ParsedSipContactInfos infos = new ParsedSipContactInfos();
        if (TextUtils.isEmpty(sipContact)) {
            return infos;
        }
        String address = sipContact.trim();
        Matcher m = NAME_ADDR.matcher(address);
        if (m.find()) {
            if (m.group(1) != null) {
                infos.displayName = m.group(1).trim();
            }
            address = m.group(2).trim();
        }
        infos.contactAddress = address;
        int colon = address.indexOf(':');
        if (colon > 0 && address.substring(0, colon).matches("(?i)sips?|tel")) {
            infos.scheme = address.substring(0, colon).toLowerCase();
            address = address.substring(colon + 1);
        }
        int params = address.indexOf(';');
        if (params >= 0) {
            address = address.substring(0, params);
        }
        int at = address.indexOf('@');
        if (at >= 0) {
            infos.userName = address.substring(0, at);
            infos.domain = address.substring(at + 1);
        } else {
            infos.userName = address;
        }
        return infos;
    }

    public static boolean isPhoneNumber(String userName) {
        return !TextUtils.isEmpty(userName) && PHONE.matcher(userName).matches();
    }

    /**
     * The user part when it is a phone number, else "".
     */
    public static String getPhoneNumber(ParsedSipContactInfos infos) {
        if (infos != null && isPhoneNumber(infos.userName)) {
            return infos.userName;
        }
        return "";
    }
}
