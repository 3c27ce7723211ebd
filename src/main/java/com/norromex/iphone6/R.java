package com.norromex.iphone6;

public final class R {

    public static final class attr {
        public static final int acalcheight = 2130771974;
        public static final int aheight = 2130771973;
        public static final int aspect = 2130771971;
        public static final int awidth = 2130771972;
        public static final int bg = 2130771968;
        public static final int centered = 2130771994;
        public static final int click_remove_id = 2130771991;
        public static final int collapsed_height = 2130771975;
        public static final int drag_enabled = 2130771985;
        public static final int drag_handle_id = 2130771989;
        public static final int drag_scroll_start = 2130771976;
        public static final int drag_start_mode = 2130771988;
        public static final int drop_animation_duration = 2130771984;
        public static final int fillColor = 2130771998;
        public static final int fling_handle_id = 2130771990;
        public static final int float_alpha = 2130771981;
        public static final int float_background_color = 2130771978;
        public static final int max_drag_scroll_speed = 2130771977;
        public static final int pageColor = 2130771999;
        public static final int radius = 2130772000;
        public static final int remove_animation_duration = 2130771983;
        public static final int remove_enabled = 2130771987;
        public static final int remove_mode = 2130771979;
        public static final int rotate = 2130771969;
        public static final int selectedColor = 2130771995;
        public static final int slide_shuffle_speed = 2130771982;
        public static final int snap = 2130772001;
        public static final int sort_enabled = 2130771986;
        public static final int src = 2130771970;
        public static final int strokeColor = 2130772002;
        public static final int strokeWidth = 2130771996;
        public static final int track_drag_sort = 2130771980;
        public static final int unselectedColor = 2130771997;
        public static final int use_default_controller = 2130771992;
        public static final int vpiCirclePageIndicatorStyle = 2130771993;
    }

    public static final class integer {
        public static final int default_circle_indicator_orientation = 2131296256;
    }

    public static final class bool {
        public static final int default_circle_indicator_centered = 2131165184;
        public static final int default_circle_indicator_snap = 2131165185;
    }

    public static final class anim {
        public static final int pop_in = 2130968576;
        public static final int pop_out = 2130968577;
        public static final int push_up_in = 2130968578;
    }

    public static final class dimen {
        public static final int BasicTextSize = 2131361795;
        public static final int ChattingContentMinHeight = 2131361801;
        public static final int ChattingTextSize = 2131361800;
        public static final int ConversationItemHeight = 2131361803;
        public static final int LargeAvatarSize = 2131361804;
        public static final int LargeTextSize = 2131361794;
        public static final int LargestTextSize = 2131361799;
        public static final int PreferenceItemHeight = 2131361802;
        public static final int SmallTextSize = 2131361797;
        public static final int SmallerTextSize = 2131361798;
        public static final int TitleTextSize = 2131361796;
        public static final int default_circle_indicator_radius = 2131361792;
        public static final int default_circle_indicator_stroke_width = 2131361793;
    }

    public static final class color {
        public static final int black = 2131230725;
        public static final int content_color = 2131230729;
        public static final int default_circle_indicator_fill_color = 2131230720;
        public static final int default_circle_indicator_page_color = 2131230721;
        public static final int default_circle_indicator_stroke_color = 2131230722;
        public static final int mm_btn_text = 2131230727;
        public static final int mm_style_one_btn_text = 2131230728;
        public static final int mm_style_two_btn_text = 2131230726;
        public static final int transparent = 2131230723;
        public static final int white = 2131230724;
    }

