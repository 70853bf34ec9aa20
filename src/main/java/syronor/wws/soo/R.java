package syronor.wws.soo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int pleasewait=0x7f020001;
    }
    public static final class id {
        public static final int imageView1=0x7f070000;
        public static final int menu_settings=0x7f070001;
    }
    public static final class layout {
        public static final int billing=0x7f030000;
        public static final int splash=0x7f030001;
    }
    public static final class menu {
        public static final int activity_tstore_activations=0x7f060000;
    }
    public static final class raw {
        public static final int assets=0x7f040000;
        public static final int fragment=0x7f040001;
        public static final int vertex=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f05002b;
        public static final int hello_world=0x7f050024;
        public static final int ka_access_3g = 0x7f050008;
        public static final int ka_access_timed_out = 0x7f050018;
        public static final int ka_bracket_c = 0x7f05001c;
        public static final int ka_bracket_d = 0x7f05001d;
        public static final int ka_bracket_o = 0x7f05001b;
        public static final int ka_buy_button = 0x7f050002;
        public static final int ka_cancel = 0x7f050006;
        public static final int ka_checking_license = 0x7f050000;
        public static final int ka_contacting_server = 0x7f050016;
        public static final int ka_different_device = 0x7f050023;
        public static final int ka_empty_error = 0x7f050021;
        public static final int ka_error = 0x7f05000d;
        public static final int ka_failed = 0x7f05000f;
        public static final int ka_failed_message = 0x7f050010;
        public static final int ka_failed_message2 = 0x7f050011;
        public static final int ka_failed_message3 = 0x7f050012;
        public static final int ka_invalid_cookie = 0x7f050019;
        public static final int ka_invalid_device = 0x7f050022;
        public static final int ka_syronor_web = 0x7f050015;
        public static final int ka_licensing = 0x7f050007;
        public static final int ka_mail_button = 0x7f050003;
        public static final int ka_mailbody = 0x7f05001e;
        public static final int ka_mailconfirm = 0x7f050020;
        public static final int ka_mailtitle = 0x7f05001f;
        public static final int ka_not_purchased = 0x7f05001a;
        public static final int ka_over_quota = 0x7f05000a;
        public static final int ka_proceed = 0x7f050005;
        public static final int ka_quit_button = 0x7f050004;
        public static final int ka_server_error = 0x7f050009;
        public static final int ka_server_failure = 0x7f050017;
        public static final int ka_success = 0x7f05000b;
        public static final int ka_success_dialog = 0x7f05000c;
        public static final int ka_thanks_purchase = 0x7f050013;
        public static final int ka_thanks_title = 0x7f050014;
        public static final int ka_tstore_auth_error = 0x7f050027;
        public static final int ka_tstore_no_internet_error = 0x7f050029;
        public static final int ka_tstore_no_tstore_error = 0x7f050028;
        public static final int ka_tstore_unknown_error = 0x7f05002a;
        public static final int ka_unknown_error = 0x7f05000e;
        public static final int ka_unlicensed_dialog_body = 0x7f050001;
        public static final int menu_settings=0x7f050025;
        public static final int title_activity_tstore_activations=0x7f050026;
    }
}
