package com.evvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void splashShowsForTwoSecondsThenTheSearchPanel() {
		activity = Robolectric.buildActivity(EvvaNia.class).setup().get();
		idle(1900);
		assertNull(activity.findViewById(R.id.searchpanel));
		idle(100);

		assertShown();
		for (int id : new int[] { R.id.foods, R.id.searchnew, R.id.progress }) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		assertEquals(activity.getString(R.string.privacy),
				shadowOf((WebView) activity.findViewById(R.id.privacytext)).getLastLoadData().data);
		assertEquals(activity.getString(R.string.terms),
				shadowOf((WebView) activity.findViewById(R.id.termstext)).getLastLoadData().data);
	}

	@Test
	public void backDuringTheSplashEndsTheActivity() {
		activity = Robolectric.buildActivity(EvvaNia.class).setup().get();
		back();
		assertTrue(activity.isFinishing());
	}
}
