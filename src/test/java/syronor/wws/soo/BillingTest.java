/*
 * Robolectric tests of the whole purchase flow, from the game view's private startBilling through
 * the syronorBillingAct screen to the onBillingResult call the game receives. The http.proxyHost
 * and http.proxyPort system properties send plain HTTP to a local BillingServer, and close clears
 * them again. The server records each request and can be told what the payment check answers.
 * Background HTTP runs on real threads, so the helpers alternate short sleeps with main-looper
 * idling until a screen finishes or the result is recorded.
 */
package syronor.wws.soo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import syronor.sample.pac.inapp.savePreData;
import syronor.sample.pac.inapp.syronorBillingAct;
import syronor.stubs.BillingServer;
import syronor.stubs.ShadowAppView;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private BillingServer server;
	private AppActivity activity;
	private AppView view;

	@Before
	public void open() throws Exception {
		server = new BillingServer();
		proxy(server.port());
		activity = Jni.open().get();
		view = Jni.view(activity);
	}

	@After
	public void close() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Points the JVM's HTTP proxy at localhost, sending every plain-HTTP request, whatever its
	 * host, to that port.
	 */
	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Starts the purchase as the game does, through AppView's private startBilling. */
	private AppActivity.BillingResult buy(String item) throws Exception {
		// The same BillingResult object is updated later, so tests keep it and check its result
		// field again after waiting.
		Jni.call(view, "startBilling", item);
		return (AppActivity.BillingResult) Jni.field(view, "billingResult");
	}

	private static void idle() throws InterruptedException {
		// The 20 ms sleep gives background HTTP threads time to deliver before the main looper
		// runs what they posted.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the UI thread until the billing screen has finished or the game got its result. */
	private void idleUntil(Activity screen) throws InterruptedException {
		// Runs up to 250 rounds, about five seconds of sleeping. With null it waits for
		// onBillingResult; with a screen it waits for that screen to be finishing. On timeout it
		// returns quietly, so the following await or assertion reports the failure.
		for (int i = 0; i < 250 && !(screen == null ? onBillingResultSeen() : screen.isFinishing()); i++) {
			idle();
		}
	}

	private static boolean onBillingResultSeen() {
		// Locks the list because, by Jni.await's account, the view passes calls to the game on its
		// GL thread while the test reads.
		synchronized (ShadowAppView.calls) {
			return ShadowAppView.calls.stream().anyMatch(c -> c.get(0).equals("onBillingResult"));
		}
	}

	/** Opens the billing screen from the intent that BillingMain started, and waits for it to close. */
	private void billingScreen(String item, boolean back) throws InterruptedException {
		// Takes the intent the game started for a result, checks the item ID it carries, and runs
		// syronorBillingAct on it.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(item, request.getStringExtra("SYRONOR_ITEM_ID"));
		syronorBillingAct screen = Robolectric.buildActivity(syronorBillingAct.class, request).setup().get();
		if (back) {
			// Back uses the default handling, so the screen finishes without ever setting a result
			// intent.
			screen.onBackPressed();
		}
		idleUntil(screen);
		// Hands the screen's result code and intent back to the game activity as its activity
		// result.
		shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private void saveUserId() {
		new savePreData(activity, activity.getPackageName()).saveUuid("user-1");
	}

	@Test
	public void newUnpaidUserGoesThroughTheBillingScreenToNotBilling() throws Exception {
		AppActivity.BillingResult result = buy("item1");
		// Right after the call the result is Process; it becomes NotBilling only after the payment
		// check.
		assertEquals(AppActivity.BillingResultCode.Process, result.result);

		idle();
		billingScreen("item1", false);
		String userId = new savePreData(activity, activity.getPackageName()).resUuid();
		assertFalse(userId.isEmpty());
		String payment = server.requests.get(0).toString();
		// The payment request carries the package name, the newly created user ID and the item, in
		// that order.
		assertTrue(payment, payment.contains("payment.php?pname=syronor.wws.soo&u_id=" + userId + "&item=item1"));

		idleUntil(null);
		// With the server's default check answer, the game gets -2, 0 and null, and the result
		// object reads NotBilling.
		Jni.await("onBillingResult", -2, 0, null);
		assertEquals(AppActivity.BillingResultCode.NotBilling, result.result);
		// After the billing screen, the game's second request goes to the check page.
		assertTrue(server.requests.get(1).toString().contains("paymentcheck.php"));
	}

	@Test
	public void paidItemReachesTheGameAndIsStored() throws Exception {
		// With a user ID already saved, the result reaches the game without a billing screen being
		// run.
		saveUserId();
		// Traced through: the answer 120:DATAOK1,stage2 reaches the game as 1 and 120, and the
		// text after the colon is stored under DLDATA.
		server.setCheckAnswer("120:DATAOK1,stage2");

		buy("item1");
		idleUntil(null);

		Jni.await("onBillingResult", 1, 120, null);
		String stored = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
				.getString("DLDATA", "");
		assertEquals("DATAOK1,stage2", stored);
	}

	@Test
	public void errorsReachTheGameWithTheirCodes() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the game reports NOTACCESS; the original network info is put back
		// afterward.
		shadowOf(cm).setActiveNetworkInfo(null);
		buy("item1");
		idleUntil(null);
		Jni.await("onBillingResult", -1, 0, "NOTACCESS");
		shadowOf(cm).setActiveNetworkInfo(network);

		ShadowAppView.calls.clear();
		saveUserId();
		// An error answer from the check reaches the game as its text, with code -1.
		server.setCheckAnswer("ERR9");
		buy("item1");
		idleUntil(null);
		Jni.await("onBillingResult", -1, 0, "ERR9");

		ShadowAppView.calls.clear();
		int closedPort;
		// Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
		// there. The proxied connection therefore fails, and httpres returns HTTPERROR.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		proxy(closedPort);
		buy("item1");
		idleUntil(null);
		Jni.await("onBillingResult", -1, 0, "HTTPERROR");
	}

	@Test
	public void backOnTheBillingScreenIsAnError() throws Exception {
		buy("item1");
		idle();
		// The payment request is held unsent, as by a slow network, while the user presses Back.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// The executor set above drops every task, so the screen's request never runs. Back then
		// closes the screen with no RESPONS, and the game gets NULL.
		billingScreen("item1", true);
		idleUntil(null);
		Jni.await("onBillingResult", -1, 0, "NULL");
	}
}
