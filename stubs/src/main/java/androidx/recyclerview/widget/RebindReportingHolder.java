package androidx.recyclerview.widget;

import android.view.View;

/**
 * Stand-in for the multiselector library's {@code RebindReportingHolder} (not served by any
 * registry): a ViewHolder that hears when RecyclerView binds it again or moves its position, so
 * selection state can follow it. It sits in RecyclerView's package to see the holder's
 * package-private flag and position hooks.
 */
public abstract class RebindReportingHolder extends RecyclerView.ViewHolder {

    public RebindReportingHolder(View itemView) {
        super(itemView);
    }

    /** Called after the holder was bound again or its position changed. */
    protected abstract void onRebind();

    @Override
    void setFlags(int flags, int mask) {
        boolean wasBound = isBound();
        super.setFlags(flags, mask);
        if (!wasBound && isBound()) {
            onRebind();
        }
    }

    @Override
    void addFlags(int flags) {
        boolean wasBound = isBound();
        super.addFlags(flags);
        if (!wasBound && isBound()) {
            onRebind();
        }
    }

    @Override
    void offsetPosition(int offset, boolean applyToPreLayout) {
        super.offsetPosition(offset, applyToPreLayout);
        onRebind();
    }
}
