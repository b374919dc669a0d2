/*
 * Robolectric tests of the app's data layer with no screen: a UserItem with subscriptions kept
 * through MyPreference and cleared again, the expiry rule of DateValidationUtil around today, and
 * course tags parsed from a PHP-serialised skutag value.
 */
package com.garlatec.app.api;

import android.content.Context;

import com.garlatec.app.utils.DateValidationUtil;
import com.garlatec.app.utils.MyPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	@Test
	public void storedUserWithSubscriptionsSurvivesRoundTripAndClear() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MyPreference preference = new MyPreference(context);
		assertNull(preference.getUser());

		UserItem user = new UserItem(new JSONObject("{\"id\":7,\"name\":\"Asha\",\"email\":\"a@b.c\",\"password\":\"p\"}"));
		// The subject list ends in a comma, yet getSubjectIds yields exactly two ids, so the empty
		// tail isn't kept.
		user.setSubscribes(new JSONArray("[{\"id\":3,\"course\":1,\"subject\":\"11,12,\",\"amount\":\"900\","
				+ "\"regdate\":\"2024-01-01\",\"expdate\":\"2099-01-01\"}]"));
		user.setName("Asha Rao");
		preference.setUser(user);

		// A separate MyPreference instance reads the user back, including the name that was set
		// after construction.
		UserItem stored = new MyPreference(context).getUser();
		assertEquals(7, stored.getId());
		assertEquals("Asha Rao", stored.getName());
		SubscribeItem subscription = stored.getSubscribeItems().get(0);
		assertEquals(1, subscription.getCourseId());
		assertArrayEquals(new String[] {"11", "12"}, subscription.getSubjectIds());
		assertEquals("2099-01-01", subscription.getExpireDate());

		preference.clear();
		assertNull(new MyPreference(context).getUser());
	}

	@Test
	public void subscriptionExpiresAfterItsLastDay() {
		// Dates are formatted with the util's own pattern, so isExpired parses them as it parses
		// stored ones.
		SimpleDateFormat format = new SimpleDateFormat(DateValidationUtil.DATE_FORMAT, Locale.US);
		Calendar day = Calendar.getInstance();
		// Today is still valid, yesterday (today minus one) is expired, and tomorrow (minus one,
		// then plus two) is valid.
		assertFalse(DateValidationUtil.isExpired(format.format(day.getTime())));
		day.add(Calendar.DATE, -1);
		assertTrue(DateValidationUtil.isExpired(format.format(day.getTime())));
		day.add(Calendar.DATE, 2);
		assertFalse(DateValidationUtil.isExpired(format.format(day.getTime())));
	}

	@Test
	public void courseTagsComeFromThePhpSerialisedSkutag() throws Exception {
		CourseItem course = new CourseItem(new JSONObject("{\"skuid\":1,\"skuname\":\"CA\",\"skudesc\":\"\","
				+ "\"skupattern\":\"\",\"skuimage\":\"\",\"skuparent\":0,\"skugroup\":\"\",\"skuprice\":\"10\","
				+ "\"skutag\":\"a:2:{i:0;s:5:\\\"Audit\\\";i:1;s:3:\\\"Tax\\\";}\"}"));
		assertEquals(2, course.getTags().size());
		assertEquals("Audit", course.getTags().get(0).toString());
		assertEquals("Tax", course.getTags().get(1).toString());
	}
}
