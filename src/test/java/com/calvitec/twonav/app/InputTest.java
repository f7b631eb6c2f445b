/*
 * Robolectric tests that drive the activity's input and UI callbacks: hardware keys, the floating
 * edit box and soft keyboard, layout resizing above the keyboard, the busy indicator, the error
 * dialog and shutdown. Callbacks that touch views post their work to the main thread, so each one
 * is followed by Launched.idle() before the views are checked. Engine traffic is read after
 * ShadowLog.clear(), so start-up lines are not counted.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	@After
	public void end() {
		Launched.stop();
	}

	@Test
	public void backAndPowerKeysReachTheEngineAsKeyPresses() throws Exception {
		TwoNavActivity activity = Launched.start();
		ShadowLog.clear();
		// Back and power each send a pair of messages, 256 then 257, with code 27 for back and 95
		// for power. Back is consumed rather than finishing the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER)));
		assertEquals(Arrays.asList("PostMessage 256 27 0", "PostMessage 257 27 0", "PostMessage 256 95 0", "PostMessage 257 95 0"), Launched.engineMessages());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theFloatingEditBoxSendsTypingAndEnterToTheEngine() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		ShadowLog.clear();
		jni.JNI_ShowFloatingEditTextCallBack("hello", 5, 0, 10, 30, 110, 80, 2);
		Launched.idle();
		assertEquals(View.VISIBLE, activity.hiddenEditText.getVisibility());
		assertEquals("hello", activity.hiddenEditText.getText().toString());
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) activity.hiddenEditText.getLayoutParams();
		assertEquals(5, place.leftMargin);
		// The box would start 30 below the top, under 64: its height is cut so that it starts at 64.
		assertEquals(16, place.bottomMargin);
		// Showing the box also requests the soft keyboard.
		assertTrue(activity.keyboardRequested);

		// Each change reports the whole text. Showing sends "hello" and the "!" sends "hello!".
		// The newline sends the text again, is stripped, and becomes a 256/257 pair with code 13.
		activity.hiddenEditText.append("!");
		activity.hiddenEditText.append("\n");
		assertEquals("hello!", activity.hiddenEditText.getText().toString());
		assertEquals(Arrays.asList("PostMessageString 1029 compeEngine_modifyTextBoxValue hello",
				"PostMessageString 1029 compeEngine_modifyTextBoxValue hello!",
				"PostMessageString 1029 compeEngine_modifyTextBoxValue hello!",
				"PostMessage 256 13 0", "PostMessage 257 13 0"), Launched.engineMessages());
		// Enter inside the text: only the newline goes, and the caret stays where it was typed.
		activity.hiddenEditText.setText("Sol");
		ShadowLog.clear();
		// Inserting at index 1 gives "S\nol"; the box strips the newline back out.
		activity.hiddenEditText.getText().insert(1, "\n");
		assertEquals("Sol", activity.hiddenEditText.getText().toString());
		assertEquals(1, activity.hiddenEditText.getSelectionStart());
		assertEquals(Arrays.asList("PostMessageString 1029 compeEngine_modifyTextBoxValue Sol",
				"PostMessage 256 13 0", "PostMessage 257 13 0"), Launched.engineMessages());

		jni.JNI_HideFloatingEditTextCallBack();
		Launched.idle();
		assertEquals(View.GONE, activity.hiddenEditText.getVisibility());
		// Hiding the box also drops the keyboard request.
		assertFalse(activity.keyboardRequested);
	}

	@Test
	public void theVirtualKeyboardShowsOnceAndHides() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		ShadowLog.clear();
		// The second show sends nothing more: only one "1026 1" appears, followed by "1026 0" on
		// hide.
		jni.JNI_ShowVirtualKeyboardCallBack();
		jni.JNI_ShowVirtualKeyboardCallBack();
		Launched.idle();
		assertTrue(activity.keyboardRequested);
		jni.JNI_HideVirtualKeyboardCallBack();
		Launched.idle();
		assertFalse(activity.keyboardRequested);
		assertEquals(Arrays.asList("PostMessage 1026 1 0", "PostMessage 1026 0 0"), Launched.engineMessages());
	}

	@Test
	public void theLayoutShrinksAboveTheKeyboardAndGrowsBack() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		// The first child of the content frame is the layout whose height is changed.
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		int fullHeight = content.getRootView().getHeight();
		jni.JNI_ShowFloatingEditTextCallBack("", 0, 0, 0, 100, 200, 150, 0);
		Launched.idle();
		// The keyboard takes more than a quarter of the window: only what it leaves visible is used.
		display.setHeight(fullHeight - 170);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(fullHeight - 170, content.getLayoutParams().height);
		jni.JNI_HideFloatingEditTextCallBack();
		Launched.idle();
		// Once the box is hidden and the height restored, the layout goes back to MATCH_PARENT.
		display.setHeight(fullHeight);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getLayoutParams().height);
	}

	@Test
	public void theSandClockShowsGraysAndHides() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		// The first flag shows or hides, and the second grays: graying applies the activity's
		// shared grayFilter instance, and hiding leaves the view INVISIBLE, not GONE, with its
		// animation stopped.
		jni.JNI_ShowHideSandClock(true, false);
		Launched.idle();
		assertEquals(View.VISIBLE, activity.sandClockView.getVisibility());
		assertTrue(activity.sandClockAnimation.isRunning());
		assertNull(activity.sandClockView.getColorFilter());
		jni.JNI_ShowHideSandClock(true, true);
		Launched.idle();
		assertSame(activity.grayFilter, activity.sandClockView.getColorFilter());
		jni.JNI_ShowHideSandClock(false, false);
		Launched.idle();
		assertEquals(View.INVISIBLE, activity.sandClockView.getVisibility());
		assertFalse(activity.sandClockAnimation.isRunning());
	}

	@Test
	public void theErrorDialogShowsAndCancelClearsIt() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		assertTrue(jni.JNI_ShowModalErrorMessageCallBack("Map", "The map could not be opened"));
		Launched.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Map", shadowOf(dialog).getTitle().toString());
		assertEquals("The map could not be opened", shadowOf(dialog).getMessage().toString());
		dialog.cancel();
		Launched.idle();
		// Cancelling clears both the dialog and its stored message in the JNI object, and the
		// activity keeps running.
		assertNull(jni.dialog);
		assertNull(jni.dialogMessage);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cancellingThePendingErrorInMode1FinishesTheApp() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		// With mode 1 and pendingFlag set, cancelling the error dialog finishes the activity
		// instead.
		activity.mode = 1;
		jni.pendingFlag = true;
		jni.JNI_ShowModalErrorMessageCallBack("Licence", "Not valid");
		Launched.idle();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Launched.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shutdownFinishesStopsTheTimerAndRefusesLaterCalls() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		// Shutdown finishes the activity and drops the timer without any idling, and from then on
		// the repaint and GPS calls return false.
		jni.JNI_ShutdownCallBack();
		assertTrue(activity.isFinishing());
		assertNull(activity.timer);
		assertFalse(jni.JNI_RepaintCallBack());
		assertFalse(jni.JNI_GPSConnectionCallBack(true));
	}
}
