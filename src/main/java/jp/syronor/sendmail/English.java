/*
 * Supplies the English texts for the support-inquiry flow: the prompt shown before mailing, the
 * three button labels, the mail template and the FAQ page address. SendMail picks this set for
 * every default locale except Japan and plain Japanese.
 */
package jp.syronor.sendmail;

final class English extends Language
{
	English()
	{
		DIALOG_TITLE = "";
		DIALOG_BODY = "Your inquiry will be sent by email.\n"
				+ "\n"
				+ "Your email address, the name of your device, and codes identifying your purchase will be included in the email. This information will be used solely in our investigation of your problem."
				+ "Our user support is unable to provide any walk-through information.You may be able to find an answer to your problem in our FAQ. \n" + "\n"
				+ "We recommend that you read the FAQ before emailing us with your problem.";

		BUTTON_INQUIRY = "Email";
		BUTTON_FAQ = "FAQ";
		BUTTON_CANCEL = "Cancel";

		// The template ends by asking the user to keep what follows, because SendMail appends the
		// package, app ID, version, device, OS and purchase ID lines directly after it.
		MAIL_BODY = "(Please fill in some information below.)\n" + "\n" + "1.Your inquiry in detail" + "\n" + "\n"
				+ "\n" + "2.The marketplace where you bought the application" + "\n" + "\n" + "_________" + "\n" + "\n"
				+ "3.The Google account you used to purchase the app" + "\n" + "_________@gmail.com" + "\n"
				+ "(Necessary in case of purchase or download troubles on Google Play.\n"
				+ "Not necessary in case your inquiry is sent via the corresponding Gmail address.)" + "\n" + "\n"
				+ "-- Email address, account name and any other information submitted here will only be used for user support purposes."
				+ "\n" + "-- DO NOT DELETE the following information which is essential for the trouble investigation.\n";

		FAQ_URL = "http://www.games-publisher.example/global/faq_A.html";
	}
}
