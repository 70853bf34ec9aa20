/*
 * Runs a support-inquiry flow. otoiawase picks a language set from the default locale, and dialog
 * shows a three-button prompt. The chosen button either composes a support email in an email app
 * or opens the FAQ page in a browser. send builds the mail body from the language template plus
 * diagnostic lines, and takes the subject from getApplicationName. No state is kept between calls.
 */
package jp.syronor.sendmail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import java.util.Locale;

public class SendMail
{
	public static void otoiawase(Handler handler, final Context context, String appId, String purchaseId)
	{
		Language lang;
		// Only an exact match of ja_JP or plain ja selects Japanese; ja with another country, or
		// en_US, gets English.
		if ( !Locale.getDefault().equals(Locale.JAPAN) && !Locale.getDefault().equals(Locale.JAPANESE) )
		{
			lang = new English();
		}
		else
		{
			lang = new Japanese();
		}

		dialog(context, lang, appId, purchaseId);
	}

	private static final void send(Context context, Language lang, String appID, String purchaseID)
	{
		StringBuffer sb = new StringBuffer();

		// An exception in these steps keeps the text already appended and adds the exception text,
		// so the mail is still composed.
		try
		{
			sb.append(lang.MAIL_BODY);

			sb.append("Package:" + context.getPackageName() + "\n");
			sb.append("AppID:" + appID + "\n");

			PackageManager packageManager = context.getPackageManager();
			// Stays empty when the package lookup fails, which leaves a bare Version: line.
			String versionName = "";
			try
			{
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
						PackageManager.GET_ACTIVITIES);
				versionName = packageInfo.versionName;
			}
			catch( PackageManager.NameNotFoundException e )
			{
				e.printStackTrace();
			}

			sb.append("Version:" + versionName + "\n");

			sb.append("Device:" + Build.MODEL + "\n");
			sb.append("OS:" + Build.VERSION.RELEASE + "\n");

			sb.append("PurchaseID:" + purchaseID + "\n");
			sb.append("\n");

		}
		catch( Exception e )
		{
			sb.append(e.toString());
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:support@publisher.example"));

		// The subject is the device model in parentheses followed by the app label, for example
		// (ModelX)AppName.
		intent.putExtra(Intent.EXTRA_SUBJECT, "(" + Build.MODEL + ")" + getApplicationName(context));
		intent.putExtra(Intent.EXTRA_TEXT, sb.toString());

		// start email up
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The new-task flag is needed because the context may not be an Activity.
		context.startActivity(intent);
	}

	public static void dialog(final Context context, final Language lang, final String appId,
			final String purchaseId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(lang.DIALOG_BODY);

		builder.setPositiveButton(lang.BUTTON_INQUIRY, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				send(context, lang, appId, purchaseId);
			}
		});
		builder.setNeutralButton(lang.BUTTON_FAQ, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				launchBrowser(context, lang);
			}
		});
		builder.setNegativeButton(lang.BUTTON_CANCEL, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// キャンセルなにもしない
			}
		});

		final AlertDialog dialog = builder.create();
		// Going through runOnUiThread lets the flow be started from a background thread when an
		// Activity is passed; other contexts show the dialog on the calling thread.
		if ( context instanceof Activity )
		{
			((Activity) context).runOnUiThread(new Runnable()
			{
				public void run()
				{
					dialog.show();
				}
			});
		}
		else
		{
			// Activity以外のContextの場合
			dialog.show();
		}
	}

	private static final void launchBrowser(Context context, Language lang)
	{
		final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(lang.FAQ_URL));

		// The browser page is not kept in the back stack after the user leaves it.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(browserIntent);
	}

	public static final String getApplicationName(Context context)
	{
		final PackageManager pm = context.getPackageManager();
		// Returns an empty string when the label lookup fails.
		String ret = "";
		try
		{
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
			ret = pm.getApplicationLabel(ai).toString();
		}
		catch( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
		}
		return ret;
	}
}
