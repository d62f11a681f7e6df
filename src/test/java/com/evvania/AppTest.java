package com.evvania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts EvvaNia as Robolectric hosts it and taps its views the way a user does.
 */
abstract class AppTest {

	static final int[] PANELS = { R.id.resultpanel, R.id.aboutpanel, R.id.settingspanel, R.id.privacypanel,
			R.id.termspanel };

	ActivityController<EvvaNia> controller;
	EvvaNia activity;

	/** Builds and sets up the activity, then waits out the splash. */
	void start() {
		controller = Robolectric.buildActivity(EvvaNia.class).setup();
		activity = controller.get();
		idle(2000);
	}

	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps a view and lets a panel that it moves finish sliding. */
	void tap(View view) {
		view.performClick();
		idle(600);
	}

	void tap(int id) {
		tap(activity.findViewById(id));
	}

	/** Taps the button in a panel that reads text. */
	void tap(int panel, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.findViewById(panel).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		tap(found.get(0));
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(600);
	}

	/** The search panel and exactly these of the panels over it are on. */
	void assertShown(Integer... shown) {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.searchpanel).getVisibility());
		for (int panel : PANELS) {
			boolean on = Arrays.asList(shown).contains(panel);
			assertEquals(activity.getResources().getResourceEntryName(panel), on ? View.VISIBLE : View.GONE,
					activity.findViewById(panel).getVisibility());
		}
	}

	/** The drawable resource that a view's background was made from. */
	int background(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
