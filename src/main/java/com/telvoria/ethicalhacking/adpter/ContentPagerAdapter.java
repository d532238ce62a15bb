/*
 * Supplies the tab pager with one ContentFragment per page, built from the page index, and takes
 * titles from a fixed two-entry array. The page count comes from the constructor, so it has to
 * stay at two or below for getPageTitle to index inside the titles.
 */
package com.telvoria.ethicalhacking.adpter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telvoria.ethicalhacking.dto.ContentDto;
import com.telvoria.ethicalhacking.fragment.ContentFragment;

import java.util.ArrayList;

public class ContentPagerAdapter extends FragmentStatePagerAdapter {
        private int mNumOfTabs;
    private ArrayList<ContentDto> list;
    private String selectedImagePath;

    private String[] tabTitles = {"Tutorial", "Free Books"};

    public ContentPagerAdapter(FragmentManager supportFragmentManager, int tabCount, Context context) {
        super(supportFragmentManager);
        mNumOfTabs = tabCount;
    }

    @Override
    public Fragment getItem(int i) {

        switch (i) {
            case 0:
                return ContentFragment.newInstance(i);
            case 1:
                return ContentFragment.newInstance(i);
        }

        // Reached only for an index above 1, which getCount keeps out while the tab count is at
        // most two.
        return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
