/*
 * Pages through image URLs, creating one SlideFragment per URL and using the URL itself as the
 * page title, with the page count following the list size.
 */
package com.garlatec.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garlatec.app.fragment.SlideFragment;

import java.util.ArrayList;

public class SliderAdapter extends FragmentPagerAdapter {

    private ArrayList<String> imageUrls;

    public SliderAdapter(FragmentManager fm, ArrayList<String> imageUrls) {
        super(fm);
        this.imageUrls = imageUrls;
    }

    @Override
    public Fragment getItem(int position) {
        return SlideFragment.newInstance(imageUrls.get(position));
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return imageUrls.get(position);
    }

    /**
     * Only counts from 1 to 10 trigger a refresh; the value is not stored, so the pager still
     * reads the list size.
     */
    public void setCount(int count) {
        if (count > 0 && count <= 10) {
            notifyDataSetChanged();
        }
    }
}
