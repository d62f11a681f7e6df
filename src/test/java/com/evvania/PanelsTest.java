package com.evvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest extends AppTest {

	@Before
	public void startActivity() {
		start();
	}

	@Test
	public void aboutSendsFeedbackAndRatesTheApp() {
		tap(R.id.toolabout);
		assertShown(R.id.aboutpanel);
		assertEquals(R.drawable.toolabouton, background(R.id.toolabout));
		assertEquals(R.drawable.toolsearchbg, background(R.id.toolsearch));

		tap(R.id.aboutpanel, "Feedback");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@foodfinder.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		tap(R.id.aboutpanel, "Rate");
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.evvania", rate.getDataString());
	}

	@Test
	public void settingsOpensPrivacyAndTermsAndSearchReturns() {
		tap(R.id.toolsettings);
		assertShown(R.id.settingspanel);
		assertEquals(R.drawable.toolsettingson, background(R.id.toolsettings));

		tap(R.id.toolsettingsprivacy);
		assertShown(R.id.settingspanel, R.id.privacypanel);
		tap(R.id.privacypanel, "Back");
		assertShown(R.id.settingspanel);

		tap(R.id.toolsettingsterms);
		assertShown(R.id.settingspanel, R.id.termspanel);
		tap(R.id.termspanel, "Back");
		assertShown(R.id.settingspanel);

		tap(R.id.toolsettingsterms);
		tap(R.id.toolsearch);
		assertShown();
		assertEquals(R.drawable.toolsearchon, background(R.id.toolsearch));
		assertEquals(R.drawable.toolsettingsbg, background(R.id.toolsettings));

		tap(R.id.toolabout);
		tap(R.id.toolsearch);
		assertShown();
	}

	@Test
	public void backClosesTheTopmostPanelThenEndsTheActivity() {
		tap(R.id.toolsettings);
		tap(R.id.toolsettingsprivacy);
		back();
		assertShown(R.id.settingspanel);
		tap(R.id.toolsettingsterms);
		back();
		assertShown(R.id.settingspanel);
		back();
		assertShown();
		assertEquals(R.drawable.toolsearchon, background(R.id.toolsearch));

		tap(R.id.toolabout);
		back();
		assertShown();
		assertEquals(R.drawable.toolaboutbg, background(R.id.toolabout));

		activity.showResult(activity.new FoodRecord("Apple", 3));
		back();
		assertShown();
		assertFalse(activity.isFinishing());

		back();
		assertTrue(activity.isFinishing());
	}
}