    public static final class drawable {
        public static final int bind_trick = 2130837504;
        public static final int bind_trick_selected = 2130837505;
        public static final int btn_back_normal = 2130837506;
        public static final int btn_back_pressed = 2130837507;
        public static final int btn_reselect_normal = 2130837508;
        public static final int btn_reselect_pressed = 2130837509;
        public static final int btn_select_normal = 2130837510;
        public static final int btn_select_pressed = 2130837511;
        public static final int btn_send_normal = 2130837512;
        public static final int btn_send_pressed = 2130837513;
        public static final int btn_style_alert_dialog_background = 2130837514;
        public static final int btn_style_alert_dialog_button = 2130837515;
        public static final int btn_style_alert_dialog_button_normal = 2130837516;
        public static final int btn_style_alert_dialog_button_pressed = 2130837517;
        public static final int btn_style_alert_dialog_cancel = 2130837518;
        public static final int btn_style_alert_dialog_cancel_normal = 2130837519;
        public static final int btn_style_alert_dialog_special = 2130837520;
        public static final int btn_style_alert_dialog_special_normal = 2130837521;
        public static final int btn_style_alert_dialog_special_pressed = 2130837522;
        public static final int btn_style_one = 2130837523;
        public static final int btn_style_one_disabled = 2130837524;
        public static final int btn_style_one_focused = 2130837525;
        public static final int btn_style_one_normal = 2130837526;
        public static final int btn_style_one_pressed = 2130837527;
        public static final int circle_corner = 2130837528;
        public static final int divders = 2130837529;
        public static final int ic_action_search = 2130837530;
        public static final int ic_dialog_alert = 2130837531;
        public static final int ic_launcher = 2130837532;
        public static final int icon = 2130837533;
        public static final int intro0 = 2130837534;
        public static final int intro1 = 2130837535;
        public static final int intro_skip = 2130837536;
        public static final int mm_trans = 2130837537;
        public static final int msg_btn_no = 2130837538;
        public static final int msg_btn_no_press = 2130837539;
        public static final int msg_btn_yes = 2130837540;
        public static final int msg_btn_yes_press = 2130837541;
        public static final int nav_button_back_normal = 2130837542;
        public static final int nav_button_back_pressed = 2130837543;
        public static final int nav_button_back_selector = 2130837544;
        public static final int qqhelp1 = 2130837545;
        public static final int qqhelp2 = 2130837546;
        public static final int qqhelp3 = 2130837547;
        public static final int qqhelp4 = 2130837548;
        public static final int selector_back_btn = 2130837549;
        public static final int selector_msg_btn_no = 2130837550;
        public static final int selector_msg_btn_yes = 2130837551;
        public static final int selector_reselect_btn = 2130837552;
        public static final int selector_select_btn = 2130837553;
        public static final int selector_send_btn = 2130837554;
        public static final int shop_navbar = 2130837555;
        public static final int skip_normal = 2130837556;
        public static final int sticker_account_frame = 2130837557;
        public static final int sticker_money_add = 2130837558;
        public static final int sticker_money_frame = 2130837559;
        public static final int sticker_money_free = 2130837560;
        public static final int sticker_money_friends = 2130837561;
        public static final int sticker_money_logo = 2130837562;
        public static final int sticker_money_rating = 2130837563;
        public static final int sticker_money_share = 2130837564;
        public static final int svprogresshud_bg = 2130837565;
        public static final int tab_photo_normal = 2130837566;
        public static final int tab_photo_selected = 2130837567;
        public static final int tab_text_normal = 2130837568;
        public static final int tab_text_selected = 2130837569;
        public static final int text_edit = 2130837570;
        public static final int title_bg = 2130837571;
    }

    public static final class id {
        public static final int ScrollView = 2131427366;
        public static final int account = 2131427368;
        public static final int account_label = 2131427369;
        public static final int adBanner = 2131427336;
        public static final int adBannerSpace = 2131427337;
        public static final int add_label = 2131427379;
        public static final int add_to_weixin = 2131427378;
        public static final int btnArea = 2131427384;
        public static final int btnHighlight = 2131427383;
        public static final int btn_back = 2131427334;
        public static final int btn_cancel = 2131427353;
        public static final int btn_get_money = 2131427352;
        public static final int btn_no = 2131427346;
        public static final int btn_panel = 2131427358;
        public static final int btn_reselect = 2131427359;
        public static final int btn_select = 2131427354;
        public static final int btn_send = 2131427360;
        public static final int btn_unlock = 2131427351;
        public static final int btn_yes = 2131427345;
        public static final int clickRemove = 2131427328;
        public static final int content = 2131427338;
        public static final int content_list = 2131427347;
        public static final int content_view_image = 2131427385;
        public static final int content_view_progress = 2131427387;
        public static final int content_view_text1 = 2131427386;
        public static final int crazy_rating = 2131427376;
        public static final int edit_text = 2131427361;
        public static final int flingRemove = 2131427329;
        public static final int free_gold = 2131427370;
        public static final int hint = 2131427350;
        public static final int hint_text = 2131427355;
        public static final int home_title = 2131427367;
        public static final int home_title_btngroup_normal = 2131427391;
        public static final int homeview_layout_title = 2131427389;
        public static final int imageview = 2131427362;
        public static final int info_wv = 2131427388;
        public static final int invite_friend_price = 2131427375;
        public static final int invite_friends = 2131427373;
        public static final int invite_label = 2131427374;
        public static final int noti_icon = 2131427364;
        public static final int onDown = 2131427330;
        public static final int onLongPress = 2131427331;
        public static final int onMove = 2131427332;
        public static final int parent = 2131427365;
        public static final int popup_layout = 2131427348;
        public static final int popup_text = 2131427349;
        public static final int preview = 2131427357;
        public static final int preview_panel = 2131427356;
        public static final int progressBar1 = 2131427381;
        public static final int rating_label = 2131427377;
        public static final int recommand_root = 2131427343;
        public static final int rootView = 2131427333;
        public static final int share_label = 2131427372;
        public static final int share_to_friends = 2131427371;
        public static final int skip_btn = 2131427363;
        public static final int tab_photo_img = 2131427340;
        public static final int tab_photo_panel = 2131427339;
        public static final int tab_text_img = 2131427342;
        public static final int tab_text_panel = 2131427341;
        public static final int title = 2131427335;
        public static final int title_layout = 2131427380;
        public static final int view_root = 2131427344;
        public static final int waitloadingtextview = 2131427382;
        public static final int webview = 2131427390;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int alert_dialog = 2130903041;
        public static final int alert_dialog_menu_layout = 2130903042;
        public static final int alert_dialog_menu_list_layout = 2130903043;
        public static final int alert_dialog_menu_list_layout_cancel = 2130903044;
        public static final int alert_dialog_menu_list_layout_special = 2130903045;
        public static final int alert_dialog_menu_list_layout_title = 2130903046;
        public static final int alert_unlock = 2130903047;
        public static final int fragment_photo = 2130903048;
        public static final int fragment_text = 2130903049;
        public static final int intro1_layout = 2130903050;
        public static final int intro2_layout = 2130903051;
        public static final int item_icon = 2130903052;
        public static final int make_money_layout = 2130903053;
        public static final int qqhelptips_layout = 2130903054;
        public static final int svprogresshud = 2130903055;
        public static final int view_custom_horizontal_listview = 2130903056;
        public static final int view_downloading_notify = 2130903057;
        public static final int webalert = 2130903058;
        public static final int webview_layout = 2130903059;
    }

