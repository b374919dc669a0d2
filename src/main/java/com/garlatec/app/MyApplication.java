/*
 * Holds the state shared between screens: the exam catalogue, which SplashActivity's load task
 * assigns to the public lists, and downloaded CMS lists kept behind setters. It also sets up the
 * shared image loader before any screen runs.
 */
package com.garlatec.app;

import android.app.Application;

import com.garlatec.app.api.AboutItem;
import com.garlatec.app.api.ChapterItem;
import com.garlatec.app.api.CourseItem;
import com.garlatec.app.api.PaperItem;
import com.garlatec.app.api.SubjectItem;
import com.garlatec.app.api.TeamItem;
import com.garlatec.app.api.TestItem;
import com.garlatec.app.api.TestimonialItem;
import com.garlatec.app.api.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class MyApplication extends Application {
	/* the catalogue, loaded from get_exam_data */
	public ArrayList<CourseItem> courseItems;
	public ArrayList<SubjectItem> subjectItems;
	public ArrayList<ChapterItem> chapterItems;
	public ArrayList<PaperItem> paperItems;
	public ArrayList<TestItem> testItems;

	/* cms content, kept once downloaded */
	private ArrayList<AboutItem> aboutItems;
	private ArrayList<TeamItem> teamItems;
	private ArrayList<TestimonialItem> testimonialItems;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any adapter calls ImageLoader.getInstance().displayImage, as TeamAdapter
		// does. Application.onCreate runs before any activity is created.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Returns one image URL per course, in catalogue order, built from IMAGE_PREFIX and the
	 * course's sku image. The list is empty while the catalogue is not loaded.
	 */
	public ArrayList<String> getImages() {
		ArrayList<String> images = new ArrayList<String>();
		if (courseItems != null) {
			for (CourseItem item : courseItems) {
				images.add(UrlUtil.IMAGE_PREFIX + item.getSkuImage());
			}
		}
		return images;
	}

	public ArrayList<AboutItem> getAboutItems() {
		return aboutItems;
	}

	public void setAboutItems(ArrayList<AboutItem> aboutItems) {
		this.aboutItems = aboutItems;
	}

	public ArrayList<TeamItem> getTeamItems() {
		return teamItems;
	}

	public void setTeamItems(ArrayList<TeamItem> teamItems) {
		this.teamItems = teamItems;
	}

	public ArrayList<TestimonialItem> getTestimonialItems() {
		return testimonialItems;
	}

	public void setTestimonialItems(ArrayList<TestimonialItem> testimonialItems) {
		this.testimonialItems = testimonialItems;
	}
}
