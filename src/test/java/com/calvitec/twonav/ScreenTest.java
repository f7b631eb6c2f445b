/*
 * Checks how the engine's surface views pass input and display changes to the engine, and how the
 * GL view picks its EGL config. The software view turns one-, two- and three-finger touches into
 * PostMessage lines, following each pointer by id as others lift. Surface resizes and a rotation
 * become their own messages without recreating the activity or its view. With openGl set in the
 * activity's static settings, the GL view is laid out instead, and it keeps the screen on.
 * ConfigsEgl serves fixed config sizes, so chooseConfig runs without native EGL.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;

import com.calvitec.twonav.app.Launched;
import com.calvitec.twonav.app.TwoNavActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	@After
	public void end() {
		// The settings object is static and outlives each activity, so openGl is cleared after
		// every test to keep the next one in software mode.
		TwoNavActivity.settings.openGl = false;
		Launched.stop();
	}

	/** A touch event with one pointer per {id, x, y}. */
	static MotionEvent touch(int action, int[]... pointers) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers.length];
		for (int i = 0; i < pointers.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = pointers[i][0];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[i][1];
			coords[i].y = pointers[i][2];
		}
		// The full form of MotionEvent.obtain lets each pointer keep the id given here, while its
		// index in the event is its place in the array. Down and event time are both 0, x and y
		// precision are 1, and the meta state, buttons, device, edge flags, source and flags are
		// all 0.
		return MotionEvent.obtain(0, 0, action, pointers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static int pointerAction(int action, int index) {
		// Packs the pointer index into the action as the platform does. With the shift of 8,
		// ACTION_POINTER_DOWN (5) for index 1 becomes 5 | 1 << 8 = 261.
		return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	@Test
	public void oneAndTwoFingerTouchesReachTheEngine() throws Exception {
		Launched.start();
		EngineSurfaceView view = TwoNavActivity.softwareView;
		// The log is cleared so that engineMessages holds only what these touches produce.
		ShadowLog.clear();
		assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[]{0, 10, 20})));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[]{0, 11, 21}));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, new int[]{0, 12, 22}));
		// One finger posts a separate code for each of down, move and up, always with that
		// pointer's coordinates.
		assertEquals(Arrays.asList("PostMessage 513 10 20", "PostMessage 512 11 21", "PostMessage 514 12 22"), Launched.engineMessages());

		// A pinch whose first finger lifts first: the second finger's last up names its own place.
		ShadowLog.clear();
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[]{0, 10, 20}));
		view.onTouchEvent(touch(pointerAction(MotionEvent.ACTION_POINTER_DOWN, 1), new int[]{0, 10, 20}, new int[]{1, 100, 200}));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new int[]{0, 12, 22}, new int[]{1, 90, 190}));
		view.onTouchEvent(touch(pointerAction(MotionEvent.ACTION_POINTER_UP, 0), new int[]{0, 12, 22}, new int[]{1, 90, 190}));
		assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_UP, new int[]{1, 80, 180})));
		// Trace: the second finger's down, move and up post codes of their own, apart from the
		// first finger's. The move posts both fingers in turn. When the first finger lifts at
		// index 0, it posts its up at 12,22. The closing ACTION_UP, whose only pointer has id 1,
		// is then reported as the second finger's up at 80,180.
		assertEquals(Arrays.asList("PostMessage 513 10 20", "PostMessage 37380 100 200", "PostMessage 512 12 22",
				"PostMessage 37382 90 190", "PostMessage 514 12 22", "PostMessage 37381 80 180"), Launched.engineMessages());

		// Three fingers, the middle one lifts: the third (id 2) is then the second pointer of the event.
		ShadowLog.clear();
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[]{0, 10, 20}));
		view.onTouchEvent(touch(pointerAction(MotionEvent.ACTION_POINTER_DOWN, 1), new int[]{0, 10, 20}, new int[]{1, 100, 200}));
		view.onTouchEvent(touch(pointerAction(MotionEvent.ACTION_POINTER_DOWN, 2), new int[]{0, 10, 20}, new int[]{1, 100, 200}, new int[]{2, 50, 60}));
		view.onTouchEvent(touch(pointerAction(MotionEvent.ACTION_POINTER_UP, 1), new int[]{0, 10, 20}, new int[]{1, 100, 200}, new int[]{2, 50, 60}));
		view.onTouchEvent(touch(pointerAction(MotionEvent.ACTION_POINTER_UP, 1), new int[]{0, 10, 20}, new int[]{2, 55, 65}));
		// Trace: the third finger, id 2, posts the first finger's down code at 50,60. Lifting id 1
		// posts the second finger's up at 100,200. After that, index 1 holds id 2, and its lift
		// posts the first finger's up code at 55,65. The code therefore follows the pointer id,
		// not the index in the event.
		assertEquals(Arrays.asList("PostMessage 513 10 20", "PostMessage 37380 100 200", "PostMessage 513 50 60",
				"PostMessage 37381 100 200", "PostMessage 514 55 65"), Launched.engineMessages());
	}

	@Test
	public void surfaceResizeAndRotationReachTheEngine() throws Exception {
		TwoNavActivity activity = Launched.start();
		EngineSurfaceView view = TwoNavActivity.softwareView;
		// The first size only sets a baseline, and the log is cleared after it. Only the shrink in
		// height from 800 to 500 is checked: it posts 1026 1 0 and then 1028 0 0.
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 800);
		ShadowLog.clear();
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 480, 500);
		// A shorter surface alone must not mark the keyboard as requested.
		assertEquals(Arrays.asList("PostMessage 1026 1 0", "PostMessage 1028 0 0"), Launched.engineMessages());
		assertFalse(activity.keyboardRequested);

		// A turn of the phone: the activity and its view stay, and the view tells the engine.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		// Both the display rotation and the land qualifier change, so the configuration change
		// carries a rotated display and landscape together.
		RuntimeEnvironment.setQualifiers("+land");
		ShadowLog.clear();
		Launched.controller.configurationChange();
		assertSame(activity, Launched.controller.get());
		assertSame(view, TwoNavActivity.softwareView);
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 800, 480);
		// The rotated surface posts 28 with the rotation in degrees, 90, followed by the same 1028
		// 0 0 that a resize sends.
		assertEquals(Arrays.asList("PostMessage 28 90 0", "PostMessage 1028 0 0"), Launched.engineMessages());
	}

	@Test
	public void openGlModeShowsTheGlViewAndWaitsForItsSurface() throws Exception {
		// Set before start, so the activity lays out the GL view instead of the software one.
		TwoNavActivity.settings.openGl = true;
		TwoNavActivity activity = Launched.start();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The GL view is the first child of the content frame's first child.
		assertSame(TwoNavActivity.openGlView, ((ViewGroup) content.getChildAt(0)).getChildAt(0));
		// No surface yet: the frame is refused and the view, already on screen, stays where it is.
		assertFalse(TwoNavActivity.openGlView.createSurfaceIfChanged());
		assertFalse(TwoNavActivity.openGlView.shouldAttach());
		// Once the surface exists and has a size, the GL view sends the engine the same 1028 0 0
		// as the software view.
		TwoNavActivity.openGlView.surfaceCreated(TwoNavActivity.openGlView.getHolder());
		TwoNavActivity.openGlView.surfaceChanged(TwoNavActivity.openGlView.getHolder(), PixelFormat.RGB_565, 480, 800);
		assertTrue(Launched.engineMessages().contains("PostMessage 1028 0 0"));
		// The view on screen keeps it on.
		Launched.jni(activity).JNI_SetScreenTimeToOffCallBack(0);
		Launched.idle();
		assertTrue(TwoNavActivity.openGlView.getKeepScreenOn());
	}

	/**
	 * An EGL whose configs have the given red, green, blue, alpha, depth and stencil sizes. EGL itself
	 * can't start under Robolectric: its class needs the platform's native EGL.
	 */
	static class ConfigsEgl implements EGL10 {
		/**
		 * Gives the order of the columns in each sizes row: a config's value for ATTRIBUTES[a] is
		 * sizes[i][a].
		 */
		static final int[] ATTRIBUTES = {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE};
		/**
		 * Row i of sizes belongs to configs[i]. The handles themselves carry no data.
		 */
		final int[][] sizes;
		final EGLConfig[] configs;

		ConfigsEgl(int[]... sizes) {
			this.sizes = sizes;
			configs = new EGLConfig[sizes.length];
			// EGLConfig has no members to fill, so an empty subclass gives distinct handles. Since
			// these handles never override equals, indexOf finds each one by identity.
			for (int i = 0; i < sizes.length; i++)
				configs[i] = new EGLConfig() {};
		}

		/**
		 * The spec is ignored and every config is offered, so all filtering is left to the caller.
		 * A call with out null only reports the count, and a call with an array also receives the
		 * handles.
		 */
		public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] out, int size, int[] count) {
			if (out != null)
				System.arraycopy(configs, 0, out, 0, configs.length);
			count[0] = configs.length;
			return true;
		}

		public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
			// An attribute missing from ATTRIBUTES leaves value untouched, yet the call still
			// returns true.
			int index = Arrays.asList(configs).indexOf(config);
			for (int a = 0; a < ATTRIBUTES.length; a++)
				if (ATTRIBUTES[a] == attribute)
					value[0] = sizes[index][a];
			return true;
		}

		/**
		 * The remaining EGL10 methods only satisfy the interface, returning false, null or 0.
		 */
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object b) { return false; }
		public boolean eglReleaseThread() { return false; }
	}

	@Test
	public void theGlViewChoosesThe565ConfigWithDepth() {
		int[] rgb444 = {4, 4, 4, 0, 16, 0};
		int[] rgb565NoDepth = {5, 6, 5, 0, 0, 0};
		int[] rgb565 = {5, 6, 5, 0, 16, 0};
		int[] rgb888 = {8, 8, 8, 8, 24, 8};
		// Only the last row is 5/6/5 with 16-bit depth. rgb565NoDepth comes before it with the
		// same colour sizes, so a choice based on colours alone would pick the wrong config.
		EGL10 egl = new ConfigsEgl(rgb444, rgb565NoDepth, rgb888, rgb565);
		// A null display is passed because ConfigsEgl never looks at it.
		EGLConfig chosen = new DefaultSettings(true).chooseConfig(egl, null);
		int[] value = new int[1];
		// The choice is read back through the same EGL. Green 6 and depth 16 together match rgb565
		// and no other row.
		egl.eglGetConfigAttrib(null, chosen, EGL10.EGL_GREEN_SIZE, value);
		assertEquals(6, value[0]);
		egl.eglGetConfigAttrib(null, chosen, EGL10.EGL_DEPTH_SIZE, value);
		assertEquals(16, value[0]);
	}
}
