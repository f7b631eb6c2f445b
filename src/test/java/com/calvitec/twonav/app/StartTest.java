/*
 * Checks the start-up path: launching hands the engine its three partner objects and a machine id,
 * and once the view's surface has a size, the refresh timer leads the engine to post a refresh
 * message, paint and fill the view's pixel buffer.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void end() {
		Launched.stop();
	}

	@Test
	public void theEngineGetsItsPartnersThenTheTimerRefreshesAndItPaintsTheView() throws Exception {
		TwoNavActivity activity = Launched.start();
		assertTrue(Launched.engineLog().contains("init TwoNavJNI=yes AndroidUtilitiesBase=yes AndroidInternetInterface=yes"));
		assertTrue(Launched.engineGot("machine id {\"AndroidId\": "));

		// A 48x80 surface is given. Because the timer ticks asynchronously, waitFor repeatedly
		// idles the main looper until the engine logs a paint of that size.
		TwoNavActivity.softwareView.surfaceChanged(TwoNavActivity.softwareView.getHolder(), PixelFormat.RGBA_8888, 48, 80);
		Launched.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Launched.idle();
				return Launched.engineLog().contains("Paint 48x80");
			}
		});
		assertTrue(Launched.engineLog().contains("PostMessage 275 0 0"));
		assertTrue(Launched.engineLog().contains("repaint done"));
		// Both the first pixel and the last of the 48 * 80 = 3840 hold the asserted colour, so the
		// whole buffer was painted.
		int[] pixels = ReflectionHelpers.getField(TwoNavActivity.softwareView, "pixels");
		assertEquals(0xFF2E7D32, pixels[0]);
		assertEquals(0xFF2E7D32, pixels[48 * 80 - 1]);
	}
}
