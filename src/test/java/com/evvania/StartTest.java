package com.evvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashShowsForTwoSecondsThenTheSearchPanel() {
		EvvaNia activity = Robolectric.buildActivity(EvvaNia.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(activity.findViewById(R.id.searchpanel));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.searchpanel).getVisibility());
		for (int id : new int[] { R.id.resultpanel, R.id.aboutpanel, R.id.settingspanel, R.id.privacypanel,
				R.id.termspanel, R.id.foods, R.id.searchnew, R.id.progress }) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		assertEquals(activity.getString(R.string.privacy),
				shadowOf((WebView) activity.findViewById(R.id.privacytext)).getLastLoadData().data);
		assertEquals(activity.getString(R.string.terms),
				shadowOf((WebView) activity.findViewById(R.id.termstext)).getLastLoadData().data);
	}
}
