/*
 * Splash screen that runs before the game. onStart installs a logging uncaught-exception handler,
 * shows the splash layout and initialises the activation container. After one second it checks on
 * the UI thread: an authorized user gets AppActivity, otherwise the container is asked to
 * authorize. A back press, onPause or onDestroy cancels a pending timer, and onPause also finishes
 * the activity, so it does not stay behind the activity it launched.
 */
package syronor.wws.soo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

import jp.syronor.activation.SyronorContainer;

public class SyronorAuthActivity extends Activity {

	private SyronorContainer kContainer;
	private Timer timer;

	@Override
	protected void onStart() {
		super.onStart();

		// Replaces the process-wide handler: the throwable is logged, then handed on to the handler
		// that was in place, which ends the process.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e("Uncaught Exception", String.valueOf(ex.getMessage()));
				previous.uncaughtException(thread, ex);
			}
		});

		setContentView(R.layout.splash);

		kContainer = SyronorContainer.getInstance();
		kContainer.init(this, SyronorContainer.Market.Auto);

		// Check authorization after a one second splash delay
		timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				SyronorAuthActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if (!kContainer.isAuthorized()) {
							Log.d("SyronorAuthActivity", "\u8a8d\u8a3c\u958b\u59cb\u3057\u307e\u3059");
							kContainer.authorize();
						} else {
							startActivity(new Intent(SyronorAuthActivity.this, AppActivity.class));
						}
					}
				});
			}}, 1000);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;

		// A back press down cancels the timer and finishes the activity. Back events never reach
		// super: the down returns false, and every other back action returns true.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				finish();
				result = false;
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	@Override
	protected void onPause() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		finish();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

}
