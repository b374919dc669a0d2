package com.garlatec.app;

import android.os.Looper;

import com.garlatec.app.api.SubjectItem;
import com.garlatec.app.api.UrlUtil;
import com.garlatec.app.api.UserItem;
import com.garlatec.app.utils.MyPreference;
import com.garlatec.stubs.StubServer;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server replacement (stubs/), started once for the whole test run: UrlUtil reads the
 * garlatec.server property when it is first loaded, so its address can't change between tests.
 */
public final class StubSupport {
	private static StubServer server;
	private static int port;

	private StubSupport() {
	}

	/** Starts the server once, points the app at it and gives it back with its seed data reloaded. */
	public static synchronized StubServer server() {
		try {
			if (server == null) {
				server = StubServer.start(port);
				port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
				System.setProperty("garlatec.server", server.baseUrl());
			}
			server.reset();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return server;
	}

	/** Stops the server, so the app can't reach it, until the next server() starts it again on the same port. */
	public static synchronized void stop() {
		server.stop();
		server = null;
	}

	/** The body of a GET answer. */
	public static String read(String url) throws IOException {
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Logs in at the server and stores the user with its subscriptions, as LoginFragment does. */
	public static void storeUser(String email, String password) throws Exception {
		JSONObject data = new JSONObject(read(UrlUtil.API + "login?email=" + email + "&password=" + password))
				.getJSONObject("DATA");
		UserItem user = new UserItem(data.getJSONObject("USER"));
		user.setSubscribes(data.getJSONArray("SUBSCRIBE"));
		new MyPreference(RuntimeEnvironment.getApplication()).setUser(user);
	}

	/** Adds a subject that the seed data lacks to the catalogue that the app holds. */
	public static void addSubject(int id, int parent, String name) throws Exception {
		((MyApplication) RuntimeEnvironment.getApplication()).subjectItems.add(new SubjectItem(new JSONObject()
				.put("skuid", id).put("skuname", name).put("skudesc", "").put("skupattern", "").put("skuimage", "")
				.put("skuparent", parent).put("skugroup", "CA").put("skuprice", "1000")));
	}

	/** Holds the background part of each AsyncTask started from now on, so that a screen can be left while it loads. */
	public static PausedExecutorService holdLoads() {
		PausedExecutorService loads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loads);
		return loads;
	}

	/** Runs the loads that holdLoads held and their ends on the main looper; later loads run at once again. */
	public static void runHeldLoads(PausedExecutorService loads) {
		ShadowPausedAsyncTask.overrideExecutor(null);
		loads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, so that AsyncTasks can finish. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
