/*
 * Groups JSON key constants; Course holds the keys for a course's name, price and description.
 */
package com.garlatec.app.api;

public class JsonKeys{
	
	
	public static class Course{
		public static final String COURSE_NAME = "skuname";
		public static final String COURSE_PRICE = "price";
		public static final String COURSE_DESCRIPTION = "description";
	}
}
