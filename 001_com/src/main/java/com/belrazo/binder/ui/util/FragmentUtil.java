/*
 * Static helpers that wrap FragmentManager transactions to replace, add, remove, show, hide and
 * look up fragments. Most of them log and return when the manager is null. Most also commit with
 * commitAllowingStateLoss and then call executePendingTransactions, so the change has been applied
 * by the time the call returns. navigateTo differs because it uses plain commit and records a back
 * stack entry. addFragmentByTag and removeFragmentByTag commit without executing. The addFragment
 * and addFragmentById overloads fill in defaults and all end in addFragmentByIdWithAnimation with
 * no animation.
 */
package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.R;
import com.belrazo.util.Log;

public class FragmentUtil {

    public static final String NO_BACK_STACK = "noBackStack";
    public static final String ARGS_KEY_BACK_STACK_ENABLED = "backStackEnabled";
    private static final String FRAGMENT_LOG_TAG = "FragmentUtil";

    /**
     * Swaps the content container's fragment and records a back stack entry named by tag, so Back
     * undoes the swap. destFragmentType becomes the fragment's own tag, which findFragmentByTag
     * can use to find it later.
     */
    public static void navigateTo(@Nullable FragmentManager fm,
                                  @NonNull Fragment fragment,
                                  @Nullable String tag,
                                  @Nullable String destFragmentType,
                                  @Nullable Bundle args) {
        if (fm == null) {
            Log.e(FRAGMENT_LOG_TAG, "navigateTo(), fm = null");
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        // args are set even when null, so a null Bundle clears any arguments already on the
        // fragment.
        fragment.setArguments(args);
        transaction.replace(R.id.layout_content_container, fragment, destFragmentType);
        transaction.addToBackStack(tag);

        // Plain commit throws if the host has already saved its state. The following
        // executePendingTransactions runs the replace at once instead of waiting for the next
        // main-thread pass.
        transaction.commit();
        fm.executePendingTransactions();
    }

    /**
     * Replaces whatever is in container id without adding a back stack entry, so Back does not
     * restore the old fragment. State loss is tolerated, so this may be called after the host has
     * saved its state.
     */
    public static void replaceFragmentById(@Nullable FragmentManager fm,
                                           @Nullable Fragment fragment,
                                           @Nullable Bundle args,
                                           @Nullable String tag, int id) {
        if (fm == null) {
            Log.e(FRAGMENT_LOG_TAG, "replaceFragmentById(), fm = null");
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        // Both must be non-null before arguments are set, so a null Bundle leaves the fragment's
        // existing arguments in place.
        if (fragment != null && args != null) {
            fragment.setArguments(args);
        }

        transaction.replace(id, fragment, tag);

        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * A null or empty tag returns null without logging, unlike findFragmentById.
     */
    public static Fragment findFragmentByTag(@Nullable FragmentManager fm,
                                             @Nullable String tag) {
        if (fm == null || TextUtils.isEmpty(tag)) {
            return null;
        }
        return fm.findFragmentByTag(tag);
    }

    public static Fragment findFragmentById(@Nullable FragmentManager fm,
                                            int id) {
        if (fm == null) {
            Log.e(FRAGMENT_LOG_TAG, "findFragmentById(), fm = null");
            return null;
        }
        return fm.findFragmentById(id);
    }

    public static void addFragment(@Nullable FragmentManager fm,
                                   @Nullable Fragment fragment,
                                   @Nullable Bundle args) {
        addFragment(fm, fragment, args, null);
    }

    /**
     * Adds into the main content container; for example addFragment(fm, f, null) becomes
     * addFragmentByIdWithAnimation(fm, f, null, null, R.id.layout_content_container, 0).
     */
    public static void addFragment(@Nullable FragmentManager fm,
                                   @Nullable Fragment fragment,
                                   @Nullable Bundle args,
                                   @Nullable String tag) {
        addFragmentById(fm, fragment, args, tag, R.id.layout_content_container);
    }

    /**
     * Adds the fragment with no container view. The transaction is only committed, not executed,
     * so findFragmentByTag called right afterwards may still return null.
     */
    public static void addFragmentByTag(@Nullable FragmentManager fm,
                                        @Nullable Fragment fragment,
                                        @Nullable String tag) {
        if (fm == null) {
            Log.e(FRAGMENT_LOG_TAG, "addFragmentByTag(), fm = null");
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(fragment, tag);
        transaction.commit();
    }

    public static void addFragmentById(@Nullable FragmentManager fm,
                                       @Nullable Fragment fragment,
                                       @Nullable Bundle args,
                                       @Nullable String tag,
                                       int id) {
        addFragmentByIdWithAnimation(fm, fragment, args, tag, id, 0);
    }

    public static void addFragmentById(@Nullable FragmentManager fm,
                                       @Nullable Fragment fragment,
                                       @Nullable Bundle args,
                                       int id) {
        addFragmentById(fm, fragment, args, null, id);
    }

    public static void addFragmentById(@Nullable FragmentManager fm,
                                       @Nullable Fragment fragment,
                                       int id) {
        addFragmentById(fm, fragment, null, id);
    }

    /**
     * When fm is null, findFragmentById returns null, so fm.beginTransaction below is reached only
     * with a non-null manager.
     */
    public static void removeFragmentById(@Nullable FragmentManager fm,
                                          int id) {
        Fragment f = findFragmentById(fm, id);
        if (f != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(f);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * When fm is null or tag is empty, findFragmentByTag returns null and nothing is removed. The
     * removal is only committed, so it runs on a later main-thread pass.
     */
    public static void removeFragmentByTag(@Nullable FragmentManager fm, @Nullable String tag) {
        Fragment f = findFragmentByTag(fm, tag);
        if (f != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(f);
            transaction.commit();
            //DO NOT call "executePendingTransactions()"
        }
    }

    /**
     * enter is an animation resource id. A value of 0 or below adds the fragment with no custom
     * animation, and the exit animation is always 0.
     */
    public static void addFragmentByIdWithAnimation(@Nullable FragmentManager fm,
                                                    @Nullable Fragment fragment,
                                                    @Nullable Bundle args,
                                                    @Nullable String tag,
                                                    int id,
                                                    int enter) {
        if (fm == null) {
            Log.e(FRAGMENT_LOG_TAG, "addFragmentById(), fm = null");
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        if (enter > 0) {
            transaction.setCustomAnimations(enter, 0);
        }

        if (args != null) {
            fragment.setArguments(args);
        }

        // A null tag picks the untagged add overload, so the fragment can then be found only by
        // its container id.
        if (tag == null) {
            transaction.add(id, fragment);
        } else {
            transaction.add(id, fragment, tag);
        }

        // The add tolerates state loss and is executed at once, so findFragmentById(fm, id) sees
        // the new fragment as soon as this method returns.
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Makes an already added fragment visible. Only the enter animation is set, and only when
     * enter is positive.
     */
    public static void showFragmentWithAnimation(@Nullable FragmentManager fm,
                                                 @NonNull Fragment fragment,
                                                 int enter) {
        if (fm == null) {
            Log.e(FRAGMENT_LOG_TAG, "showFragmentWithAnimation(), fm = null");
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        if (enter > 0) {
            transaction.setCustomAnimations(enter, 0);
        }

        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Hides an added fragment without removing it. Only the exit slot of setCustomAnimations is
     * used, and only when exit is positive.
     */
    public static void hideFragmentWithAnimation(@Nullable FragmentManager fm,
                                                 @NonNull Fragment fragment,
                                                 int exit) {
        if (fm == null) {
            Log.e(FRAGMENT_LOG_TAG, "hideFragmentWithAnimation(), fm = null");
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        if (exit > 0) {
            transaction.setCustomAnimations(0, exit);
        }

        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Adding and hiding in one transaction attaches the fragment without it ever being shown. A
     * later showFragmentWithAnimation call can reveal it.
     */
    public static void addAndHideFragment(@Nullable FragmentManager fm,
                                          @NonNull Fragment fragment,
                                          @Nullable Bundle args,
                                          @Nullable String tag,
                                          int id) {
        if (fm == null) {
            Log.e(FRAGMENT_LOG_TAG, "hideFragmentWithAnimation(), fm = null");
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();

        if (args != null) {
            fragment.setArguments(args);
        }

        if (tag == null) {
            transaction.add(id, fragment);
        } else {
            transaction.add(id, fragment, tag);
        }

        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }
}
