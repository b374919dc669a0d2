/*
 * Parses one subject record from a JSON object. It reads the same sku keys as CourseItem but no
 * tags, and throws JSONException when a key is missing or has the wrong type. Nested subjects
 * start as an empty list and are replaced through setSubjects.
 */
package com.garlatec.app.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectItem {
	private int skuId;
	private String skuName;
	private String skuDesc;
	private String skuPattern;
	private String skuImage;
	private int parentId;
	private String skuGroup;
	private String skuPrice;
	/**
	 * Starts empty so getSubjects returns a list rather than null until a caller supplies one.
	 */
	private ArrayList<SubjectItem> subjects = new ArrayList<SubjectItem>();
	
	public SubjectItem(JSONObject object) throws JSONException{
		skuId = object.getInt("skuid");
		skuName = object.getString("skuname");
		skuDesc = object.getString("skudesc");
		skuPattern = object.getString("skupattern");
		skuImage = object.getString("skuimage");
		parentId = object.getInt("skuparent");
		skuGroup = object.getString("skugroup");
		skuPrice = object.getString("skuprice");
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
	
	public ArrayList<SubjectItem> getSubjects() {
		return subjects;
	}
	
	public void setSubjects(ArrayList<SubjectItem> subjects) {
		this.subjects = subjects;
	}

	@Override
	public String toString() {
		return skuName;
	}
	
	
}
