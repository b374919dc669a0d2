/*
 * Builds the app's endpoint addresses from one server base, read from the garlatec.server system
 * property or a default when it is unset. API_URL takes an action name as a query value, while API
 * takes it as a path segment. The short constants are the action names appended to them.
 */
package com.garlatec.app.api;

public class UrlUtil {
	public static final String SERVER = System.getProperty("garlatec.server", "https://www.exams.example");
	
	public static final String API_URL = SERVER + "/mobile/cms.php?action=";
	
	public static final String API = SERVER + "/api/index.php/action/";
	
	public static final String IMAGE_PREFIX = SERVER + "/admin/images/";
	
	public static final String TESTIMONIAL = "testimonial";
	public static final String SKUITEM = "skuitem";
	public static final String ABOUT = "about";
	public static final String REFUND = "refund";
	public static final String PAYMENT = "payment";
	public static final String SHIPPING = "shipping";
	public static final String TEAM = "team";
	
	public static final String PAYMENT_SUCCESS = "";
	public static final String PAYMENT_REJECT = "";
	public static final String PAYMENT_CANCLE = "";
	
}
