/*
 * Stand-in for the maker's core SDK (string utilities); not the real SDK.
 */
package com.belrazo.binder.model.util;

public final class CoreStringUtil {

    private CoreStringUtil() {
    }

    /** "First Last"; else the email; else the fallback name. */
    public static String getFullName(String firstName, String lastName, String email, String name) {
        StringBuilder sb = new StringBuilder();
        if (firstName != null && !firstName.trim().isEmpty()) {
            sb.append(firstName.trim());
        }
        if (lastName != null && !lastName.trim().isEmpty()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(lastName.trim());
        }
        if (sb.length() > 0) {
            return sb.toString();
        }
        if (email != null && !email.isEmpty()) {
            return email;
        }
        return name == null ? "" : name;
    }
}