    public static final class string {
        public static final int add_to_weixin = 2131034131;
        public static final int app_cancel = 2131034114;
        public static final int app_name = 2131034112;
        public static final int app_ok = 2131034113;
        public static final int btn_select = 2131034138;
        public static final int btn_send = 2131034137;
        public static final int crazy_rating = 2131034130;
        public static final int free_gold = 2131034127;
        public static final int hint_photo = 2131034140;
        public static final int hint_text = 2131034139;
        public static final int home_btn_weixin_send = 2131034120;
        public static final int home_menu_share = 2131034124;
        public static final int home_menu_sina_weibo = 2131034123;
        public static final int home_menu_weixin = 2131034121;
        public static final int home_menu_weixincircle = 2131034122;
        public static final int invite_friends = 2131034129;
        public static final int make_money_shareapp_content = 2131034135;
        public static final int make_money_shareapp_title = 2131034134;
        public static final int make_money_shareapp_url = 2131034136;
        public static final int money_account = 2131034126;
        public static final int money_fifty = 2131034133;
        public static final int money_get = 2131034118;
        public static final int money_hundred = 2131034132;
        public static final int share_to_friends = 2131034128;
        public static final int tab_photo = 2131034141;
        public static final int tab_text = 2131034142;
        public static final int to_get = 2131034119;
        public static final int unlock = 2131034115;
        public static final int unlock_hint = 2131034116;
        public static final int unlock_hint2 = 2131034117;
        public static final int update_gift = 2131034125;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099656;
        public static final int AppTheme = 2131099648;
        public static final int DataSheetAnimation = 2131099654;
        public static final int DialogAnimation = 2131099653;
        public static final int MMButton = 2131099651;
        public static final int MMLineActionButton = 2131099652;
        public static final int MMLineButton = 2131099650;
        public static final int MMTheme_DataSheet = 2131099655;
        public static final int TitleText = 2131099649;
        public static final int Transparent = 2131099657;
    }

    public static final class styleable {
        public static final int[] AspectKeptContainer = {2130771970, 2130771971};
        public static final int AspectKeptContainer_src = 0;
        public static final int AspectKeptContainer_aspect = 1;
        public static final int[] CirclePageIndicator = {16842948, 2130771994, 2130771996, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002};
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 1;
        public static final int CirclePageIndicator_strokeWidth = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int[] DragSortListView = {2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992};
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_track_drag_sort = 5;
        public static final int DragSortListView_float_alpha = 6;
        public static final int DragSortListView_slide_shuffle_speed = 7;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_drop_animation_duration = 9;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_fling_handle_id = 15;
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_use_default_controller = 17;
        public static final int[] GifView = {2130771968, 2130771969};
        public static final int GifView_bg = 0;
        public static final int GifView_rotate = 1;
        public static final int[] RatioLinearLayout = {2130771972, 2130771973, 2130771974};
        public static final int RatioLinearLayout_awidth = 0;
        public static final int RatioLinearLayout_aheight = 1;
        public static final int RatioLinearLayout_acalcheight = 2;
        public static final int[] ViewPagerIndicator = {2130771993};
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
    }
}
