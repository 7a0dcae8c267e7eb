/*
 * Adds no members; all behavior comes from AbsLiveSharingFragment.
 */
package com.belrazo.binder.ui.meet;

public class LiveSharingFragment extends AbsLiveSharingFragment {
}
