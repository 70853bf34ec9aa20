/*
 * Subclass constructors fill in the localized strings that SendMail reads.
 */
package jp.syronor.sendmail;

abstract class Language
{
	String DIALOG_TITLE;
	String DIALOG_BODY;
	String BUTTON_INQUIRY;
	String BUTTON_FAQ;
	String BUTTON_CANCEL;
	String MAIL_BODY;
	String FAQ_URL;
}
