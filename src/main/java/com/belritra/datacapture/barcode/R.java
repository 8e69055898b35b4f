package com.belritra.datacapture.barcode;

public final class R {

    public static final class color {
        public static final int barcode_unscanned_background = 2131099684;

        private color() {
        }
    }

    public static final class drawable {
        public static final int button_clear_highlights_background = 2131230992;
        public static final int button_exit_ripple = 2131230993;
        public static final int button_list_badge = 2131230996;
        public static final int button_list_ripple = 2131230997;
        public static final int button_shutter = 2131230998;
        public static final int button_shutter_pulsing_ring = 2131230999;
        public static final int ic_barcode_scanned = 2131231373;
        public static final int ic_barcode_unscanned = 2131231374;
        public static final int ic_barcode_unscanned_background = 2131231375;
        public static final int ic_barcode_wrong = 2131231376;
        public static final int ic_camera_primary = 2131231386;
        public static final int ic_camera_primary_pressed = 2131231387;
        public static final int ic_camera_secondary = 2131231388;
        public static final int ic_camera_secondary_pressed = 2131231389;
        public static final int ic_continuous_capture_mode = 2131231400;
        public static final int ic_exit = 2131231411;
        public static final int ic_flash_off = 2131231418;
        public static final int ic_flash_on = 2131231419;
        public static final int ic_handle = 2131231421;
        public static final int ic_left_hand_mode = 2131231429;
        public static final int ic_list = 2131231431;
        public static final int ic_move_away = 2131231452;
        public static final int ic_move_closer = 2131231453;
        public static final int ic_right_hand_mode = 2131231473;
        public static final int ic_single_capture_mode = 2131231481;
        public static final int ic_spark_scan_fling_button = 2131231482;
        public static final int ic_spark_scan_view_button = 2131231483;
        public static final int ic_stop_scanning = 2131231486;
        public static final int ic_tap_anywhere = 2131231487;
        public static final int ic_torch_off = 2131231489;
        public static final int ic_torch_off_pressed = 2131231490;
        public static final int ic_torch_on = 2131231491;
        public static final int ic_torch_on_pressed = 2131231492;
        public static final int ic_warning = 2131231501;
        public static final int ic_zoomed_in = 2131231503;
        public static final int ic_zoomed_in_pressed = 2131231504;
        public static final int ic_zoomed_out = 2131231505;
        public static final int ic_zoomed_out_pressed = 2131231506;
        public static final int progressbar_background = 2131231743;
        public static final int progressbar_progress = 2131231744;
        public static final int spark_scan_error_feedback_background = 2131231880;
        public static final int spark_scan_trigger_button_background = 2131231881;
        public static final int spark_scan_view_button_background_left = 2131231882;
        public static final int spark_scan_view_button_background_right = 2131231883;

        private drawable() {
        }
    }

    public static final class id {
        public static final int spark_capture_error_feedback_message = 2131364163;
        public static final int spark_capture_scan_button_icon = 2131364164;
        public static final int spark_capture_scan_button_text = 2131364165;
        public static final int spark_capture_trigger_continuous_mode_button = 2131364166;
        public static final int spark_capture_trigger_flash_button = 2131364167;
        public static final int spark_capture_trigger_hand_mode_button = 2131364168;

        private id() {
        }
    }

    public static final class integer {
        public static final int belritra_thread_priority = 2131427402;

        private integer() {
        }
    }

    public static final class layout {
        public static final int hint_view = 2131558666;
        public static final int spark_scan_error_feedback_layout = 2131559017;
        public static final int spark_scan_view_button_expanded = 2131559018;
        public static final int spark_scan_view_button_triggers_layout = 2131559019;

        private layout() {
        }
    }

    public static final class raw {
        public static final int barcode_count_failure = 2131886081;
        public static final int barcode_count_success = 2131886082;
        public static final int beep = 2131886083;
        public static final int selection_beep = 2131886102;
        public static final int spark_success_beep = 2131886105;

        private raw() {
        }
    }

    public static final class string {
        public static final int barcodeCount_clear_title = 2131951676;
        public static final int barcodeCount_userGuidance_moveAway = 2131951677;
        public static final int barcodeCount_userGuidance_moveCloser = 2131951678;
        public static final int barcodeCount_userGuidance_tapAnywhere = 2131951679;
        public static final int button_exit_contentDescription = 2131951798;
        public static final int button_exit_label = 2131951799;
        public static final int button_list_badge_max = 2131951800;
        public static final int button_list_contentDescription = 2131951801;
        public static final int button_shutter_contentDescription = 2131951802;
        public static final int cd_camera_user_facing = 2131951848;
        public static final int cd_camera_world_facing = 2131951849;
        public static final int cd_torch_off = 2131951850;
        public static final int cd_torch_on = 2131951851;
        public static final int progressbar_count_format = 2131953126;
        public static final int spark_scan_continuous_mode_button = 2131953554;
        public static final int spark_scan_error_feedback_warning_icon = 2131953555;
        public static final int spark_scan_flash_button = 2131953556;
        public static final int spark_scan_hand_mode_button = 2131953557;
        public static final int spark_scan_resume_scanning = 2131953558;
        public static final int spark_scan_start_scanning = 2131953559;
        public static final int spark_scan_start_stop_button = 2131953560;
        public static final int spark_scan_stop_scanning = 2131953561;

        private string() {
        }
    }

    public static final class style {
        public static final int DefaultBelritraHintStyle = 2132017668;

        private style() {
        }
    }
}
