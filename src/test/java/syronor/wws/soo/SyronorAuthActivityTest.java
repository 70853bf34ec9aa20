package syronor.wws.soo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SyronorAuthActivityTest {

	private static SyronorAuthActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SyronorAuthActivity.class, launcher).setup().get();
	}

	private static void passSplash() throws InterruptedException {
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void afterTheSplashTheLicenceRefusalShowsAndQuitCloses() throws Exception {
		SyronorAuthActivity activity = launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		passSplash();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		CharSequence quit = dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText();
		System.out.println("screen: " + shadowOf(dialog).getMessage() + " [" + quit + "]");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backBeforeTheDelayClosesTheScreenWithoutACheck() throws Exception {
		SyronorAuthActivity activity = launch();

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());

		passSplash();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
