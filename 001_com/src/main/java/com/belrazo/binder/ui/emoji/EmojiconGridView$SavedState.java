/*
 * Parcelable snapshot of an emoji grid's page, emoji array, system-default flag, emoji size and
 * alignment for view state save and restore. The parcel constructor must read fields in exactly
 * the order writeToParcel writes them: page, array, flag as an int, size, alignment.
 */
package com.belrazo.binder.ui.emoji;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.Arrays;

import com.belrazo.binder.ui.emoji.emoji.Emojicon;

public class EmojiconGridView$SavedState extends View.BaseSavedState {
    int page;
    Emojicon[] emojis;
    boolean useSystemDefault;
    int emojiSize;
    int emojiAlignment;

    private EmojiconGridView$SavedState(Parcel source) {
        super(source);
        page = source.readInt();
        Parcelable[] parcelables = source.readParcelableArray(Emojicon.class.getClassLoader());
        // readParcelableArray returns Parcelable[], which cannot be cast to Emojicon[], so the
        // elements are copied into a typed array; a null array stays null.
        emojis = parcelables == null ? null : Arrays.copyOf(parcelables, parcelables.length, Emojicon[].class);
        // The boolean travels as an int, 1 for true and 0 for false.
        useSystemDefault = source.readInt() != 0;
        emojiSize = source.readInt();
        emojiAlignment = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(page);
        out.writeParcelableArray(emojis, flags);
        out.writeInt(useSystemDefault?1:0);
        out.writeInt(emojiSize);
        out.writeInt(emojiAlignment);
    }

    /**
     * Android locates this static CREATOR field to rebuild the state from a parcel.
     */
    public static final Parcelable.Creator<EmojiconGridView$SavedState> CREATOR = new Parcelable.Creator<EmojiconGridView$SavedState>() {

        @Override
        public EmojiconGridView$SavedState createFromParcel(Parcel source) {
            return new EmojiconGridView$SavedState(source);
        }

        @Override
        public EmojiconGridView$SavedState[] newArray(int size) {
            return new EmojiconGridView$SavedState[size];
        }

    };
}
