/*
 * Helper shared by the activity tests. It starts TwoNavActivity through a Robolectric controller,
 * polls until the activity has its timer, drains the main looper, and lets tests read what reached
 * the engine from log lines tagged "engine". start() clears the log first, so each launch sees
 * only its own lines. The controller is kept in a static field so stop() can end the activity from
 * an @After hook. It also calls private methods by name and provides a ContentProvider with fixed
 * contacts and file paths.
 */
package com.calvitec.twonav.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Launches TwoNavActivity as the platform does, waits for the engine's init, and ends it. */
public class Launched {
	/**
	 * Only one activity is tracked; a new start replaces the previous controller without stopping
	 * it.
	 */
	public static ActivityController<TwoNavActivity> controller;

	public static TwoNavActivity start() throws Exception {
		return start(new Intent(RuntimeEnvironment.getApplication(), TwoNavActivity.class));
	}

	public static TwoNavActivity start(Intent intent) throws Exception {
		ShadowLog.clear();
		controller = Robolectric.buildActivity(TwoNavActivity.class, intent).setup();
		final TwoNavActivity activity = controller.get();
		// setup() runs the lifecycle, but the timer is checked by polling for up to 5 s; the
		// looper is idled afterwards so posted start-up work has run before the test continues.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.timer != null;
			}
		});
		idle();
		return activity;
	}

	public static void stop() {
		// Activities that are already destroyed are skipped, and resetting the field to null makes
		// a second stop do nothing.
		if (controller != null && !controller.get().isDestroyed())
			controller.pause().stop().destroy();
		controller = null;
	}

	public static TwoNavJNI jni(TwoNavActivity activity) {
		return activity.jni;
	}

	/** Calls a method by name, private ones included, as the engine calls its JNI_* partners. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		// Takes the first declared method with the given name and argument count. Argument types
		// are not compared and superclasses are not searched.
		for (Method method : target.getClass().getDeclaredMethods())
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		throw new NoSuchMethodException(name);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// The condition is tested before the deadline, so one that turns true late still passes;
		// each miss sleeps 10 ms.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	/** Whether a call starting with that text reached the engine. */
	public static boolean engineGot(String prefix) {
		for (String line : engineLog())
			if (line.startsWith(prefix))
				return true;
		return false;
	}

	/** The messages and commands that reached the engine, leaving out the refresh and paint calls. */
	public static List<String> engineMessages() {
		List<String> messages = new ArrayList<String>();
		for (String line : engineLog())
			if (!line.equals("PostMessage 275 0 0") && !line.startsWith("repaint") && !line.startsWith("Paint"))
				messages.add(line);
		return messages;
	}

	/** What reached the engine stand-in, one entry a call. */
	public static List<String> engineLog() {
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine"))
			log.add(item.msg);
		return log;
	}

	/** The phone's contacts, and other apps' files with their paths in the _data column. */
	public static class PhoneProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Contacts queries get two fixed name-and-number rows whatever the projection or
			// selection; any other authority gets one _data row made by putting /sdcard/Download
			// before the URI path.
			if (uri.getAuthority().equals(ContactsContract.AUTHORITY)) {
				MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
				contacts.addRow(new Object[]{"Ana", "600 111-222"});
				contacts.addRow(new Object[]{"Bob", "(555) 1234"});
				return contacts;
			}
			MatrixCursor files = new MatrixCursor(new String[]{"_data"});
			files.addRow(new Object[]{"/sdcard/Download" + uri.getPath()});
			return files;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
