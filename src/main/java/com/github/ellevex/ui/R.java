package com.github.ellevex.ui;

public final class R {
    private R() {
    }

    public static final class array {
        public static int lock_colours = 2130903045;

        private array() {
        }
    }

    public static final class attr {
        public static int ddColorAccent = 2130968983;
        public static int ddColorPrimary = 2130968984;
        public static int ddColorSecondary = 2130968985;
        public static int ddTextColorPrimary = 2130968986;
        public static int ddTextColorSecondary = 2130968987;
        public static int ic_button = 2130969190;
        public static int ic_unlock_circle = 2130969191;
        public static int metaButtonBarButtonStyle = 2130969444;
        public static int metaButtonBarStyle = 2130969445;

        private attr() {
        }
    }

    public static final class color {
        public static int black_transp = 2131099682;
        public static int dark_grey = 2131099718;
        public static int ddColorAccentDark = 2131099719;
        public static int ddColorAccentLight = 2131099720;
        public static int ddColorPrimaryDark = 2131099721;
        public static int ddColorPrimaryLight = 2131099722;
        public static int ddColorSecondaryDark = 2131099723;
        public static int ddColorSecondaryLight = 2131099724;
        public static int ddColorTextDark = 2131099725;
        public static int ddColorTextLight = 2131099726;
        public static int error = 2131099769;
        public static int grey = 2131099774;
        public static int statusColor = 2131100455;
        public static int success = 2131100531;
        public static int white_transp = 2131100555;

        private color() {
        }
    }

    public static final class dimen {
        public static int dismiss_btn_height = 2131165331;
        public static int list_devices_to_unlock_separator = 2131165346;
        public static int loading_spinner = 2131165347;
        public static int sideMargin = 2131165990;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int baseline_clear_black_36dp = 2131230905;
        public static int circle = 2131230914;
        public static int circle_border = 2131230915;
        public static int digit_background = 2131230940;
        public static int ic_access_denied = 2131230947;
        public static int ic_close = 2131230958;
        public static int ic_loading = 2131230962;
        public static int ic_qr_tile = 2131230973;
        public static int ic_scan_nfc = 2131230975;
        public static int ic_scanner_background = 2131230976;
        public static int ic_tick = 2131230979;
        public static int ic_unlock_fail = 2131230980;
        public static int ic_unlock_success = 2131230982;
        public static int ic_unlock_success_blank = 2131230983;
        public static int progress = 2131231069;

        private drawable() {
        }
    }

    public static final class id {
        public static int circle_back = 2131361973;
        public static int delay_lock_time_text = 2131362023;
        public static int deviceName = 2131362033;
        public static int edDigit1 = 2131362057;
        public static int edDigit2 = 2131362058;
        public static int edDigit3 = 2131362059;
        public static int edDigit4 = 2131362060;
        public static int edDigit5 = 2131362061;
        public static int edDigit6 = 2131362062;
        public static int ivClose = 2131362171;
        public static int ivTile = 2131362172;
        public static int key_title = 2131362175;
        public static int list_of_devices_to_unlock_toolbar = 2131362189;
        public static int lock_image = 2131362192;
        public static int logo_spinner = 2131362194;
        public static int nfc_image = 2131362275;
        public static int qr = 2131362339;
        public static int recyclerView = 2131362344;
        public static int rlContent = 2131362351;
        public static int tvDismiss = 2131362515;
        public static int tvReSendCode = 2131362516;
        public static int tvReSendCodeSent = 2131362517;
        public static int tvScanSub = 2131362518;
        public static int tvScanTitle = 2131362519;
        public static int tvSend = 2131362520;
        public static int tvTimer = 2131362521;
        public static int tvVerifyDesc = 2131362522;
        public static int tvVerifyTitle = 2131362523;
        public static int unlock_status = 2131362527;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_list_of_devices_to_unlock = 2131558428;
        public static int activity_nfc = 2131558429;
        public static int activity_qr_scan = 2131558430;
        public static int activity_unlock = 2131558431;
        public static int activity_verify_device = 2131558432;
        public static int lock_to_unlock_item = 2131558458;

        private layout() {
        }
    }

    public static final class string {
        public static int ACCESS_DENIED = 2131951616;
        public static int ACCESS_DENIED_GEOFENCE = 2131951617;
        public static int CHECKING_GEOFENCE = 2131951618;
        public static int GEOFENCE_PERMISSION = 2131951619;
        public static int LOCATION_PERMISSION_TEXT = 2131951620;
        public static int LOCATION_PERMISSION_TITLE = 2131951621;
        public static int OK = 2131951622;
        public static int Please_Wait = 2131951623;
        public static int RETRIEVING_KEY = 2131951624;
        public static int UNLOCKED = 2131951625;
        public static int UNLOCKING = 2131951626;
        public static int code_not_send = 2131951706;
        public static int code_not_send_message = 2131951707;
        public static int code_send = 2131951708;
        public static int dismiss = 2131951736;
        public static int locks_to_unlock_list_title = 2131951783;
        public static int nfc_desc = 2131951893;
        public static int nfc_not_enabled_message = 2131951894;
        public static int nfc_uri_host = 2131951895;
        public static int nfc_uri_scheme = 2131951896;
        public static int no_user_logged_in = 2131951897;
        public static int resend_code = 2131951999;
        public static int scan_QR = 2131952001;
        public static int send = 2131952008;
        public static int tile_id_not_valid = 2131952498;
        public static int time_until_code = 2131952499;
        public static int touch_nfc = 2131952504;
        public static int verify_device_desc = 2131952507;
        public static int verify_device_desc_no_method = 2131952508;
        public static int verify_device_desc_whatsapp = 2131952509;
        public static int wrong_code = 2131952511;
        public static int wrong_code_message = 2131952512;

        private string() {
        }
    }

    public static final class style {
        public static int SDKTheme = 2132017510;
        public static int ddDarkTheme = 2132018381;
        public static int ddLightTheme = 2132018382;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] ButtonBarContainerTheme = new int[]{2130969444, 2130969445};
        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;

        private styleable() {
        }
    }
}
