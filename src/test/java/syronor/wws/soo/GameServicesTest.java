/*
 * Robolectric tests of the device services the game reaches through the view's private methods.
 * They cover dialogs and how they closed, text input, toasts, vibration, keep-screen, opening a
 * URI, the version name and finishing. The call helper idles the main looper after each call, so
 * posted dialog and UI work has run before results are checked.
 */
package syronor.wws.soo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

	private ActivityController<AppActivity> controller;
	private AppActivity activity;
	private AppView view;

	@Before
	public void open() {
		controller = Jni.open();
		activity = controller.get();
		view = Jni.view(activity);
	}

	private Object call(String name, Object... args) throws Exception {
		Object result = Jni.call(view, name, args);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/** Opens a dialog as the game does, closes it by that button (0 for Back) and polls as the game does. */
	private void closeDialog(String open, int button) throws Exception {
		// The DialogInterface button constants are negative, so 0 is free to mean Back.
		call(open, "title", "text", "OK", "Cancel");
		// Right after opening, the dialog is still reported as open.
		assertEquals(false, call("checkDialogClosed"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (button == 0) {
			dialog.onBackPressed();
		} else {
			dialog.getButton(button).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, call("checkDialogClosed"));
		// Only the positive button gives a true result; the negative button and Back both give
		// false.
		assertEquals(button == DialogInterface.BUTTON_POSITIVE, call("getDialogResult"));
	}

	@Test
	public void dialogsReportHowTheyClosed() throws Exception {
		closeDialog("openDialog", DialogInterface.BUTTON_POSITIVE);
		closeDialog("openDialog", DialogInterface.BUTTON_NEGATIVE);
		closeDialog("openDialog", 0);
		closeDialog("openInputDialog", DialogInterface.BUTTON_NEGATIVE);

		call("openInputDialog", "title", "name", "OK", "Cancel");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Alice");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, call("getDialogResult"));
		assertEquals("Alice", call("getDialogResultText"));

		call("showToast", "saved");
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceServices() throws Exception {
		// vibrate takes seconds as a float, so 0.25 becomes 250 ms.
		call("vibrate", 0.25f);
		assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		call("setKeepScreen", true);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Turning it off clears the same window flag again.
		call("setKeepScreen", false);
		assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// openUri returns true and starts an ACTION_VIEW intent for exactly that URI.
		assertEquals(true, call("openUri", "http://www.publisher.example/"));
		Intent uri = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, uri.getAction());
		assertEquals("http://www.publisher.example/", uri.getDataString());

		assertEquals("1.0", call("getVersionName"));

		// finishRequest finishes the activity, and after the pause the test waits for the game to
		// receive onFinisingView.
		call("finishRequest");
		assertTrue(activity.isFinishing());
		controller.pause();
		Jni.await("onFinisingView");
	}

	@Test
	public void tamperCheckStaysInForce() throws Exception {
		// The check is expected to report true when run under Robolectric.
		assertEquals(true, call("isCrackedApp"));
	}
}
