/*
 * Supplies the Japanese texts for the support-inquiry flow, which SendMail chooses when the
 * default locale is Japan or plain Japanese; the fields match the English set one for one.
 */
package jp.syronor.sendmail;

final class Japanese extends Language
{
	Japanese()
	{
		DIALOG_TITLE = "";
		DIALOG_BODY = "メールを用いてお問い合わせをご送付下さい。\n"
				+ "メールアドレス、端末名称、課金状況確認のためのアプリ認識情報などがメールに記載されますが、それらはサポート返信用及び問題の調査のためのみに用いられます。\n"
				+ "攻略情報のお問い合わせにはお答えできかねます。\n"
				+ "一般的な問題については、弊社FAQに記載がある場合がございます。\n"
				+ "お問い合わせ前にFAQをご一読いただくことをお勧め致します。\n";
		BUTTON_INQUIRY = "お問い合わせ";
		BUTTON_FAQ = "FAQ";
		BUTTON_CANCEL = "キャンセル";

		// Numbered blanks for the inquiry, the store and the purchase account come before the
		// diagnostic lines that SendMail appends.
		MAIL_BODY = "1.お問い合わせ内容を詳しくお書き下さい" + "\n" + "\n" + "\n" + "\n" + "\n"
				+ "2.購入場所（Google play、サンプルストアなど）" + "\n" + "_________" + "\n" + "\n" + "3.購入に使ったGoogleアカウント名" + "\n"
				+ "_________@gmail.com" + "\n" + "\n"
				+ "（購入場所がGoogle playで、支払いやダウンロード時のトラブルの場合、ご記入下さい。" + "\n"
				+ "本メッセージをGmailでご連絡頂ける場合は記入不要です）" + "\n" + "\n" + "--メールアドレス、Googleアカウント名等の情報はサポートにのみ用いられます" + "\n" + "\n"
				+ "--以下の情報は不具合対応に必須となりますので削除しないで下さい" + "\n" + "\n";

		FAQ_URL = "http://www.publisher.example/applipage/faq_smtp.html";
	}
}
