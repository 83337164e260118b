/*
 * Checks that DigiBooksApplication.getInstance returns the Robolectric application with both
 * static clients set. It also checks that saveSettings stores the user, background colour and
 * slide mode, so that loadSettings restores them after they are overwritten in memory.
 */
package com.tallelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void theApplicationStartsWithItsJerseyClients() {
		assertSame(RuntimeEnvironment.getApplication(), DigiBooksApplication.getInstance());
		assertTrue(DigiBooksApplication.client != null && DigiBooksApplication.cloudClient != null);
	}

	@Test
	public void savedSettingsComeBackOnLoad() {
		Context context = RuntimeEnvironment.getApplication();
		Settings.user = "reader";
		Settings.selectedBckgColor = 0xff112233;
		Settings.slideMode = true;
		Settings.saveSettings(context);
		// Overwritten so that each assert can pass only if loadSettings reads the stored values.
		Settings.user = "";
		Settings.selectedBckgColor = 1;
		Settings.slideMode = false;

		Settings.loadSettings(context);

		assertEquals("reader", Settings.user);
		assertEquals(0xff112233, Settings.selectedBckgColor);
		assertTrue(Settings.slideMode);
	}
}
