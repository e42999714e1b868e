package com.lanlazo.misnap.misnapworkflow.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanlazo.misnap.misnapworkflow.ViewIds;

import java.util.List;

/**
 * Helpers that keep overlay fragments in ViewIds.overlayContainer and find existing overlays by
 * the tag "TAG_OVERLAY".
 */
public class OverlayFragments {

    /**
     * Add a Fragment as the overlay only if an overlay doesn't already exist
     *
     * @param fragmentManager FragmentManager
     * @param fragment        the overlay fragment
     * @return True if added or an overlay already exists, False if the manager or fragment is null
     */
    public static boolean addOverlay(FragmentManager fragmentManager,
                                     Fragment fragment) {
        // If either argument is null, nothing is changed and false is returned.
        if (fragmentManager == null || fragment == null) {
            return false;
        }

        // Check if there is an overlay already
        List<Fragment> fragments = fragmentManager.getFragments();
        // A null list or null entries mean no overlay was found; both are skipped rather than
        // treated as an error.
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null) {
                    if ("TAG_OVERLAY".equals(f.getTag())) {
                        // An existing overlay counts as success and the new fragment is dropped,
                        // so this method never adds a second tagged overlay.
                        return true;
                    }
                }
            }
        }

        // If we get this far, we are not replacing an existing overlay
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The "TAG_OVERLAY" tag is what the duplicate check above and removeOverlays match on.
        fragmentTransaction.add(
                ViewIds.overlayContainer,
                fragment,
                "TAG_OVERLAY");

        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();

        return true;
    }

    /**
     * Remove all overlay fragments
     *
     * @param fragmentManager FragmentManager
     */
    public static void removeOverlays(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }

        // Iterate through all the Fragments and destroy the overlays
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null) {
                    if ("TAG_OVERLAY".equals(f.getTag())) {
                        // Each matching fragment gets its own transaction, so every tagged overlay
                        // is handled, not only the first.
                        FragmentTransaction fragmentTransaction =
                                fragmentManager.beginTransaction();
                        fragmentTransaction.remove(f);
                        fragmentTransaction.commit();
                    }
                }
            }
        }
        fragmentManager.executePendingTransactions();
    }

    /**
     * Replace the existing overlay Fragment if any,
     * with a new overlay Fragment instance
     *
     * @param fragmentManager FragmentManager
     * @param fragment        the overlay fragment
     */
    public static boolean replaceOverlay(FragmentManager fragmentManager,
                                         Fragment fragment) {
        if (fragmentManager == null || fragment == null) {
            return false;
        }

        // remove the old overlay
        removeOverlays(fragmentManager);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The "TAG_OVERLAY" tag lets addOverlay and removeOverlays find the new overlay.
        fragmentTransaction.replace(
                ViewIds.overlayContainer,
                fragment,
                "TAG_OVERLAY");

        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
        return true;
    }
}
