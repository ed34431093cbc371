package tv.vox.app;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 0x7f06003f;

        private color() {}
    }

    public static final class drawable {
        public static int category_item_selector = 0x7f08005e;
        public static int channel_grid_item_bg = 0x7f08005f;
        public static int channel_grid_item_focused = 0x7f080060;
        public static int gradient_bottom = 0x7f0800b2;
        public static int gradient_top = 0x7f0800b3;
        public static int ic_launcher_foreground = 0x7f0800bb;
        public static int item_selector = 0x7f0800bc;
        public static int launch_background = 0x7f0800bd;
        public static int multi_screen_active_border = 0x7f0800be;
        public static int multi_screen_focus_border = 0x7f0800bf;
        public static int source_indicator_bg = 0x7f0800ce;
        public static int tv_banner = 0x7f0800d1;

        private drawable() {}
    }

    public static final class id {
        public static int active_border = 0x7f0a0039;
        public static int audio_icon = 0x7f0a0044;
        public static int back_button = 0x7f0a0045;
        public static int badge_audio_icon = 0x7f0a0046;
        public static int badge_number = 0x7f0a0047;
        public static int bottom_bar = 0x7f0a004c;
        public static int bottom_info = 0x7f0a004d;
        public static int category_count = 0x7f0a0054;
        public static int category_indicator = 0x7f0a0055;
        public static int category_list = 0x7f0a0056;
        public static int category_list_container = 0x7f0a0057;
        public static int category_name = 0x7f0a0058;
        public static int category_panel = 0x7f0a0059;
        public static int channel_list = 0x7f0a005c;
        public static int channel_list_container = 0x7f0a005d;
        public static int channel_list_title = 0x7f0a005e;
        public static int channel_logo = 0x7f0a005f;
        public static int channel_name = 0x7f0a0060;
        public static int channel_selector_panel = 0x7f0a0061;
        public static int clock_text = 0x7f0a0065;
        public static int default_logo = 0x7f0a006d;
        public static int empty_hint = 0x7f0a0072;
        public static int empty_icon = 0x7f0a0073;
        public static int empty_placeholder = 0x7f0a0074;
        public static int epg_container = 0x7f0a0076;
        public static int epg_current_container = 0x7f0a0077;
        public static int epg_current_time = 0x7f0a0078;
        public static int epg_current_title = 0x7f0a0079;
        public static int epg_next_container = 0x7f0a007a;
        public static int epg_next_title = 0x7f0a007b;
        public static int epg_title = 0x7f0a007c;
        public static int error_container = 0x7f0a007d;
        public static int error_text = 0x7f0a007e;
        public static int favorite_icon = 0x7f0a00b4;
        public static int focus_border = 0x7f0a00b9;
        public static int fps_text = 0x7f0a00bb;
        public static int grid_container = 0x7f0a00bf;
        public static int help_text = 0x7f0a00c1;
        public static int info_container = 0x7f0a00cb;
        public static int item_background = 0x7f0a00ce;
        public static int loading_indicator = 0x7f0a00d4;
        public static int overlay_0 = 0x7f0a00e3;
        public static int overlay_1 = 0x7f0a00e4;
        public static int overlay_2 = 0x7f0a00e5;
        public static int overlay_3 = 0x7f0a00e6;
        public static int player_view = 0x7f0a00e9;
        public static int player_view_0 = 0x7f0a00ea;
        public static int player_view_1 = 0x7f0a00eb;
        public static int player_view_2 = 0x7f0a00ec;
        public static int player_view_3 = 0x7f0a00ed;
        public static int playing_icon = 0x7f0a00ee;
        public static int progress_bar = 0x7f0a00f3;
        public static int progress_container = 0x7f0a00f5;
        public static int progress_current = 0x7f0a00f6;
        public static int progress_duration = 0x7f0a00f7;
        public static int resolution_text = 0x7f0a00fc;
        public static int screen_badge = 0x7f0a0103;
        public static int screen_container_0 = 0x7f0a0104;
        public static int screen_container_1 = 0x7f0a0105;
        public static int screen_container_2 = 0x7f0a0106;
        public static int screen_container_3 = 0x7f0a0107;
        public static int screen_number = 0x7f0a0108;
        public static int selector_category_container = 0x7f0a0119;
        public static int selector_category_list = 0x7f0a011a;
        public static int selector_category_title = 0x7f0a011b;
        public static int selector_channel_count = 0x7f0a011c;
        public static int selector_channel_grid = 0x7f0a011d;
        public static int selector_screen_title = 0x7f0a011e;
        public static int source_arrow = 0x7f0a0123;
        public static int source_indicator = 0x7f0a0124;
        public static int source_text = 0x7f0a0125;
        public static int speed_text = 0x7f0a0128;
        public static int status_indicator = 0x7f0a012f;
        public static int status_text = 0x7f0a0130;
        public static int top_bar = 0x7f0a0151;
        public static int video_info = 0x7f0a015c;

        private id() {}
    }

    public static final class layout {
        public static int activity_native_player = 0x7f0d001c;
        public static int exo_player_control_view = 0x7f0d0024;
        public static int fragment_multi_screen_player = 0x7f0d002b;
        public static int item_category = 0x7f0d002f;
        public static int item_channel = 0x7f0d0030;
        public static int item_channel_grid = 0x7f0d0031;
        public static int multi_screen_overlay = 0x7f0d0032;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;

        private mipmap() {}
    }

    public static final class string {
        public static int added_to_favorites = 0x7f10001b;
        public static int all_channels = 0x7f10001c;
        public static int app_name = 0x7f10001e;
        public static int auto_switching_source = 0x7f10001f;
        public static int back_exit_to_single = 0x7f100020;
        public static int cancel = 0x7f100028;
        public static int cast_app_id = 0x7f100029;
        public static int category = 0x7f10002a;
        public static int category_name = 0x7f10002b;
        public static int cd_add_channel = 0x7f10002c;
        public static int cd_audio_active = 0x7f10002d;
        public static int cd_audio_badge = 0x7f10002e;
        public static int cd_back_button = 0x7f10002f;
        public static int cd_channel_logo = 0x7f100030;
        public static int cd_current_program = 0x7f100031;
        public static int cd_default_channel_logo = 0x7f100032;
        public static int cd_favorite_icon = 0x7f100033;
        public static int cd_multi_screen_icon = 0x7f100034;
        public static int cd_now_playing_indicator = 0x7f100035;
        public static int cd_play_pause = 0x7f100036;
        public static int cd_playback_error = 0x7f100037;
        public static int channel = 0x7f100038;
        public static int channel_count = 0x7f100039;
        public static int channel_with_source_checking = 0x7f10003a;
        public static int channels = 0x7f10003b;
        public static int close = 0x7f10003c;
        public static int continue_playing = 0x7f10003d;
        public static int controls_hint = 0x7f10003e;
        public static int current_channel_single_source = 0x7f100041;
        public static int currently_playing = 0x7f100042;
        public static int detecting_source_progress = 0x7f100043;
        public static int detecting_sources = 0x7f100044;
        public static int dpad_move_switch_audio = 0x7f100045;
        public static int epg_ends_in_minutes = 0x7f100046;
        public static int exit_multi_screen = 0x7f100047;
        public static int finding_available_source = 0x7f100080;
        public static int hardware_decode = 0x7f100081;
        public static int long_ok_clear_screen = 0x7f100082;
        public static int multi_screen_mode = 0x7f100083;
        public static int next_source_label = 0x7f100084;
        public static int no_video_url_provided = 0x7f100085;
        public static int now_playing = 0x7f100087;
        public static int ok_add_channel = 0x7f100088;
        public static int operation_failed = 0x7f100089;
        public static int playback_failed = 0x7f10008a;
        public static int playback_failed_with_reason = 0x7f10008b;
        public static int press_back_again_to_exit = 0x7f10008d;
        public static int press_back_to_exit = 0x7f10008e;
        public static int press_ok_to_add_channel = 0x7f10008f;
        public static int previous_source_label = 0x7f100090;
        public static int removed_from_favorites = 0x7f100091;
        public static int screen_activated = 0x7f100092;
        public static int screen_cleared = 0x7f100093;
        public static int screen_number = 0x7f100094;
        public static int software_decode = 0x7f100096;
        public static int source_error = 0x7f100097;
        public static int source_indicator = 0x7f100098;
        public static int switched_to_source = 0x7f10009b;
        public static int uncategorized = 0x7f10009c;
        public static int unknown_error = 0x7f10009d;
        public static int up_next = 0x7f10009e;
        public static int waiting_source_detection = 0x7f1000a1;

        private string() {}
    }

    public static final class style {
        public static int LaunchTheme = 0x7f1100c2;
        public static int NormalTheme = 0x7f1100c3;

        private style() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 0x7f130000;
        public static int file_paths = 0x7f130001;
        public static int network_security_config = 0x7f130003;

        private xml() {}
    }
}
