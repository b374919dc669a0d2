/*
 * Parses one course record from a JSON object into fields. The constructor throws JSONException if
 * any required key is missing or has the wrong type. The skutag value arrives as a PHP-serialized
 * string and is unserialized into a MixedArray. The subjects list starts empty and is filled
 * afterwards by callers through setSubjects.
 */
package com.garlatec.app.api;

import de.ailis.pherialize.MixedArray;
import de.ailis.pherialize.Pherialize;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseItem {
	private int skuId;
	private String skuName;
	private String skuDesc;
	private String skuPattern;
	private String skuImage;
	private int parentId;
	private String skuGroup;
	private String skuPrice;
	/**
	 * Starts as an empty list, so getSubjects returns an empty list rather than null until
	 * setSubjects is called.
	 */
	private ArrayList<CourseItem> subjects = new ArrayList<CourseItem>();
	
	private MixedArray tags;
	
	public CourseItem(JSONObject object) throws JSONException{
		skuId = object.getInt("skuid");
		skuName = object.getString("skuname");
		skuDesc = object.getString("skudesc");
		skuPattern = object.getString("skupattern");
		skuImage = object.getString("skuimage");
		// The parent id comes from the skuparent key and must be an integer value.
		parentId = object.getInt("skuparent");
		skuGroup = object.getString("skugroup");
		skuPrice = object.getString("skuprice");
		
		// The skutag string must be in PHP serialize format; unserialize parses it and toArray
		// turns the result into a MixedArray.
		tags = Pherialize.unserialize(object.getString("skutag")).toArray();
	}
	
	public int getSkuId() {
		return skuId;
	}
	
	public String getSkuName() {
		return skuName;
	}
	
	public String getSkuDesc() {
		return skuDesc;
	}
	
	public String getSkuPattern() {
		return skuPattern;
	}
	
	public String getSkuImage() {
		return skuImage;
	}
	
	public int getParentId() {
		return parentId;
	}
	
	public String getSkuGroup() {
		return skuGroup;
	}
	
	public String getSkuPrice() {
		return skuPrice;
	}
	
	public ArrayList<CourseItem> getSubjects() {
		return subjects;
	}
	
	public void setSubjects(ArrayList<CourseItem> subjects) {
		this.subjects = subjects;
	}
	
	public MixedArray getTags() {
		return tags;
	}
	
	public void setTags(MixedArray tags) {
		this.tags = tags;
	}
}
