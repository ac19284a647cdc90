/*
 * Pages are added and removed in one transaction, opened lazily by instantiateItem or destroyItem
 * and committed in finishUpdate, so each round of pager calls must end with finishUpdate.
 * mFragments and mSavedState are both indexed by page position and grown with nulls as needed.
 * setPrimaryItem moves the menu and visibility flags from the old current page to the new one.
 */
package com.oblevel.sdk.news.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * A pager adapter that keeps one fragment per page while it is near the screen, and only the saved
 * state of pages further away. Pages learn that they are on screen through setUserVisibleHint:
 * a new page gets false, the current page true. Subclasses may reorder mFragments and mSavedState.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Fragment currentPrimaryItem;
    /**
     * Indexed by position. A null entry means no state: the page was either never destroyed or was
     * destroyed while not added.
     */
    protected ArrayList<Fragment.SavedState> mSavedState = new ArrayList<>();
    protected ArrayList<Fragment> mFragments = new ArrayList<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A page still held is returned as it is, without opening a transaction.
        if (mFragments.size() > position && mFragments.get(position) != null) {
            return mFragments.get(position);
        }
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        // Saved state can only be set on a fragment that is not yet added. It is applied before
        // the add below, so the page restores its earlier state.
        if (mSavedState.size() > position && mSavedState.get(position) != null && !fragment.isAdded()) {
            fragment.setInitialSavedState(mSavedState.get(position));
        }
        // Pads with nulls so that set(position) works. For example, with two entries and position
        // 4, three nulls are added, making the size 5.
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        while (mSavedState.size() <= position) {
            mSavedState.add(null);
        }
        // The state is saved before the remove below is committed, while the fragment is still
        // added.
        mSavedState.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        // The slot is cleared only if it still holds this same fragment, since a subclass may
        // reorder the list.
        if (position < mFragments.size() && mFragments.get(position) == fragment) {
            mFragments.set(position, null);
        }
        transaction.remove(fragment);
        // Dropping the reference keeps setPrimaryItem from later clearing flags on a removed
        // fragment.
        if (fragment == currentPrimaryItem) {
            currentPrimaryItem = null;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // The flags change only when the current page differs from the last one.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (transaction != null) {
            // Runs the adds and removes at once rather than later. Allowing state loss means no
            // exception is thrown if the host's state was already saved.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page's view is its fragment's root view, which is null until that view is created.
        return ((Fragment) object).getView() == view;
    }
}
