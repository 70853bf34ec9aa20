/*
 * STAND-IN for the publisher's licence library and its licence server, which can't be had here.
 * It always refuses: isAuthorized() is false, and authorize() shows that the licence check was
 * refused, with one button, Quit, that finishes the activity given to init. It stores no licence
 * and nothing passes it.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class SyronorContainer {

	public enum Market {
		Auto
	}

	private static final SyronorContainer instance = new SyronorContainer();

	private Activity activity;

	public static SyronorContainer getInstance() {
		return instance;
	}

	public void init(Activity activity, Market market) {
		this.activity = activity;
	}

	public boolean isAuthorized() {
		return false;
	}

	public void authorize() {
		final Activity a = activity;
		new AlertDialog.Builder(a)
				.setMessage("The licence check was refused.")
				.setCancelable(false)
				.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						a.finish();
					}
				}).show();
	}
}
