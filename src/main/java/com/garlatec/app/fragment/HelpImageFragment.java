/*
 * Shows one drawable resource in a full-screen ImageView scaled to fit, and dismisses the dialog
 * when the image is tapped; the id comes through the one-argument constructor.
 */
package com.garlatec.app.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows a help image over the whole screen; a tap closes it.
 */
public class HelpImageFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Resource id of the image; 0 means none was given, as after the no-argument constructor, and
	 * then the view stays empty.
	 */
	private int drawable;

	public HelpImageFragment() {
	}

	public HelpImageFragment(int drawable) {
		this.drawable = drawable;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (drawable != 0)
			imageView.setImageResource(drawable);
		imageView.setOnClickListener(this);
		return imageView;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
