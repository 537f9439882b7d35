/*
 * Keeps one list fragment and one detail fragment in the same container and switches between them
 * by hiding one and showing the other in a single transaction. ensureFragments must run before the
 * show methods, because it fills the fields they use. It reuses fragments found by their
 * class-name tags, such as after recreation, and adds new ones otherwise.
 */
package com.mitara.notes;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.mitara.notes.base.R;
import com.mitara.notes.v2.detail.DetailFragment;
import com.mitara.notes.v2.list.ListFragment;

public class FragmentSwitcher {
    private FragmentManager fragmentManager;
    private ListFragment listFragment;
    private DetailFragment detailFragment;

    public FragmentSwitcher(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void ensureFragments() {
        // The fully qualified class name is the tag, so this lookup and the add below must use the
        // same string.
        listFragment = (ListFragment) fragmentManager.findFragmentByTag(ListFragment.class.getName());
        if (listFragment == null) {
            listFragment = new ListFragment();
            listFragment.setArguments(new Bundle());
            // commit runs later, so a second ensureFragments call before it executes would not
            // find this fragment by tag and would add another.
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, listFragment, ListFragment.class.getName())
                    .commit();
        }

        detailFragment = (DetailFragment) fragmentManager.findFragmentByTag(DetailFragment.class.getName());
        if (detailFragment == null) {
            detailFragment = new DetailFragment();
            detailFragment.setArguments(new Bundle());
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, detailFragment, DetailFragment.class.getName())
                    .commit();
        }
    }

    public DetailFragment getDetailFragment() {
        return detailFragment;
    }

    public ListFragment getListFragment() {
        return listFragment;
    }

    public void showDetailFragment(boolean isAnimationNeeded) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isAnimationNeeded) {
            transaction.setCustomAnimations(R.id.slide_in_from_right, R.id.slide_out_to_left);
        }
        // commitAllowingStateLoss lets the switch happen even after the activity state was saved;
        // such a change can be lost when that state is restored.
        transaction
                .hide(listFragment)
                .show(detailFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Shorthand for the animated switch to the detail fragment.
     */
    public void showDetail() {
        showDetailFragment(true);
    }

    public void showListFragment(boolean isAnimationNeeded) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isAnimationNeeded) {
            transaction.setCustomAnimations(R.id.slide_in_from_left, R.id.slide_out_to_right);
        }
        transaction
                .hide(detailFragment)
                .show(listFragment)
                .commitAllowingStateLoss();
    }
}
