/*
 * Robolectric tests for AppSound, the sound object held by the game view, calling its private
 * methods by name as the native side would. Each call idles the main looper afterward so the
 * MediaPlayer prepared callbacks run. The tests check three behaviours: sound effects load once
 * and play only with window focus; BGM waits for focus and stops and starts with the activity; and
 * a new voice follows a fixed rule when choosing which player slot to replace.
 */
package syronor.wws.soo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AppSoundTest {

	private ActivityController<AppActivity> controller;
	private AppSound sound;

	@Before
	public void open() throws Exception {
		// Every data source reports a 60000 ms length with no preparation delay, so seekTo(5000)
		// later lands inside the clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Jni.open();
		sound = (AppSound) Jni.field(Jni.view(controller.get()), "sound");
	}

	/** Calls the sound method, then lets the players' prepared callbacks run. */
	private Object call(String name, Object... args) throws Exception {
		Object result = Jni.call(sound, name, args);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void soundEffectLoadsOnceAndPlaysOnlyWithFocus() throws Exception {
		File internal = Jni.internalSE(controller.get());

		assertEquals(true, call("loadSE", "x"));
		// x exists only as the internal file, so a true after deleting it shows the second load
		// did not need the file again.
		assertTrue(internal.delete());
		assertEquals(true, call("loadSE", "x"));

		controller.windowFocusChanged(false);
		// Without window focus, playSE returns false even for a loaded effect; with focus, an
		// unknown name still returns false.
		assertEquals(false, call("playSE", "x", 1f, 1f, 1, 1f));
		controller.windowFocusChanged(true);
		assertEquals(true, call("playSE", "x", 1f, 1f, 1, 1f));
		assertEquals(false, call("playSE", "none", 1f, 1f, 1, 1f));
	}

	@Test
	public void loadSEAllLoadsAssetsAndInternalFiles() throws Exception {
		Jni.internalSE(controller.get());

		call("loadSEAll");
		// Two entries are expected, and the internal x is one of them.
		assertEquals(2, ((Map<?, ?>) Jni.field(sound, "seID")).size());
		assertTrue(((Map<?, ?>) Jni.field(sound, "seID")).containsKey("x"));
	}

	@Test
	public void bgmStartsWithFocusAndWaitsForItWithout() throws Exception {
		MediaPlayer bgm = (MediaPlayer) Jni.field(sound, "bgmPlayer");
		assertEquals(true, call("loadBGM", "song"));
		controller.windowFocusChanged(false);
		// With focus lost, playBGM still reports success and isBGMPlaying is true, even though the
		// player itself has not started.
		assertEquals(true, call("playBGM", true, 1f));
		assertFalse(bgm.isPlaying());
		assertEquals(true, call("isBGMPlaying"));

		// Regaining focus starts the held BGM once the looper runs its posted work.
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bgm.isPlaying());

		// Pausing the activity stops the player, and resuming starts it again.
		controller.pause();
		assertFalse(bgm.isPlaying());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bgm.isPlaying());
	}

	@Test
	public void voiceReplacesTheLongestPlayedOfTheHighestPriorityValueNotBelowItsOwn() throws Exception {
		// Voices with priorities 1, 3 and 3 fill the three player slots, 0, 1 and 2.
		for (int priority : new int[] { 1, 3, 3 }) {
			assertEquals(true, call("playVoice", "hello", 1f, priority));
		}
		((MediaPlayer[]) Jni.field(sound, "voicePlayer"))[2].seekTo(5000);
		shadowOf(Looper.getMainLooper()).idle();

		// Slots 1 and 2 both hold priority 3, which is not below the new 2, and slot 2 has played
		// longest after the seek. Slot 2 is therefore replaced, giving 1, 3, 2; the slot holding 1
		// is below 2 and is not a candidate.
		assertEquals(true, call("playVoice", "hello", 1f, 2));
		assertArrayEquals(new int[] { 1, 3, 2 }, (int[]) Jni.field(sound, "voicePriority"));
		assertEquals(true, call("isVoicePlaying"));
	}
}
