/*
 * Robolectric tests for AppActivity and AppView that check what the game side receives. Each call
 * is read from the lists recorded in ShadowAppView.calls, and each list starts with the method
 * name. The tests cover full-screen startup, the language code chosen from the default Locale, key
 * codes mapped to flags, and touches that are forwarded only once the renderer has a surface size.
 * restoreLocale puts back the Locale captured when the test instance was built.
 */
package syronor.wws.soo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syronor.stubs.ShadowAppView;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Opens a fresh activity under the given locale and returns the fifth element of the first
	 * recorded call. Jni.open clears the record first, so index 0 is this activity's onCreateView.
	 */
	private static int language(Locale locale) {
		Locale.setDefault(locale);
		Jni.open();
		return (Integer) ShadowAppView.calls.get(0).get(4);
	}

	@Test
	public void opensFullScreenAndCreatesTheGame() {
		Locale.setDefault(Locale.ENGLISH);
		AppActivity activity = Jni.open().get();

		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("onCreateView", ShadowAppView.calls.get(0).get(0));
		// Under Locale.ENGLISH both the fifth and the sixth element of onCreateView are 0.
		assertEquals(0, ShadowAppView.calls.get(0).get(4));
		assertEquals(0, ShadowAppView.calls.get(0).get(5));
	}

	@Test
	public void languageFollowsTheLocale() {
		assertEquals(1, language(Locale.JAPANESE));
		assertEquals(2, language(Locale.SIMPLIFIED_CHINESE));
		assertEquals(3, language(Locale.TRADITIONAL_CHINESE));
		// Script-tagged Chinese locales map like the plain ones: Hans gives 2 and Hant gives 3.
		assertEquals(2, language(Locale.forLanguageTag("zh-Hans-CN")));
		assertEquals(3, language(Locale.forLanguageTag("zh-Hant-TW")));
	}

	@Test
	public void keysReachTheGameAsFlags() throws Exception {
		AppActivity activity = Jni.open().get();

		// Each pair is a key code and the flag the game must get for both its down and its up
		// event. DPAD up and W both give 1, Enter gives 16, and Z gives 0.
		int[][] keys = { { KeyEvent.KEYCODE_DPAD_UP, 1 }, { KeyEvent.KEYCODE_W, 1 }, { KeyEvent.KEYCODE_ENTER, 16 },
				{ KeyEvent.KEYCODE_Z, 0 } };
		for (int[] key : keys) {
			activity.onKeyDown(key[0], new KeyEvent(KeyEvent.ACTION_DOWN, key[0]));
			Jni.await("onKeyDownView", key[1]);
			// Clearing after each await keeps the next await from matching an identical entry left
			// by an earlier key.
			ShadowAppView.calls.clear();
			activity.onKeyUp(key[0], new KeyEvent(KeyEvent.ACTION_UP, key[0]));
			Jni.await("onKeyUpView", key[1]);
			ShadowAppView.calls.clear();
		}

		// The activity consumes Back and Menu, returning true from onKeyDown.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
	}

	/**
	 * Builds a MotionEvent from triples of x, y and pointer id. For example, (10, 20, 0, 30, 40,
	 * 2) gives two pointers: id 0 at (10, 20) and id 2 at (30, 40).
	 */
	private static MotionEvent touch(int action, float... xyById) {
		int count = xyById.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = (int) xyById[i * 3 + 2];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xyById[i * 3];
			coords[i].y = xyById[i * 3 + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheGameOnceTheSurfaceIsUsable() throws Exception {
		AppView view = Jni.view(Jni.open().get());
		// This touch comes before the surface size is known and must not reach the game.
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 6, 0));

		((GLSurfaceView.Renderer) Jni.field(view, "mRenderer")).onSurfaceChanged(null, 480, 320);
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20, 0));
		Jni.await("onTouchEventView", 0, 0, 10f, 20f);
		assertFalse(ShadowAppView.calls.contains(Arrays.asList("onTouchEventView", 0, 0, 5f, 6f)));

		// Pointers 0 and 2 are down; the one at index 1, id 2, lifts.
		int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.onTouchEvent(touch(pointerUp, 10, 20, 0, 30, 40, 2));
		// Index 1 goes into the action's pointer-index bits, so the game must get a call naming id
		// 2 with that pointer's coordinates, (30, 40).
		Jni.await("onTouchEventView", 2, 2, 30f, 40f);
	}
}
