/*
 * Stand-in for the maker's logging facade (com.belrazo.util.Log); not the real library.
 * Formats "{}" placeholders with the arguments in order and writes to android.util.Log;
 * a Throwable as the last argument is logged with its stack trace.
 */
package com.belrazo.util;

public final class Log {

    private Log() {
    }

    public static void v(String tag, String format, Object... args) {
        Throwable t = throwable(args);
        android.util.Log.v(tag, format(format, args), t);
    }

    public static void d(String tag, String format, Object... args) {
        Throwable t = throwable(args);
        android.util.Log.d(tag, format(format, args), t);
    }

    public static void i(String tag, String format, Object... args) {
        Throwable t = throwable(args);
        android.util.Log.i(tag, format(format, args), t);
    }

    public static void w(String tag, String format, Object... args) {
        Throwable t = throwable(args);
        android.util.Log.w(tag, format(format, args), t);
    }

    public static void e(String tag, String format, Object... args) {
        Throwable t = throwable(args);
        android.util.Log.e(tag, format(format, args), t);
    }

    private static Throwable throwable(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    /** Replaces each "{}" with the next argument; arguments left over are appended. */
    static String format(String format, Object[] args) {
        if (format == null) {
            format = "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int argIndex = 0;
        int from = 0;
        int at;
        while ((at = format.indexOf("{}", from)) >= 0 && argIndex < args.length) {
            sb.append(format, from, at).append(String.valueOf(args[argIndex++]));
            from = at + 2;
        }
        sb.append(format.substring(from));
        for (; argIndex < args.length; argIndex++) {
            if (!(args[argIndex] instanceof Throwable)) {
                sb.append(' ').append(String.valueOf(args[argIndex]));
            }
        }
        return sb.toString();
    }
}
