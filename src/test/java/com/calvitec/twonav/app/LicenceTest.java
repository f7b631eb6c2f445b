/*
 * Robolectric tests for the licence check. Asking for the machine id runs the check, and the
 * refusal reaches the engine as a 604 message and clears the activity's running and checkEnabled
 * flags. licenceMessages picks the 602 and 604 messages out of the filtered engine log as triples
 * of integers.
 */
package com.calvitec.twonav.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	@After
	public void end() {
		Launched.stop();
	}

	/** The licence messages that reached the engine, as {message, first, second}. */
	static List<int[]> licenceMessages() {
		List<int[]> messages = new ArrayList<int[]>();
		for (String line : Launched.engineMessages()) {
			// Lines are split on single spaces; a 602 or 604 line whose second and third words are
			// not integers makes parseInt throw.
			String[] words = line.split(" ");
			if (words[0].equals("PostMessage") && (words[1].equals("602") || words[1].equals("604")))
				messages.add(new int[]{Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])});
		}
		return messages;
	}

	@Test
	public void theMachineIdRunsTheCheckAndTheRefusalReachesTheEngine() throws Exception {
		TwoNavActivity activity = Launched.start();
		ShadowLog.clear();
		assertTrue(Launched.jni(activity).JNI_GetMachineIdCallBack().startsWith("{\"AndroidId\": "));
		List<int[]> messages = licenceMessages();
		assertEquals(1, messages.size());
		assertEquals(604, messages.get(0)[0]);
		// Only the sum of the message's two arguments is checked.
		assertEquals(975, messages.get(0)[1] + messages.get(0)[2]);
		assertFalse(activity.running);
		assertFalse(activity.checkEnabled);
	}

	@Test
	public void anAnswerAfterTheCheckEndedSendsNothing() throws Exception {
		TwoNavActivity activity = Launched.start();
		// The callback's methods are called directly. While running is false they post nothing;
		// once it is true, c(3) posts 604 and sets running back to false.
		LicenseCheckerCallback callback = new LicenseCheckerCallback(activity, activity);
		ShadowLog.clear();
		activity.running = false;
		callback.a(0);
		callback.c(3);
		assertTrue(licenceMessages().isEmpty());
		activity.running = true;
		callback.c(3);
		assertEquals(604, licenceMessages().get(0)[0]);
		assertFalse(activity.running);
	}
}
