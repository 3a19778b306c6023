package com.dorrobex.sdk.modulexhwcamera;

public final class R {
    public static final class drawable {
        public static final int ic_launcher_background = 2130837504;
        public static final int ic_launcher_foreground = 2130837505;
        public static final int progressbar = 2130837516;
        public static final int progressbar_bg = 2130837517;
        public static final int selector_round_btn = 2130837518;
        public static final int shape_bg_btn_roundcorner_d = 2130837519;
        public static final int shape_bg_btn_roundcorner_h = 2130837520;
        public static final int shape_bg_btn_roundcorner_n = 2130837521;
        public static final int shape_bg_btn_roundcorner_t = 2130837522;
        public static final int shape_bg_hc_no = 2130837523;
        public static final int shape_bg_hc_yes = 2130837524;
        public static final int shape_bg_progress = 2130837525;
        public static final int shape_dialog_bg = 2130837526;
        public static final int shape_gradient = 2130837527;
        public static final int ic_launcher_foreground_1 = 2130837541;
    }

    public static final class id {
        public static final int album_list = 2131361817;
        public static final int btn = 2131361837;
        public static final int btn_connect_camera = 2131361838;
        public static final int btn_init_camera = 2131361812;
        public static final int fd_four_preview = 2131361824;
        public static final int fd_item_preview = 2131361825;
        public static final int ib_photo_ess = 2131361828;
        public static final int ib_photo_ess_child = 2131361829;
        public static final int ib_take_photo = 2131361830;
        public static final int ib_take_showpic = 2131361833;
        public static final int iv1 = 2131361855;
        public static final int iv_camera = 2131361811;
        public static final int iv_cg = 2131361826;
        public static final int iv_cg_text = 2131361827;
        public static final int iv_hotspot_sample = 2131361802;
        public static final int iv_nav_back = 2131361805;
        public static final int loading_box = 2131361852;
        public static final int mView = 2131361836;
        public static final int montage_progress_tv = 2131361821;
        public static final int myview1 = 2131361834;
        public static final int myview2 = 2131361835;
        public static final int pb_load = 2131361853;
        public static final int photo_album_icon = 2131361823;
        public static final int photo_name_tv = 2131361818;
        public static final int progress_bar = 2131361814;
        public static final int rv_bar = 2131361804;
        public static final int rv_tool_bar = 2131361803;
        public static final int take_photo_main = 2131361822;
        public static final int tiptv = 2131361857;
        public static final int tv1 = 2131361856;
        public static final int tv_battery_info = 2131361808;
        public static final int tv_battery_title = 2131361807;
        public static final int tv_capability_title = 2131361809;
        public static final int tv_capacity_info = 2131361810;
        public static final int tv_connected_hotspot = 2131361839;
        public static final int tv_init_progress = 2131361813;
        public static final int tv_init_state_desc = 2131361816;
        public static final int tv_init_state_title = 2131361815;
        public static final int tv_load_dialog = 2131361854;
        public static final int tv_nav_title = 2131361806;
        public static final int tv_take_photo_pro = 2131361832;
        public static final int tv_take_photo_progress = 2131361831;
        public static final int view_photo = 2131361820;
        public static final int view_photo_box = 2131361819;
    }

    public static final class layout {
        public static final int activity_connection_help = 2130968576;
        public static final int activity_init_camera = 2130968577;
        public static final int activity_photo_album = 2130968578;
        public static final int activity_photo_detail = 2130968579;
        public static final int activity_take_photo = 2130968580;
        public static final int activity_test = 2130968581;
        public static final int connection_activity = 2130968582;
        public static final int layout_loading = 2130968590;
        public static final int layout_navigation_bar = 2130968591;
        public static final int layout_photo_item = 2130968592;
    }

    public static final class mipmap {
        public static final int back_white = 2130903040;
        public static final int btn_camera_recovery = 2130903041;
        public static final int btn_nav_back = 2130903042;
        public static final int btn_take_photo = 2130903043;
        public static final int btn_taking_photo = 2130903044;
        public static final int btn_testing_light = 2130903045;
        public static final int camera_photos = 2130903046;
        public static final int camera_photos_tow = 2130903047;
        public static final int ic_launcher = 2130903048;
        public static final int ic_launcher_round = 2130903049;
        public static final int img_camera = 2130903050;
        public static final int img_hotspot_sample = 2130903051;
        public static final int iv_testing_light = 2130903052;
        public static final int photo_album_icon = 2130903053;
        public static final int plane_direction = 2130903054;
        public static final int plane_direction_child = 2130903055;
    }

    public static final class string {
        public static final int app_name = 2131034160;
        public static final int text_camera_init_description = 2131034200;
        public static final int text_camera_init_description_ongoing = 2131034201;
        public static final int text_hotspot_connecting_step = 2131034202;
    }

    public static final class color {
        public static final int colorAccent = 2131230721;
        public static final int colorLightGrey = 2131230722;
        public static final int colorLightMain = 2131230723;
        public static final int colorMain = 2131230724;
        public static final int colorPrimary = 2131230725;
        public static final int colorPrimaryDark = 2131230726;
        public static final int text_btn = 2131230736;
        public static final int text_dark = 2131230737;
        public static final int text_info = 2131230738;
        public static final int text_light = 2131230739;
        public static final int text_nav_title = 2131230740;
        public static final int text_red = 2131230741;
    }

    public static final class style {
        public static final int CustomDialog = 2131296269;
        public static final int dialog = 2131296266;
        public static final int qqjCamera = 2131296267;
    }

    public static final class dimen {
        public static final int height_button_default = 2131165195;
        public static final int margin_btn_text = 2131165196;
        public static final int margin_common = 2131165197;
        public static final int margin_page_bottom = 2131165200;
        public static final int offset_center_image = 2131165213;
        public static final int offset_center_image_nag = 2131165214;
        public static final int text_size_common = 2131165215;
        public static final int text_size_desc = 2131165216;
        public static final int text_size_large = 2131165217;
        public static final int text_size_medium = 2131165218;
        public static final int text_size_nav_title = 2131165219;
        public static final int width_button_default = 2131165220;
    }
}
