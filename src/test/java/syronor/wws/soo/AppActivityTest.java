package syronor.wws.soo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syronor.stubs.ShadowAppView;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	private final Locale locale = Locale.getDefault();

	@Before
	public void clearCalls() {
		ShadowAppView.calls.clear();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private static AppActivity open(Locale locale) {
		Locale.setDefault(locale);
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	private static int language(Locale locale) {
		ShadowAppView.calls.clear();
		open(locale);
		return (Integer) ShadowAppView.calls.get(0).get(4);
	}

	@Test
	public void opensFullScreenAndCreatesTheGame() {
		AppActivity activity = open(Locale.ENGLISH);

		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("onCreateView", ShadowAppView.calls.get(0).get(0));
		assertEquals(0, ShadowAppView.calls.get(0).get(4));
		assertEquals(0, ShadowAppView.calls.get(0).get(5));
		assertEquals(1, language(Locale.JAPANESE));
	}

	@Test
	public void keysReachTheGameAsFlags() throws Exception {
		AppActivity activity = open(Locale.ENGLISH);

		int[][] keys = { { KeyEvent.KEYCODE_DPAD_UP, 1 }, { KeyEvent.KEYCODE_W, 1 }, { KeyEvent.KEYCODE_ENTER, 16 },
				{ KeyEvent.KEYCODE_Z, 0 } };
		for (int[] key : keys) {
			activity.onKeyDown(key[0], new KeyEvent(KeyEvent.ACTION_DOWN, key[0]));
			GameCalls.await("onKeyDownView", key[1]);
			ShadowAppView.calls.clear();
			activity.onKeyUp(key[0], new KeyEvent(KeyEvent.ACTION_UP, key[0]));
			GameCalls.await("onKeyUpView", key[1]);
			ShadowAppView.calls.clear();
		}

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
	}
}
