package com.calvitec.twonav.app;

import android.graphics.PixelFormat;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: launches TwoNavActivity with the engine
 * stand-in, gives it a 480x800 surface and a touch, lets the refresh timer run a few ticks, and
 * prints what reached the engine. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoNavHost {
	@Test
	public void run() throws Exception {
		Launched.start();
		TwoNavActivity.softwareView.surfaceChanged(TwoNavActivity.softwareView.getHolder(), PixelFormat.RGBA_8888, 480, 800);
		TwoNavActivity.softwareView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
		for (int tick = 0; tick < 5; tick++) {
			Thread.sleep(TwoNavActivity.REFRESH_PERIOD_MS);
			Launched.idle();
		}
		Launched.stop();
		for (String line : Launched.engineLog())
			System.out.println("engine: " + line);
	}
}
