/*
 * Shows one slider image, loaded asynchronously by Universal Image Loader from the address given
 * to newInstance and cropped to fill the view. The address travels in the arguments bundle, so it
 * survives the system recreating the fragment.
 */
package com.garlatec.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the slider: the image at the given address.
 */
public class SlideFragment extends Fragment {
    /**
     * Key of the image address in the arguments bundle.
     */
    private static final String URL = "url";

    public static SlideFragment newInstance(String url) {
        SlideFragment fragment = new SlideFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(getArguments().getString(URL), imageView);
        return imageView;
    }
}
