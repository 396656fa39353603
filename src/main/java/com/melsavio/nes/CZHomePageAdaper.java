/*
 * Drives the home screen's view pager with two pages. Each page's fragment comes from the caller's
 * list, and its title comes from a string resource read through the app context.
 */
package com.melsavio.nes;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.blankj.utilcode.util.Utils;

import java.util.List;

import nostalgia.appnes.R;

public class CZHomePageAdaper extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private static int[] pageTitleResIds = new int[]{R.string.featured, R.string.all_game};

    public CZHomePageAdaper(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the title table, not the fragment list, so the list passed in must
        // hold at least two fragments for getItem to succeed.
        return pageTitleResIds.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Utils.getApp().getString(pageTitleResIds[position]);
    }
}
