/*
 * Shows a ViewPager whose SliderAdapter pages through the image strings held by the application
 * object. onCreateView builds the adapter on a fresh copy of that list and on the child fragment
 * manager, so the pages are nested inside this fragment.
 */
package com.garlatec.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlatec.app.MyApplication;
import com.garlatec.app.R;
import com.garlatec.app.adapter.SliderAdapter;

import java.util.ArrayList;

public class SliderFragment extends Fragment {
    private SliderAdapter sliderAdapter;
    private ViewPager pager;
    private ArrayList<String> imageItems;

    public static Fragment newInstance(ArrayList<String> images){
        return new SliderFragment(images);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_slider, container, false);
        MyApplication myApplication = (MyApplication)getActivity().getApplication();
        // The child fragment manager ties the page fragments to this fragment's lifecycle; the new
        // ArrayList gives the adapter its own copy of the images.
        sliderAdapter = new SliderAdapter(getChildFragmentManager()
                ,new ArrayList<String>(myApplication.getImages()));
        pager = (ViewPager)rootView.findViewById(R.id.pager);
        pager.setAdapter(sliderAdapter);
        return rootView;
    }

    private SliderFragment(ArrayList<String> imageItems){
        this.imageItems = imageItems;
    }

    /**
     * Public no-argument constructor, which the system uses when it creates the fragment anew.
     */
    public SliderFragment(){

    }
}
