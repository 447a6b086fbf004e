package ir.dorravo.notification;

/**
 * Resources IDs
 */
public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int metrix_fade_in = 2130771993;
        public static int metrix_fade_out = 2130771994;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int metrix_border = 2131230953;
        public static int metrix_btn_selector = 2131230954;
        public static int metrix_ic_add_box = 2131230955;
        public static int metrix_ic_airplane = 2131230956;
        public static int metrix_ic_alarm = 2131230957;
        public static int metrix_ic_announcement = 2131230958;
        public static int metrix_ic_apps = 2131230959;
        public static int metrix_ic_attach = 2131230960;
        public static int metrix_ic_attach_money = 2131230961;
        public static int metrix_ic_audiotrack = 2131230962;
        public static int metrix_ic_build = 2131230963;
        public static int metrix_ic_business = 2131230964;
        public static int metrix_ic_call = 2131230965;
        public static int metrix_ic_cancel = 2131230966;
        public static int metrix_ic_card_giftcard = 2131230967;
        public static int metrix_ic_chat = 2131230968;
        public static int metrix_ic_check = 2131230969;
        public static int metrix_ic_check_box = 2131230970;
        public static int metrix_ic_close = 2131230971;
        public static int metrix_ic_delete = 2131230972;
        public static int metrix_ic_edit = 2131230973;
        public static int metrix_ic_email = 2131230974;
        public static int metrix_ic_empty = 2131230975;
        public static int metrix_ic_event = 2131230976;
        public static int metrix_ic_exit_to_app = 2131230977;
        public static int metrix_ic_favorite = 2131230978;
        public static int metrix_ic_file_download = 2131230979;
        public static int metrix_ic_file_upload = 2131230980;
        public static int metrix_ic_flag = 2131230981;
        public static int metrix_ic_forward = 2131230982;
        public static int metrix_ic_group = 2131230983;
        public static int metrix_ic_help = 2131230984;
        public static int metrix_ic_highlight_off = 2131230985;
        public static int metrix_ic_history = 2131230986;
        public static int metrix_ic_home = 2131230987;
        public static int metrix_ic_image = 2131230988;
        public static int metrix_ic_info = 2131230989;
        public static int metrix_ic_language = 2131230990;
        public static int metrix_ic_local_cafe = 2131230991;
        public static int metrix_ic_local_dining = 2131230992;
        public static int metrix_ic_local_offer = 2131230993;
        public static int metrix_ic_loyalty = 2131230994;
        public static int metrix_ic_map = 2131230995;
        public static int metrix_ic_mood = 2131230996;
        public static int metrix_ic_mood_bad = 2131230997;
        public static int metrix_ic_notifications = 2131230998;
        public static int metrix_ic_open_in_browser = 2131230999;
        public static int metrix_ic_pause_circle_filled = 2131231000;
        public static int metrix_ic_payment = 2131231001;
        public static int metrix_ic_person = 2131231002;
        public static int metrix_ic_phone_android = 2131231003;
        public static int metrix_ic_photo_camera = 2131231004;
        public static int metrix_ic_place = 2131231005;
        public static int metrix_ic_poll = 2131231006;
        public static int metrix_ic_reply = 2131231007;
        public static int metrix_ic_save = 2131231008;
        public static int metrix_ic_school = 2131231009;
        public static int metrix_ic_search = 2131231010;
        public static int metrix_ic_settings = 2131231011;
        public static int metrix_ic_share = 2131231012;
        public static int metrix_ic_shopping_basket = 2131231013;
        public static int metrix_ic_shopping_cart = 2131231014;
        public static int metrix_ic_sms = 2131231015;
        public static int metrix_ic_star = 2131231016;
        public static int metrix_ic_store = 2131231017;
        public static int metrix_ic_sync = 2131231018;
        public static int metrix_ic_thumb_down = 2131231019;
        public static int metrix_ic_thumb_up = 2131231020;
        public static int metrix_ic_view_list = 2131231021;
        public static int metrix_ic_visibility = 2131231022;
        public static int metrix_ic_visibility_off = 2131231023;
        public static int metrix_ic_work = 2131231024;
    }

    public static final class id {
        private id() {
        }

        public static int metrix_custom_notif_layout = 2131362088;
        public static int metrix_notif_backgrnd_image = 2131362089;
        public static int metrix_notifiaction_webview = 2131362090;
    }

    public static final class layout {
        private layout() {
        }

        public static int metrix_custom_notification = 2131558451;
        public static int metrix_notification_webview_layout = 2131558452;
    }

    public static final class string {
        private string() {
        }

        public static int cancel = 2131820585;
        public static int metrix_app_name = 2131820680;
        public static int metrix_close_dialog = 2131820681;
        public static int metrix_imei_dialog_accept = 2131820682;
        public static int metrix_imei_dialog_cancel = 2131820683;
        public static int metrix_missing_google_play_services_dismiss = 2131820684;
        public static int metrix_missing_google_play_services_install = 2131820685;
        public static int metrix_missing_google_play_services_text = 2131820686;
        public static int metrix_missing_google_play_services_title = 2131820687;
        public static int metrix_notification_permission_name_for_title = 2131820688;
        public static int metrix_notification_permission_settings_message = 2131820689;
        public static int metrix_permission_not_available_message = 2131820690;
        public static int metrix_permission_not_available_open_settings_option = 2131820691;
        public static int metrix_permission_not_available_title = 2131820692;
        public static int metrix_starting_apk_download = 2131820693;
        public static int metrix_starting_apk_download_title = 2131820694;
    }

    public static final class style {
        private style() {
        }

        public static int MetrixNotificationTransparent = 2131886280;
    }
}
