/*
 * Supplies the pages of the album pager. Position 0 creates a LocationPhotoFragment, and every
 * other position creates a LocationVideoFragment given the add-music flag. The page count is the
 * length of the passed string array, so more than two entries would produce repeated video pages.
 */
package com.daldanex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.daldanex.fragment.LocationPhotoFragment;
import com.daldanex.fragment.LocationVideoFragment;

public class AlbumPagerAdapter extends FragmentPagerAdapter {
    private String[] mFragments;
    /**
     * The default of true is always overwritten by the constructor argument.
     */
    boolean isOpenAddMusic = true;

    public AlbumPagerAdapter(FragmentManager fm, String[] fragments, boolean isOpen) {
        super(fm);
        this.mFragments = fragments;
        this.isOpenAddMusic = isOpen;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = LocationPhotoFragment.newInstance();
                break;
            default:
                fragment = LocationVideoFragment.newInstance(isOpenAddMusic);
                break;
        }
        return fragment;

    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
