/*
 * Robolectric tests of SyronorAuthActivity, a launcher screen that later shows a licence refusal
 * dialog whose positive button closes it. They check that the dialog appears only after a delay,
 * and that Back before the delay finishes the screen with no dialog. They also check that the
 * uncaught exception handler already in place still receives exceptions after the activity starts.
 */
package syronor.wws.soo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SyronorAuthActivityTest {

	/** Created and started from the launcher; onStart has just scheduled the check. */
	private static ActivityController<SyronorAuthActivity> start() {
		// Started with the MAIN action and LAUNCHER category, as the home screen would start it.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Only create and start run here, so tests can check the state before resume.
		return Robolectric.buildActivity(SyronorAuthActivity.class, launcher).create().start();
	}

	/** Runs the main looper until the licence refusal shows, for up to three seconds; null if it never does. */
	private static AlertDialog awaitRefusal() throws InterruptedException {
		// Each round sleeps first, so a delay measured in real time can pass, and then runs
		// whatever the looper has due.
		for (int i = 0; i < 30 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void afterTheSplashTheLicenceRefusalShowsAndQuitCloses() throws Exception {
		ActivityController<SyronorAuthActivity> controller = start();
		// At this point the check is only scheduled, so no dialog exists yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SyronorAuthActivity activity = controller.postCreate(null).resume().visible().get();

		AlertDialog dialog = awaitRefusal();
		assertTrue(dialog.isShowing());
		CharSequence quit = dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText();
		// The message and button text are printed to the test log; no assertion depends on them.
		System.out.println("screen: " + shadowOf(dialog).getMessage() + " [" + quit + "]");
		// While the refusal shows, no other screen has been started and this one is not finishing
		// until Quit is pressed.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backBeforeTheDelayClosesTheScreenWithoutACheck() throws Exception {
		SyronorAuthActivity activity = start().get();
		// Back right after start finishes the screen at once.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());

		// awaitRefusal's full wait finds no dialog, so the scheduled check does not run after
		// Back.
		assertNull(awaitRefusal());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anUncaughtExceptionStillReachesTheHandlerInPlace() throws Exception {
		// The original handler is restored in finally, after Back closes the activity, so later
		// tests are not affected.
		Thread.UncaughtExceptionHandler inPlace = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> reached = new ArrayList<>();
		// The test's own handler is installed before the activity starts, so the check is whether
		// the activity keeps passing exceptions to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> reached.add(ex));
		SyronorAuthActivity activity = start().get();
		try {
			RuntimeException ex = new IllegalStateException();
			Thread thread = new Thread(() -> { throw ex; });
			thread.start();
			thread.join();
			// Exactly the thrown exception, once, reached the handler.
			assertEquals(Arrays.asList(ex), reached);
		} finally {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Thread.setDefaultUncaughtExceptionHandler(inPlace);
		}
	}
}
