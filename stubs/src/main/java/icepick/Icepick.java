/*
 * Private fields are saved and restored too, because setAccessible lets reflection reach them;
 * Icepick's generated helpers cannot reach private fields, so Icepick rejects private fields when
 * the project is built.
 */
package icepick;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in for Icepick (not served by any registry): saves every {@link State} field of the
 * target and its superclasses into the bundle and restores them from it. Icepick generates this
 * code at build time; the stand-in walks the fields by reflection. Each value is stored under
 * "icepick:" plus the declaring class and field name, so a subclass field of the same name does
 * not clash.
 */
public final class Icepick {
    private static final String TAG = "Icepick";
    private static final String PREFIX = "icepick:";

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!isStateField(f)) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    put(state, key(c, f), f.getType(), f.get(target));
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "cannot save " + f, e);
                }
            }
        }
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!isStateField(f)) {
                    continue;
                }
                String key = key(c, f);
                if (!state.containsKey(key)) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object value = state.get(key);
                    if (value == null && f.getType().isPrimitive()) {
                        continue;
                    }
                    f.set(target, value);
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "cannot restore " + f, e);
                }
            }
        }
    }

    private static boolean isStateField(Field f) {
        int mod = f.getModifiers();
        return f.isAnnotationPresent(State.class) && !Modifier.isStatic(mod) && !Modifier.isFinal(mod);
    }

    private static String key(Class<?> c, Field f) {
        return PREFIX + c.getName() + "." + f.getName();
    }

    private static void put(Bundle b, String key, Class<?> type, Object v) {
        if (v == null) {
            b.putString(key, null);
        } else if (type == int.class || v instanceof Integer) {
            b.putInt(key, (Integer) v);
        } else if (type == boolean.class || v instanceof Boolean) {
            b.putBoolean(key, (Boolean) v);
        } else if (type == long.class || v instanceof Long) {
            b.putLong(key, (Long) v);
        } else if (type == float.class || v instanceof Float) {
            b.putFloat(key, (Float) v);
        } else if (type == double.class || v instanceof Double) {
            b.putDouble(key, (Double) v);
        } else if (type == short.class || v instanceof Short) {
            b.putShort(key, (Short) v);
        } else if (type == byte.class || v instanceof Byte) {
            b.putByte(key, (Byte) v);
        } else if (type == char.class || v instanceof Character) {
            b.putChar(key, (Character) v);
        } else if (v instanceof String) {
            b.putString(key, (String) v);
        } else if (v instanceof Bundle) {
            b.putBundle(key, (Bundle) v);
        } else if (v instanceof Parcelable) {
            b.putParcelable(key, (Parcelable) v);
        } else if (v instanceof CharSequence) {
            b.putCharSequence(key, (CharSequence) v);
        } else if (v instanceof Serializable) {
            b.putSerializable(key, (Serializable) v);
        } else {
            throw new IllegalArgumentException("@State field of unsupported type " + type.getName());
        }
    }
}
