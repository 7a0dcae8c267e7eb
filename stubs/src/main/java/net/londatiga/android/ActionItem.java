package net.londatiga.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for QuickAction's {@code net.londatiga.android.ActionItem} (not served by any
 * registry): one menu action, an id and a title string resource. Parcelable, as action sheets
 * carry their items in fragment arguments.
 */
public class ActionItem implements Parcelable {
    private final int actionId;
    private final int titleRes;
    private String title;

    public ActionItem(int actionId, int titleRes) {
        this.actionId = actionId;
        this.titleRes = titleRes;
    }

    protected ActionItem(Parcel in) {
        actionId = in.readInt();
        titleRes = in.readInt();
        title = in.readString();
    }

    /** The action id. */
    public int getActionId() {
        return actionId;
    }

    /** The title string resource, 0 when the item has a plain title. */
    public int getTitleRes() {
        return titleRes;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionId);
        dest.writeInt(titleRes);
        dest.writeString(title);
    }

    public static final Creator<ActionItem> CREATOR = new Creator<ActionItem>() {
        @Override
        public ActionItem createFromParcel(Parcel in) {
            return new ActionItem(in);
        }

        @Override
        public ActionItem[] newArray(int size) {
            return new ActionItem[size];
        }
    };
}
