/*
 * Runs SplashActivity against the stub server and prints what a user would reach. If the splash
 * shows an alert dialog instead of starting an activity, it prints that dialog's title and
 * message; otherwise it prints the visible texts of the MainActivity built from the splash's
 * intent. It asserts nothing, so it fails only on an exception or a time-out.
 */
package com.garlatec.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (not a test; see README): the server replacement, then SplashActivity under
 * Robolectric, and prints the texts of the screen it reaches.
 * mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		System.out.println("server replacement: " + StubSupport.server().baseUrl());
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// Stops at whichever comes first: the splash starting the next activity, or the dialog it
		// shows when the server can't be reached.
		StubSupport.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		if (next[0] == null) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("SplashActivity: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			return;
		}
		Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("MainActivity:");
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Hidden views and everything under them are skipped, so GONE blocks print nothing.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Buttons and edit fields are TextViews too; an empty field prints its hint instead.
			CharSequence s = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (s != null && s.length() > 0) {
				System.out.println("  " + s);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
