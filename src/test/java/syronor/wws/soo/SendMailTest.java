/*
 * Robolectric tests of the contact dialog the game opens with openContactAs, passing an app ID.
 * The positive button starts a mailto intent whose subject and body carry the device model,
 * package, app ID, version and saved purchase ID. The neutral button opens an FAQ page, and the
 * negative button starts nothing. The dialog text follows the default Locale, which restoreLocale
 * resets after each test.
 */
package syronor.wws.soo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import syronor.sample.pac.inapp.savePreData;

@RunWith(RobolectricTestRunner.class)
public class SendMailTest {

	private final Locale locale = Locale.getDefault();
	private AppActivity activity;

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** Opens the contact dialog as the game does, presses one of its buttons and returns what it started. */
	private Intent contact(int button) throws Exception {
		// After the button press, the looper is idled so any started activity is recorded;
		// getNextStartedActivity returns null when none was.
		Jni.call(Jni.view(activity), "openContactAs", "app7");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void contactSupportByEmailFaqOrCancel() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		activity = Jni.open().get();
		// The saved user ID becomes the PurchaseID line of the mail body.
		new savePreData(activity, activity.getPackageName()).saveUuid("user-1");

		Intent mail = contact(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Your inquiry will be sent by email."));
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@publisher.example", mail.getDataString());
		// The subject is the device model in parentheses, followed by soo.
		assertEquals("(" + Build.MODEL + ")soo", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each field must appear followed by a newline.
		for (String line : new String[] { "Package:syronor.wws.soo", "AppID:app7", "Version:1.0", "PurchaseID:user-1" }) {
			assertTrue(body, body.contains(line + "\n"));
		}

		Intent faq = contact(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals("http://www.games-publisher.example/global/faq_A.html", faq.getDataString());

		// Cancel starts no activity.
		assertNull(contact(DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void japaneseLocaleShowsJapanese() throws Exception {
		// The locale is set before opening, so the activity is created under it.
		Locale.setDefault(Locale.JAPAN);
		activity = Jni.open().get();

		contact(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("メールを用いて"));
	}
}
