package com.gavin.com.library.listener;

import android.view.View;

/**
 * Stand-in for gavin's sticky decoration {@code PowerGroupListener} (not served by any
 * registry): names the group of a list position and gives the header view drawn for it.
 */
public interface PowerGroupListener {
    String getGroupName(int position);

    View getGroupView(int position);
}
