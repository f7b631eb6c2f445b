/*
 * Checks that the sound player thread plays queued sounds one after another. Its progress is
 * followed through the PLAY and ERROR lines it logs under the twonav tag. Sound is switched on
 * through the activity's static settings, and Robolectric's media player gives every source 200
 * ms. The main looper is then advanced 250 ms at a time, so each sound can finish and the next one
 * start.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvitec.twonav.app.Launched;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.app.TwoNavJNI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	@After
	public void end() {
		TwoNavActivity.settings.enabled = false;
		Launched.stop();
	}

	/** What the player thread logged, in order. */
	static List<String> player() {
		List<String> lines = new ArrayList<String>();
		// Only PLAY and ERROR lines are kept, so the list grows by one for each sound the thread
		// takes up.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("twonav"))
			if (item.msg.contains("TwoNavAudioPlayer.PLAY") || item.msg.contains("TwoNavAudioPlayer.ERROR"))
				lines.add(item.msg);
		return lines;
	}

	static void waitForPlayer(final int lines) throws Exception {
		// The player thread logs asynchronously, so this polls until at least that many lines
		// exist.
		Launched.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player().size() >= lines;
			}
		});
	}

	@Test
	public void soundsAreQueuedAndPlayedOneAfterTheOther() throws Exception {
		TwoNavActivity.settings.enabled = true;
		// Every data source reports a 200 ms duration, so a sound ends once the looper has moved
		// past that time.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		File turn = File.createTempFile("turn", ".wav");
		File arrive = File.createTempFile("arrive", ".wav");
		Files.write(turn.toPath(), new byte[]{1});
		Files.write(arrive.toPath(), new byte[]{2});

		assertTrue(jni.JNI_PlayMediaCallBack(turn.getPath(), 80));
		waitForPlayer(1);
		// While the first plays: a sound, its repeat at the head of the queue, a silent one, then a missing and a shipped asset.
		jni.JNI_PlayMediaCallBack(arrive.getPath(), 50);
		jni.JNI_PlayMediaCallBack(arrive.getPath(), 50);
		jni.JNI_PlayMediaCallBack(turn.getPath(), 0);
		jni.JNI_PlayMediaCallBack("/sdcard/TwoNavData/assets/sounds/beep.wav", 100);
		jni.JNI_PlayMediaCallBack("/system/assets/images/android-logo-mask.png", 55);
		// The first sound still holds the player, so nothing queued has been logged yet.
		assertEquals(1, player().size());

		for (int sound = 2; sound <= 3; sound++) {
			// Each 250 ms step outlasts one 200 ms sound, which lets the next queued sound start.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			waitForPlayer(sound);
		}
		waitForPlayer(4);
		List<String> played = player();
		// The five calls made while turn played yield only three lines: the repeated arrive and
		// the silent turn log nothing. The missing beep.wav is tried as the asset sounds/beep.ogg
		// and fails, while the png keeps its extension and plays from the app's assets.
		assertEquals(4, played.size());
		assertEquals("_________________TwoNavAudioPlayer.PLAY : " + turn.getPath(), played.get(0));
		assertEquals("_________________TwoNavAudioPlayer.PLAY : " + arrive.getPath(), played.get(1));
		// An assets/ path is read from the app's assets, as its .ogg; this app ships none of the engine's sounds.
		assertEquals("_________________TwoNavAudioPlayer.ERROR: [sounds/beep.ogg]", played.get(2));
		assertEquals("_________________TwoNavAudioPlayer.PLAY : images/android-logo-mask.png", played.get(3));
	}
}
