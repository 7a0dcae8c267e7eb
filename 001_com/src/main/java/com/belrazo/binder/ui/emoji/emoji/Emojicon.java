/*
 * One emoji of the emoji keyboard, which can be passed in a Parcel. Instances come from the
 * constructors or the fromCodePoint, fromChar and fromChars factories. Equality and hashing use
 * only the emoji text. writeToParcel and CREATOR write and read icon, value and emoji in the same
 * order, and that order must match on both sides.
 */
package com.belrazo.binder.ui.emoji.emoji;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One emoji of the emoji keyboard: its text (one or more code points) and, where the app has
 * one, an image resource to draw it with (0: the system font draws it).
 */
public class Emojicon implements Parcelable {

    private int icon;
    /**
     * Only fromChar and the three-argument constructor set this field; otherwise it stays '\0'.
     */
    private char value;
    private String emoji;

    private Emojicon() {
    }

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public Emojicon(int icon, char value, String emoji) {
        this.icon = icon;
        this.value = value;
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon emoji = new Emojicon();
        // Character.toChars gives two chars for a code point above 0xFFFF; for example, 0x1F600
        // becomes a surrogate pair with length() 2.
        emoji.emoji = new String(Character.toChars(codePoint));
        return emoji;
    }

    public static Emojicon fromChar(char ch) {
        Emojicon emoji = new Emojicon();
        emoji.emoji = Character.toString(ch);
        emoji.value = ch;
        return emoji;
    }

    public static Emojicon fromChars(String chars) {
        return new Emojicon(chars);
    }

    public int getIcon() {
        return icon;
    }

    public char getValue() {
        return value;
    }

    public String getEmoji() {
        return emoji;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the text only and ignores icon and value; if the text is null, the result is
        // always false.
        return o instanceof Emojicon && emoji != null && emoji.equals(((Emojicon) o).emoji);
    }

    @Override
    public int hashCode() {
        return emoji == null ? 0 : emoji.hashCode();
    }

    @Override
    public String toString() {
        return emoji;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(icon);
        // The char is widened to an int here and narrowed back in createFromParcel, so no char
        // value is lost.
        dest.writeInt(value);
        dest.writeString(emoji);
    }

    public static final Parcelable.Creator<Emojicon> CREATOR = new Parcelable.Creator<Emojicon>() {
        @Override
        public Emojicon createFromParcel(Parcel in) {
            Emojicon emoji = new Emojicon();
            emoji.icon = in.readInt();
            emoji.value = (char) in.readInt();
            emoji.emoji = in.readString();
            return emoji;
        }

        @Override
        public Emojicon[] newArray(int size) {
            return new Emojicon[size];
        }
    };
}
