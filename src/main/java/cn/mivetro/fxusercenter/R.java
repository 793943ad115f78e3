package cn.mivetro.fxusercenter;

public final class R {
    public static final class anim {
        /**  show and hide amination of Dialog 
         */
        public static final int dialog_main_hide_amination = 0x7f040012;
        public static final int dialog_main_show_amination = 0x7f040013;
        public static final int dialog_root_hide_amin = 0x7f040014;
        public static final int dialog_root_show_amin = 0x7f040015;
        public static final int fx_usercenter_anim_bottom_to_top = 0x7f040016;
        public static final int fx_usercenter_anim_top_to_bottom = 0x7f040017;
        public static final int progress_indeterminate_animation = 0x7f040019;
        public static final int snackbar_hide_animation = 0x7f040022;
        public static final int snackbar_show_animation = 0x7f040023;
    }
    public static final class attr {
        public static final int animate = 0x7f0100ad;
        public static final int check = 0x7f0100a8;
        public static final int checkBoxSize = 0x7f0100a9;
        public static final int clickAfterRipple = 0x7f0100af;
        public static final int floatLabelBackground = 0x7f0100ca;
        public static final int floatLabelColor = 0x7f0100c8;
        public static final int floatLabelHintTextColor = 0x7f0100cd;
        public static final int floatLabelMsgBack = 0x7f0100cc;
        public static final int floatLabelTextColor = 0x7f0100cb;
        public static final int floatLabelTextSize = 0x7f0100c9;
        public static final int iconDrawable = 0x7f0100ab;
        public static final int iconSize = 0x7f0100ac;
        public static final int internalLayout = 0x7f01009d;
        public static final int internalMaxHeight = 0x7f01009a;
        public static final int internalMaxWidth = 0x7f01009c;
        public static final int internalMinHeight = 0x7f010099;
        public static final int internalMinWidth = 0x7f01009b;
        public static final int max = 0x7f0100a3;
        public static final int min = 0x7f0100a4;
        public static final int numberPickerStyle = 0x7f010094;
        public static final int progress = 0x7f0100a6;
        public static final int ringWidth = 0x7f0100a7;
        public static final int rippleBorderRadius = 0x7f0100ae;
        public static final int rippleColor = 0x7f0100a0;
        public static final int rippleSpeed = 0x7f0100a1;
        public static final int selectionDivider = 0x7f010096;
        public static final int selectionDividerHeight = 0x7f010097;
        public static final int selectionDividersDistance = 0x7f010098;
        public static final int selector_wheel_item_count = 0x7f01009f;
        public static final int showNumberIndicator = 0x7f0100a2;
        public static final int solidColor = 0x7f010095;
        public static final int thumbSize = 0x7f0100aa;
        public static final int value = 0x7f0100a5;
        public static final int virtualButtonPressedDrawable = 0x7f01009e;
    }
    public static final class color {
        public static final int cTheme = 0x7f08002e;
        /** UI Color dialog back
         */
        public static final int fx_usercenter_color_dialog_back = 0x7f080030;
        public static final int fx_usercenter_color__shallow_theme = 0x7f080039;
        public static final int fx_usercenter_color_theme = 0x7f08003a;
        public static final int fx_usercenter_common_blue_text_normal_color = 0x7f080036;
        public static final int fx_usercenter_common_blue_text_pressed_color = 0x7f080037;
        public static final int fx_usercenter_label_notice_textcolor = 0x7f080034;
        public static final int fx_usercenter_pub_content_textcolor = 0x7f080032;
        public static final int fx_usercenter_pub_hint_textcolor = 0x7f080033;
        public static final int fx_usercenter_pub_title_textcolor = 0x7f080031;
        public static final int fx_usercenter_pub_unfocus_textcolor = 0x7f080035;
        public static final int fx_usercenter_status_bar_color = 0x7f080038;
        public static final int green = 0x7f08002c;
        public static final int thumbColor = 0x7f08002d;
        /** UI color
         */
        public static final int transparent = 0x7f080003;
    }
    public static final class dimen {
        /**  margin 
         */
        public static final int fx_usercenter_margin_large = 0x7f090027;
        public static final int fx_usercenter_margin_large_bottom = 0x7f09002b;
        public static final int fx_usercenter_margin_large_left = 0x7f090028;
        public static final int fx_usercenter_margin_large_right = 0x7f09002a;
        public static final int fx_usercenter_margin_large_top = 0x7f090029;
        public static final int fx_usercenter_margin_medium = 0x7f09002c;
        public static final int fx_usercenter_margin_medium_bottom = 0x7f090030;
        public static final int fx_usercenter_margin_medium_left = 0x7f09002d;
        public static final int fx_usercenter_margin_medium_right = 0x7f09002f;
        public static final int fx_usercenter_margin_medium_top = 0x7f09002e;
        public static final int fx_usercenter_margin_small = 0x7f090031;
        public static final int fx_usercenter_margin_small_bottom = 0x7f090035;
        public static final int fx_usercenter_margin_small_left = 0x7f090032;
        public static final int fx_usercenter_margin_small_right = 0x7f090034;
        public static final int fx_usercenter_margin_small_top = 0x7f090033;
        /**  padding 
         */
        public static final int fx_usercenter_padding_large = 0x7f090018;
        public static final int fx_usercenter_padding_large_bottom = 0x7f09001c;
        public static final int fx_usercenter_padding_large_left = 0x7f090019;
        public static final int fx_usercenter_padding_large_right = 0x7f09001b;
        public static final int fx_usercenter_padding_large_top = 0x7f09001a;
        public static final int fx_usercenter_padding_medium = 0x7f09001d;
        public static final int fx_usercenter_padding_medium_bottom = 0x7f090021;
        public static final int fx_usercenter_padding_medium_left = 0x7f09001e;
        public static final int fx_usercenter_padding_medium_right = 0x7f090020;
        public static final int fx_usercenter_padding_medium_top = 0x7f09001f;
        public static final int fx_usercenter_padding_small = 0x7f090022;
        public static final int fx_usercenter_padding_small_bottom = 0x7f090026;
        public static final int fx_usercenter_padding_small_left = 0x7f090023;
        public static final int fx_usercenter_padding_small_right = 0x7f090025;
        public static final int fx_usercenter_padding_small_top = 0x7f090024;
        /**  Dimensions 
         */
        public static final int fx_usercenter_pub_btn_text_size = 0x7f090038;
        public static final int fx_usercenter_pub_content_text_size = 0x7f090037;
        public static final int fx_usercenter_pub_title_text_size = 0x7f090036;
    }
    public static final class drawable {
        public static final int background_button = 0x7f02005b;
        public static final int background_button_float = 0x7f02005c;
        public static final int background_button_rectangle = 0x7f02005d;
        public static final int background_checkbox = 0x7f02005e;
        public static final int background_checkbox_check = 0x7f02005f;
        public static final int background_checkbox_uncheck = 0x7f020060;
        public static final int background_progress = 0x7f020061;
        public static final int background_switch_ball_uncheck = 0x7f020062;
        public static final int background_transparent = 0x7f020063;
        public static final int dialog_background = 0x7f0200a4;
        public static final int float_button1_shadowp = 0x7f0200ab;
        public static final int float_button_shadow1 = 0x7f0200ac;
        public static final int fx_android_tools_bg_toast = 0x7f0200b0;
        public static final int fx_android_tools_btn_selector = 0x7f0200b4;
        public static final int fx_android_tools_btn_selector_left = 0x7f0200b5;
        public static final int fx_android_tools_btn_selector_right = 0x7f0200b6;
        /** Dialog UI color
         */
        public static final int fx_android_tools_color_button = 0x7f020336;
        public static final int fx_android_tools_color_button_confirm = 0x7f020337;
        public static final int fx_android_tools_color_dialog_msg = 0x7f020335;
        public static final int fx_android_tools_color_green = 0x7f020334;
        public static final int fx_android_tools_color_line = 0x7f020338;
        public static final int fx_android_tools_color_white = 0x7f020333;
        public static final int fx_android_tools_dialog_bg = 0x7f0200b8;
        public static final int fx_android_tools_progress_style = 0x7f0200ba;
        public static final int fx_usercenter_bg_btn_ensure_normal = 0x7f0200ea;
        public static final int fx_usercenter_bg_btn_ensure_press = 0x7f0200eb;
        public static final int fx_usercenter_bg_btn_regist_normal = 0x7f0200ec;
        public static final int fx_usercenter_bg_btn_regist_press = 0x7f0200ed;
        public static final int fx_usercenter_bg_pub_notitle = 0x7f0200ee;
        public static final int fx_usercenter_bg_sport_condition = 0x7f0200ef;
        public static final int fx_usercenter_bg_title = 0x7f0200f0;
        public static final int fx_usercenter_btn_blue = 0x7f0200f1;
        public static final int fx_usercenter_btn_blue_disable = 0x7f0200f2;
        public static final int fx_usercenter_btn_blue_press = 0x7f0200f3;
        public static final int fx_usercenter_ic_launcher = 0x7f0200f4;
        public static final int fx_usercenter_ic_line_x = 0x7f0200f5;
        public static final int fx_usercenter_ic_line_x2 = 0x7f0200f6;
        public static final int fx_usercenter_icon = 0x7f0200f7;
        public static final int fx_usercenter_img_default_head = 0x7f0200f8;
        public static final int fx_usercenter_img_wrong = 0x7f0200f9;
        public static final int fx_usercenter_lock = 0x7f0200fa;
        public static final int fx_usercenter_radio_normal = 0x7f0200fb;
        public static final int fx_usercenter_radio_pressed = 0x7f0200fc;
        public static final int fx_usercenter_selector_btn_blue = 0x7f0200fd;
        public static final int fx_usercenter_selector_btn_cancle = 0x7f0200fe;
        public static final int fx_usercenter_selector_radio = 0x7f0200ff;
        public static final int fx_usercenter_selector_text_color = 0x7f020100;
        public static final int fx_usercenter_unlock = 0x7f020101;
        public static final int fx_usercenter_userinfo_img = 0x7f020102;
        public static final int fxusercenter_bg_btn_obtain_validatecode_normal = 0x7f020103;
        public static final int fxusercenter_bg_btn_obtain_validatecode_press = 0x7f020104;
        public static final int fxusercenter_pub_line = 0x7f020105;
        public static final int fxusercenter_selector_bg_btn_obtain_validatecode = 0x7f020106;
        public static final int ic_default_head = 0x7f020119;
        public static final int ic_launcher = 0x7f02012e;
        public static final int ic_reloj_max = 0x7f02014a;
        public static final int item_background_holo_dark = 0x7f020211;
        public static final int item_background_holo_light = 0x7f020212;
        public static final int list_focused_holo = 0x7f020215;
        public static final int list_longpressed_holo = 0x7f020216;
        public static final int list_pressed_holo_dark = 0x7f020217;
        public static final int list_pressed_holo_light = 0x7f020218;
        public static final int list_selector_background_transition_holo_dark = 0x7f020219;
        public static final int list_selector_background_transition_holo_light = 0x7f02021a;
        public static final int list_selector_disabled_holo_dark = 0x7f02021b;
        public static final int list_selector_disabled_holo_light = 0x7f02021c;
        public static final int mm_trans = 0x7f020220;
        public static final int np_numberpicker_selection_divider = 0x7f020224;
        public static final int shadow_down = 0x7f02025c;
        public static final int shadow_right = 0x7f02025d;
        public static final int sprite_check = 0x7f020284;
    }
    public static final class id {
        public static final int LinearLayout1 = 0x7f060270;
        public static final int blue = 0x7f0601ee;
        public static final int btn_toBinding = 0x7f06033e;
        public static final int btn_toChangepsw = 0x7f06033f;
        public static final int btn_toRegist = 0x7f06033c;
        public static final int btn_toUnlogin = 0x7f060340;
        public static final int btn_toUserInfo = 0x7f06033d;
        public static final int btn_tologin = 0x7f06033b;
        public static final int button_accept = 0x7f060205;
        public static final int button_cancel = 0x7f060204;
        public static final int buttonflat = 0x7f06040a;
        public static final int contentDialog = 0x7f060201;
        public static final int contentSelector = 0x7f0601ea;
        public static final int dialog_rootView = 0x7f060200;
        public static final int dialog_wait_msg = 0x7f06026f;
        public static final int dialog_wait_title = 0x7f06026e;
        public static final int fx_android_tools_dialog_ok_btn_ok = 0x7f060268;
        public static final int fx_android_tools_dialog_ok_cancel_btn_cancel = 0x7f06026c;
        public static final int fx_android_tools_dialog_ok_cancel_btn_ok = 0x7f06026d;
        public static final int fx_android_tools_dialog_ok_cancel_msg = 0x7f06026b;
        public static final int fx_android_tools_dialog_ok_cancel_title = 0x7f060269;
        public static final int fx_android_tools_dialog_ok_msg = 0x7f060267;
        public static final int fx_android_tools_dialog_ok_title = 0x7f060266;
        public static final int fx_android_tools_toast_icon = 0x7f060271;
        public static final int fx_android_tools_toast_msg = 0x7f060272;
        public static final int fx_user_cetner_dialog_ok_cancel_message_scrollView = 0x7f06026a;
        public static final int fx_usercenter_binding_btn_getCode = 0x7f0602a1;
        public static final int fx_usercenter_binding_edt_getnum = 0x7f06029f;
        public static final int fx_usercenter_binding_email_btn = 0x7f0602a5;
        public static final int fx_usercenter_binding_email_edit = 0x7f0602a4;
        public static final int fx_usercenter_binding_layout_email = 0x7f0602a3;
        public static final int fx_usercenter_binding_layout_phone = 0x7f06029d;
        public static final int fx_usercenter_binding_parent = 0x7f06029c;
        public static final int fx_usercenter_binding_phone_btn = 0x7f0602a2;
        public static final int fx_usercenter_binding_phone_edit = 0x7f06029e;
        public static final int fx_usercenter_binding_tv_codeNum = 0x7f0602a0;
        public static final int fx_usercenter_changepsw_btn_confirm = 0x7f0602af;
        public static final int fx_usercenter_changepsw_confirmpsw = 0x7f0602ae;
        public static final int fx_usercenter_changepsw_newpsw = 0x7f0602ac;
        public static final int fx_usercenter_changepsw_oldpsw = 0x7f0602aa;
        public static final int fx_usercenter_changepsw_parent = 0x7f0602a6;
        public static final int fx_usercenter_default_title = 0x7f06032b;
        public static final int fx_usercenter_edt_text = 0x7f06033a;
        public static final int fx_usercenter_float_label = 0x7f060339;
        public static final int fx_usercenter_login_btn = 0x7f0602ba;
        public static final int fx_usercenter_login_btntoRegist = 0x7f0602bb;
        public static final int fx_usercenter_login_checkbox_autologin = 0x7f0602bf;
        public static final int fx_usercenter_login_layout_parent = 0x7f0602b0;
        public static final int fx_usercenter_login_password_edit = 0x7f0602b9;
        public static final int fx_usercenter_login_show_password_checkbox = 0x7f0602be;
        public static final int fx_usercenter_login_tv_forgetpassword = 0x7f0602bc;
        public static final int fx_usercenter_login_user_photo = 0x7f0602bd;
        public static final int fx_usercenter_login_username_edit = 0x7f0602b6;
        public static final int fx_usercenter_number_picker_dialog_cancel = 0x7f060342;
        public static final int fx_usercenter_number_picker_dialog_confirm = 0x7f060343;
        public static final int fx_usercenter_number_picker_dialog_picker = 0x7f060341;
        public static final int fx_usercenter_register_btn_getnum = 0x7f0602cf;
        public static final int fx_usercenter_register_btn_register = 0x7f0602d0;
        public static final int fx_usercenter_register_check_showpsw = 0x7f0602db;
        public static final int fx_usercenter_register_edt_getnum = 0x7f0602ce;
        public static final int fx_usercenter_register_fl_account = 0x7f0602c5;
        public static final int fx_usercenter_register_fl_passwd = 0x7f0602c8;
        public static final int fx_usercenter_register_fl_passwd_confirm = 0x7f0602cb;
        public static final int fx_usercenter_register_img_code = 0x7f0602d4;
        public static final int fx_usercenter_register_layout_code = 0x7f0602d5;
        public static final int fx_usercenter_register_layout_parent = 0x7f0602d2;
        public static final int fx_usercenter_register_layout_sex = 0x7f0602d7;
        public static final int fx_usercenter_register_radio_girl = 0x7f0602d9;
        public static final int fx_usercenter_register_radio_man = 0x7f0602d8;
        public static final int fx_usercenter_register_radio_secrecy = 0x7f0602da;
        public static final int fx_usercenter_register_tv_codeNum = 0x7f0602d6;
        public static final int fx_usercenter_resetpsw_btn_emailconfirm = 0x7f0602f1;
        public static final int fx_usercenter_resetpsw_btn_getCode = 0x7f0602e8;
        public static final int fx_usercenter_resetpsw_btn_next = 0x7f0602df;
        public static final int fx_usercenter_resetpsw_btn_phoneconfirm = 0x7f0602ed;
        public static final int fx_usercenter_resetpsw_edit_account = 0x7f0602de;
        public static final int fx_usercenter_resetpsw_edit_confirmpsw = 0x7f0602ec;
        public static final int fx_usercenter_resetpsw_edit_email = 0x7f0602f0;
        public static final int fx_usercenter_resetpsw_edit_newpsw = 0x7f0602ea;
        public static final int fx_usercenter_resetpsw_edit_phone = 0x7f0602e3;
        public static final int fx_usercenter_resetpsw_edt_getnum = 0x7f0602e6;
        public static final int fx_usercenter_resetpsw_layout_editephone = 0x7f0602e1;
        public static final int fx_usercenter_resetpsw_layout_email = 0x7f0602ee;
        public static final int fx_usercenter_resetpsw_layout_getCode = 0x7f0602e4;
        public static final int fx_usercenter_resetpsw_layout_parent = 0x7f0602dc;
        public static final int fx_usercenter_resetpsw_layout_phone = 0x7f0602e0;
        public static final int fx_usercenter_resetpsw_tv_codeNum = 0x7f0602e7;
        public static final int fx_usercenter_restepsw_layout_email_edit = 0x7f0602ef;
        public static final int fx_usercenter_user_info_dialog_camera_btn = 0x7f060337;
        public static final int fx_usercenter_user_info_dialog_cancel_btn = 0x7f060338;
        public static final int fx_usercenter_user_info_dialog_photo_btn = 0x7f060336;
        public static final int fx_usercenter_user_info_dialog_title = 0x7f060335;
        public static final int fx_usercenter_userinfo_birthday_edit = 0x7f0602f8;
        public static final int fx_usercenter_userinfo_email_edit = 0x7f0602ff;
        public static final int fx_usercenter_userinfo_isemailbind = 0x7f060308;
        public static final int fx_usercenter_userinfo_isphonebind = 0x7f060307;
        public static final int fx_usercenter_userinfo_iv_choose_img = 0x7f060305;
        public static final int fx_usercenter_userinfo_layout_parent = 0x7f0602f2;
        public static final int fx_usercenter_userinfo_ll_birth = 0x7f0602f7;
        public static final int fx_usercenter_userinfo_ll_sex = 0x7f0602f5;
        public static final int fx_usercenter_userinfo_name_edit = 0x7f060303;
        public static final int fx_usercenter_userinfo_phone_edit = 0x7f060306;
        public static final int fx_usercenter_userinfo_portrait_img = 0x7f060302;
        public static final int fx_usercenter_userinfo_qq_edit = 0x7f0602fe;
        public static final int fx_usercenter_userinfo_sex_cancel = 0x7f060334;
        public static final int fx_usercenter_userinfo_sex_man = 0x7f060332;
        public static final int fx_usercenter_userinfo_sex_woman = 0x7f060333;
        public static final int fx_usercenter_userinfo_sexs_choose = 0x7f0602f6;
        public static final int fx_usercenter_userinfo_sig_edit = 0x7f0602fd;
        public static final int fx_usercenter_userinfo_submit_btn = 0x7f060309;
        public static final int green = 0x7f0601ed;
        public static final int layout_dialog_picker_birth_cancel = 0x7f06032c;
        public static final int layout_dialog_picker_birth_confirm = 0x7f06032d;
        public static final int layout_dialog_picker_birth_np_day = 0x7f060331;
        public static final int layout_dialog_picker_birth_np_month = 0x7f060330;
        public static final int layout_dialog_picker_birth_np_year = 0x7f06032f;
        public static final int layout_dialog_picker_birth_tv_title = 0x7f06032e;
        public static final int message = 0x7f060203;
        public static final int message_scrollView = 0x7f060202;
        /** NumberPicker region
         */
        public static final int np__decrement = 0x7f06002e;
        public static final int np__increment = 0x7f06002d;
        public static final int np__numberpicker_input = 0x7f0603dc;
        public static final int number_indicator_spinner_content = 0x7f0603db;
        public static final int progressBar1 = 0x7f0601fc;
        public static final int progressBarCircularIndetermininate = 0x7f0603e0;
        public static final int red = 0x7f0601ec;
        public static final int register_tittle_back = 0x7f0602d3;
        public static final int rl_changepassword_back = 0x7f0602a7;
        public static final int rootSelector = 0x7f0601e9;
        public static final int shape_bacground = 0x7f06049d;
        public static final int snackbar = 0x7f060409;
        public static final int snackbar_rl = 0x7f060408;
        public static final int text = 0x7f06040b;
        public static final int text2 = 0x7f06040c;
        public static final int title = 0x7f060054;
        public static final int viewColor = 0x7f0601eb;
    }
    public static final class layout {
        public static final int color_selector = 0x7f030045;
        public static final int dialog = 0x7f030049;
        public static final int fx_android_tools_dialog_ok = 0x7f03005a;
        public static final int fx_android_tools_dialog_ok_cancel = 0x7f03005b;
        public static final int fx_android_tools_dialog_wait = 0x7f03005c;
        public static final int fx_android_tools_toast = 0x7f03005d;
        public static final int fx_usercenter_activity_binding = 0x7f030068;
        public static final int fx_usercenter_activity_changepsw = 0x7f030069;
        public static final int fx_usercenter_activity_login = 0x7f03006a;
        public static final int fx_usercenter_activity_register = 0x7f03006b;
        public static final int fx_usercenter_activity_resetpsw = 0x7f03006c;
        public static final int fx_usercenter_activity_userinfo = 0x7f03006d;
        public static final int fx_usercenter_default_title = 0x7f03006f;
        public static final int fx_usercenter_dialog_choose_birth = 0x7f030070;
        public static final int fx_usercenter_dialog_choose_sex = 0x7f030071;
        public static final int fx_usercenter_dialog_photo_check = 0x7f030072;
        public static final int fx_usercenter_float_label = 0x7f030073;
        public static final int fx_usercenter_mainactivity = 0x7f030074;
        public static final int fx_usercenter_number_picker_dialog = 0x7f030075;
        public static final int number_indicator_spinner = 0x7f030093;
        public static final int number_picker_with_selector_wheel = 0x7f030094;
        public static final int progress_dialog = 0x7f030097;
        public static final int snackbar = 0x7f0300a0;
    }
    public static final class string {
        public static final int app_name = 0x7f0b000d;
        public static final int fx_android_tools_pub_cancel = 0x7f0b0016;
        public static final int fx_android_tools_pub_confirm = 0x7f0b0015;
        public static final int fx_android_tools_pub_error = 0x7f0b001b;
        public static final int fx_android_tools_pub_loading = 0x7f0b001e;
        public static final int fx_android_tools_pub_logout = 0x7f0b0019;
        public static final int fx_android_tools_pub_logout_confirm = 0x7f0b001a;
        public static final int fx_android_tools_pub_net_error = 0x7f0b001f;
        public static final int fx_android_tools_pub_net_not_ready = 0x7f0b0020;
        public static final int fx_android_tools_pub_quit = 0x7f0b0017;
        public static final int fx_android_tools_pub_quit_confirm = 0x7f0b0018;
        public static final int fx_android_tools_pub_unknown = 0x7f0b001c;
        public static final int fx_android_tools_pub_waitting = 0x7f0b001d;
        public static final int fx_android_tools_recording_play_no_file = 0x7f0b0022;
        public static final int fx_android_tools_recording_press = 0x7f0b0021;
        public static final int fx_usercenter_cancel = 0x7f0b003d;
        public static final int fx_usercenter_changepsw_confirm = 0x7f0b007b;
        public static final int fx_usercenter_changepsw_confirmbtn = 0x7f0b007c;
        public static final int fx_usercenter_changepsw_newpsw = 0x7f0b007a;
        public static final int fx_usercenter_changepsw_oldpsw = 0x7f0b0079;
        public static final int fx_usercenter_confirm = 0x7f0b003c;
        public static final int fx_usercenter_dialog_contentmsg = 0x7f0b003f;
        public static final int fx_usercenter_dialog_titlemsg = 0x7f0b003e;
        public static final int fx_usercenter_login_account = 0x7f0b004d;
        public static final int fx_usercenter_login_accounthint = 0x7f0b0053;
        public static final int fx_usercenter_login_autologin = 0x7f0b0050;
        public static final int fx_usercenter_login_btn_toregist = 0x7f0b0055;
        public static final int fx_usercenter_login_btnlogin = 0x7f0b0052;
        public static final int fx_usercenter_login_forgetpassword = 0x7f0b0051;
        public static final int fx_usercenter_login_password = 0x7f0b004e;
        public static final int fx_usercenter_login_password_is_not_null = 0x7f0b0065;
        public static final int fx_usercenter_login_passwordhint = 0x7f0b0054;
        public static final int fx_usercenter_login_showpassword = 0x7f0b004f;
        public static final int fx_usercenter_login_username_is_not_null = 0x7f0b0064;
        public static final int fx_usercenter_notice = 0x7f0b004c;
        public static final int fx_usercenter_pub_errorCode = 0x7f0b0081;
        public static final int fx_usercenter_register_account = 0x7f0b0056;
        public static final int fx_usercenter_register_code = 0x7f0b0059;
        public static final int fx_usercenter_register_getnum = 0x7f0b005e;
        public static final int fx_usercenter_register_getnum_hint = 0x7f0b005f;
        public static final int fx_usercenter_register_girl = 0x7f0b0062;
        public static final int fx_usercenter_register_man = 0x7f0b0061;
        public static final int fx_usercenter_register_password = 0x7f0b0057;
        public static final int fx_usercenter_register_password_access_length = 0x7f0b0069;
        public static final int fx_usercenter_register_register = 0x7f0b0060;
        public static final int fx_usercenter_register_secrecy = 0x7f0b0063;
        public static final int fx_usercenter_register_showpsw = 0x7f0b005d;
        public static final int fx_usercenter_register_success = 0x7f0b0068;
        public static final int fx_usercenter_register_user_account_hint = 0x7f0b005a;
        public static final int fx_usercenter_register_user_passwd2_hint = 0x7f0b005c;
        public static final int fx_usercenter_register_user_passwd_hint = 0x7f0b005b;
        public static final int fx_usercenter_register_useremail_access_format = 0x7f0b0067;
        public static final int fx_usercenter_register_useremail_access_length = 0x7f0b0066;
        public static final int fx_usercenter_reigster_password_confirm = 0x7f0b0058;
        public static final int fx_usercenter_resetpsw_confirm = 0x7f0b007d;
        public static final int fx_usercenter_resetpsw_emailsend = 0x7f0b007f;
        public static final int fx_usercenter_resetpsw_next = 0x7f0b007e;
        public static final int fx_usercenter_resetpsw_nosecurity = 0x7f0b0080;
        public static final int fx_usercenter_userinfo_binding_code = 0x7f0b0077;
        public static final int fx_usercenter_userinfo_birthday = 0x7f0b006e;
        public static final int fx_usercenter_userinfo_btn_bindingemail = 0x7f0b0076;
        public static final int fx_usercenter_userinfo_btn_bindingphone = 0x7f0b0075;
        public static final int fx_usercenter_userinfo_btn_submit = 0x7f0b0072;
        public static final int fx_usercenter_userinfo_email = 0x7f0b006c;
        public static final int fx_usercenter_userinfo_emailsend = 0x7f0b0078;
        public static final int fx_usercenter_userinfo_name = 0x7f0b006a;
        public static final int fx_usercenter_userinfo_nodata_hint = 0x7f0b0071;
        public static final int fx_usercenter_userinfo_phone = 0x7f0b006b;
        public static final int fx_usercenter_userinfo_qq = 0x7f0b006d;
        public static final int fx_usercenter_userinfo_retpsw_but_getnum_waiting = 0x7f0b0073;
        public static final int fx_usercenter_userinfo_retpsw_getcode_again = 0x7f0b0074;
        public static final int fx_usercenter_userinfo_sexs = 0x7f0b006f;
        public static final int fx_usercenter_userinfo_sig = 0x7f0b0070;
        public static final int fx_usercenter_wrong_account = 0x7f0b0043;
        public static final int fx_usercenter_wrong_email = 0x7f0b0044;
        public static final int fx_usercenter_wrong_neterror = 0x7f0b0040;
        public static final int fx_usercenter_wrong_phone = 0x7f0b0042;
        public static final int fx_usercenter_wrong_psw = 0x7f0b0041;
        public static final int fx_usercenter_wrong_pswthree = 0x7f0b0046;
        public static final int fx_usercenter_wrong_pswtwo = 0x7f0b0045;
        public static final int fx_usercenter_wrong_putacount = 0x7f0b0048;
        public static final int fx_usercenter_wrong_putcode = 0x7f0b004b;
        public static final int fx_usercenter_wrong_putemail = 0x7f0b004a;
        public static final int fx_usercenter_wrong_putphone = 0x7f0b0049;
        public static final int fx_usercenter_wrong_putpsw = 0x7f0b0047;
        public static final int fxusercenter_interface_accountinfo = 0x7f0b003a;
        public static final int fxusercenter_interface_bingdinginfo = 0x7f0b0034;
        public static final int fxusercenter_interface_emailbind = 0x7f0b0038;
        public static final int fxusercenter_interface_emailunbind = 0x7f0b0039;
        public static final int fxusercenter_interface_getPhoneCode = 0x7f0b002d;
        public static final int fxusercenter_interface_login_account = 0x7f0b0026;
        public static final int fxusercenter_interface_login_email = 0x7f0b0028;
        public static final int fxusercenter_interface_login_phone = 0x7f0b0027;
        public static final int fxusercenter_interface_logout = 0x7f0b0029;
        public static final int fxusercenter_interface_phonebind = 0x7f0b0035;
        public static final int fxusercenter_interface_phonebindgetcode = 0x7f0b0037;
        public static final int fxusercenter_interface_phoneunbind = 0x7f0b0036;
        public static final int fxusercenter_interface_register = 0x7f0b002c;
        public static final int fxusercenter_interface_register_email = 0x7f0b002b;
        public static final int fxusercenter_interface_register_phone = 0x7f0b002a;
        public static final int fxusercenter_interface_resetPwsByEmail = 0x7f0b002f;
        public static final int fxusercenter_interface_resetPwsBySms = 0x7f0b002e;
        public static final int fxusercenter_interface_updata_pwd = 0x7f0b0033;
        public static final int fxusercenter_interface_userinfo = 0x7f0b0030;
        public static final int fxusercenter_interface_userinfo_photo_updata = 0x7f0b0032;
        public static final int fxusercenter_interface_userinfo_updata = 0x7f0b0031;
        public static final int interface_ip = 0x7f0b0023;
        public static final int interface_port = 0x7f0b0024;
        public static final int interface_pro_name = 0x7f0b0025;
        public static final int title_activity_main = 0x7f0b003b;
    }
    public static final class style {
        public static final int DialogSheetAnimation = 0x7f0c0090;
        public static final int DialogTopToBottom = 0x7f0c0093;
        public static final int NPWidget = 0x7f0c0088;
        public static final int NPWidget_Holo_Light_NumberPicker = 0x7f0c008b;
        public static final int NPWidget_Holo_NumberPicker = 0x7f0c008a;
        public static final int NPWidget_NumberPicker = 0x7f0c0089;
        public static final int fx_android_tools_dialog_btn = 0x7f0c008d;
        public static final int fx_android_tools_transparent_dialog = 0x7f0c008c;
        public static final int fx_usercenter_radio_style = 0x7f0c008e;
        public static final int fx_usercenter_dialog_btn = 0x7f0c008f;
        public static final int fx_usercenter_dialog_top = 0x7f0c0092;
        public static final int fx_usercenter_dialog_bottom = 0x7f0c0091;
    }
    public static final class styleable {
        public static final int[] CustomAttributes = new int[] {
            0x7f0100a0,
            0x7f0100a1,
            0x7f0100a2,
            0x7f0100a3,
            0x7f0100a4,
            0x7f0100a5,
            0x7f0100a6,
            0x7f0100a7,
            0x7f0100a8,
            0x7f0100a9,
            0x7f0100aa,
            0x7f0100ab,
            0x7f0100ac,
            0x7f0100ad,
            0x7f0100ae,
            0x7f0100af
        };
        public static final int CustomAttributes_animate = 13;
        public static final int CustomAttributes_check = 8;
        public static final int CustomAttributes_checkBoxSize = 9;
        public static final int CustomAttributes_clickAfterRipple = 15;
        public static final int CustomAttributes_iconDrawable = 11;
        public static final int CustomAttributes_iconSize = 12;
        public static final int CustomAttributes_max = 3;
        public static final int CustomAttributes_min = 4;
        public static final int CustomAttributes_progress = 6;
        public static final int CustomAttributes_ringWidth = 7;
        public static final int CustomAttributes_rippleBorderRadius = 14;
        public static final int CustomAttributes_rippleColor = 0;
        public static final int CustomAttributes_rippleSpeed = 1;
        public static final int CustomAttributes_showNumberIndicator = 2;
        public static final int CustomAttributes_thumbSize = 10;
        public static final int CustomAttributes_value = 5;
        public static final int[] FloatLabel = new int[] {
            0x101009a,
            0x10100af,
            0x10100f2,
            0x101014f,
            0x1010150,
            0x1010220,
            0x7f0100c8,
            0x7f0100c9,
            0x7f0100ca,
            0x7f0100cb,
            0x7f0100cc,
            0x7f0100cd
        };
        public static final int FloatLabel_android_gravity = 1;
        public static final int FloatLabel_android_hint = 4;
        public static final int FloatLabel_android_inputType = 5;
        public static final int FloatLabel_android_layout = 2;
        public static final int FloatLabel_android_text = 3;
        public static final int FloatLabel_android_textColorHint = 0;
        public static final int FloatLabel_floatLabelBackground = 8;
        public static final int FloatLabel_floatLabelColor = 6;
        public static final int FloatLabel_floatLabelHintTextColor = 11;
        public static final int FloatLabel_floatLabelMsgBack = 10;
        public static final int FloatLabel_floatLabelTextColor = 9;
        public static final int FloatLabel_floatLabelTextSize = 7;
        public static final int[] NumberPicker = new int[] {
            0x7f010095,
            0x7f010096,
            0x7f010097,
            0x7f010098,
            0x7f010099,
            0x7f01009a,
            0x7f01009b,
            0x7f01009c,
            0x7f01009d,
            0x7f01009e,
            0x7f01009f
        };
        public static final int NumberPicker_internalLayout = 8;
        public static final int NumberPicker_internalMaxHeight = 5;
        public static final int NumberPicker_internalMaxWidth = 7;
        public static final int NumberPicker_internalMinHeight = 4;
        public static final int NumberPicker_internalMinWidth = 6;
        public static final int NumberPicker_selectionDivider = 1;
        public static final int NumberPicker_selectionDividerHeight = 2;
        public static final int NumberPicker_selectionDividersDistance = 3;
        public static final int NumberPicker_selector_wheel_item_count = 10;
        public static final int NumberPicker_solidColor = 0;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;
    }
}
