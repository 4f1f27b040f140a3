/*
 * Holds a flat table of named int constants with no methods, no mutable state and no required call
 * order; code elsewhere reads a field when it needs that fixed number. Each field is static and
 * final with a literal initializer, so it is a compile-time constant. The compiler copies the
 * value into every class that reads it, and a changed number takes effect there only once those
 * classes are recompiled. All values in the class are distinct, so any of them can share a switch
 * statement as case labels without a duplicate-label compile error.
 */
package dk.ixmerex.android.util;

/**
 * The class is final and declares only constants, so it cannot be subclassed. Reading a field
 * costs nothing at run time because the value is already folded into the caller.
 */
public final class DrawableResources {
    /**
     * In this first block the values rise strictly in declaration order, which is also the
     * alphabetical order of the names. For example, background_tab 2130837600 comes before
     * black_cursor 2130837604. A new name added out of that order still compiles, but it breaks
     * the pattern.
     */
    public static final int background_tab = 2130837600;

    /**
     * Numbers skipped between neighbours, such as 2130837601 to 2130837603 here, belong to no
     * field in this class. A reverse lookup from one of those numbers to a name would find
     * nothing.
     */
    public static final int black_cursor = 2130837604;
    public static final int btn_blue = 2130837606;
    /**
     * The four button_blue variants take the consecutive values 2130837613 to 2130837616, with the
     * unsuffixed name first.
     */
    public static final int button_blue = 2130837613;
    public static final int button_blue_disabled = 2130837614;
    public static final int button_blue_normal = 2130837615;
    public static final int button_blue_pressed = 2130837616;
    /**
     * A field named checkbox also exists in ViewIdResources with a different value, 2131099699
     * against 2130837620 here. A static import of both fields into one file makes the simple name
     * ambiguous, so callers must qualify it with the class name.
     */
    public static final int checkbox = 2130837620;
    public static final int checkbox_focused_normal = 2130837621;
    public static final int checkbox_focused_selected = 2130837622;
    public static final int checkbox_normal = 2130837623;
    public static final int checkbox_normal_selected = 2130837624;

    public static final int fs_hilight = 2130837671;

    /**
     * The ic_action_light names form one unbroken run from 2130837677 to 2130837720, one step per
     * line for 44 names. Inserting a name inside the run means renumbering every field after it,
     * or the run breaks.
     */
    public static final int ic_action_light_add = 2130837677;
    public static final int ic_action_light_add_cloud_account = 2130837678;
    public static final int ic_action_light_attach = 2130837679;
    public static final int ic_action_light_call = 2130837680;
    public static final int ic_action_light_cancel = 2130837681;
    public static final int ic_action_light_check = 2130837682;
    public static final int ic_action_light_cloud = 2130837683;
    public static final int ic_action_light_copy = 2130837684;
    public static final int ic_action_light_cut = 2130837685;
    public static final int ic_action_light_database = 2130837686;
    public static final int ic_action_light_delete = 2130837687;
    public static final int ic_action_light_done = 2130837688;
    public static final int ic_action_light_edit = 2130837689;
    public static final int ic_action_light_favorite = 2130837690;
    public static final int ic_action_light_favorites = 2130837691;
    public static final int ic_action_light_filter = 2130837692;
    public static final int ic_action_light_folder = 2130837693;
    public static final int ic_action_light_help = 2130837694;
    public static final int ic_action_light_info = 2130837695;
    public static final int ic_action_light_locate = 2130837696;
    public static final int ic_action_light_mail = 2130837697;
    public static final int ic_action_light_mail_add = 2130837698;
    public static final int ic_action_light_microphone = 2130837699;
    public static final int ic_action_light_overflow = 2130837700;
    public static final int ic_action_light_paste = 2130837701;
    public static final int ic_action_light_photo = 2130837702;
    public static final int ic_action_light_play = 2130837703;
    public static final int ic_action_light_refresh = 2130837704;
    public static final int ic_action_light_remote_folder = 2130837705;
    public static final int ic_action_light_save = 2130837706;
    public static final int ic_action_light_scan = 2130837707;
    public static final int ic_action_light_sdcard = 2130837708;
    public static final int ic_action_light_search = 2130837709;
    public static final int ic_action_light_select_all = 2130837710;
    public static final int ic_action_light_send = 2130837711;
    public static final int ic_action_light_setting = 2130837712;
    public static final int ic_action_light_share = 2130837713;
    public static final int ic_action_light_star = 2130837714;
    public static final int ic_action_light_unfavorite = 2130837715;
    public static final int ic_action_light_unselect = 2130837716;
    public static final int ic_action_light_user = 2130837717;
    public static final int ic_action_light_user_add = 2130837718;
    public static final int ic_action_light_video = 2130837719;
    public static final int ic_action_light_view = 2130837720;
    /**
     * This name lacks the light segment, yet its value 2130837721 continues straight on from
     * ic_action_light_view 2130837720.
     */
    public static final int ic_action_view = 2130837721;

    public static final int ic_add = 2130837722;

    public static final int ic_amazon = 2130837723;

    /**
     * The value jumps from ic_amazon 2130837723 to 2130837744, leaving 20 numbers without a name
     * here.
     */
    public static final int ic_bell = 2130837744;

    public static final int ic_bitcasa = 2130837745;
    public static final int ic_block = 2130837746;
    public static final int ic_box_net = 2130837747;

    public static final int ic_check = 2130837755;

    public static final int ic_clock = 2130837756;
    public static final int ic_cloudme = 2130837757;
    public static final int ic_copy = 2130837758;
    public static final int ic_cubby = 2130837759;
    public static final int ic_dash_chart_bar = 2130837760;
    public static final int ic_dash_gear = 2130837761;
    public static final int ic_dash_harddisk = 2130837762;
    public static final int ic_dash_help_black = 2130837763;
    public static final int ic_dash_info_blue = 2130837764;
    public static final int ic_dash_user_group = 2130837765;
    public static final int ic_dash_video = 2130837766;
    public static final int ic_database = 2130837767;

    public static final int ic_digital_bucket = 2130837770;
    public static final int ic_diskcast = 2130837771;
    public static final int ic_dlna = 2130837772;
    public static final int ic_down = 2130837773;
    public static final int ic_dropbox = 2130837774;
    public static final int ic_dumptruck = 2130837775;
    public static final int ic_favorite = 2130837776;
    public static final int ic_file_download = 2130837777;
    public static final int ic_file_upload = 2130837778;
    /**
     * The ic_filemanager names take 15 consecutive values, 2130837779 to 2130837793, in
     * alphabetical order.
     */
    public static final int ic_filemanager_application = 2130837779;
    public static final int ic_filemanager_archive = 2130837780;
    public static final int ic_filemanager_chart_pie = 2130837781;
    public static final int ic_filemanager_default = 2130837782;
    public static final int ic_filemanager_doc = 2130837783;
    public static final int ic_filemanager_folder = 2130837784;
    public static final int ic_filemanager_folder_upload = 2130837785;
    public static final int ic_filemanager_html = 2130837786;
    public static final int ic_filemanager_music = 2130837787;
    public static final int ic_filemanager_pdf = 2130837788;
    public static final int ic_filemanager_photo = 2130837789;
    public static final int ic_filemanager_spreadsheet = 2130837790;
    public static final int ic_filemanager_txt = 2130837791;
    public static final int ic_filemanager_video = 2130837792;
    public static final int ic_filemanager_xml = 2130837793;
    public static final int ic_ftp = 2130837794;
    public static final int ic_godaddy = 2130837795;
    public static final int ic_google_docs = 2130837796;
    public static final int ic_google_drive = 2130837797;
    public static final int ic_hidrive = 2130837798;
    public static final int ic_huddle = 2130837799;

    public static final int ic_info = 2130837800;

    public static final int ic_livedrive = 2130837802;
    public static final int ic_mega = 2130837803;
    public static final int ic_megacloud = 2130837804;
    public static final int ic_menu_add_folder = 2130837805;
    public static final int ic_mydrive_ch = 2130837806;
    public static final int ic_mykolab = 2130837807;
    public static final int ic_navigation_drawer = 2130837808;
    public static final int ic_netdocuments = 2130837809;
    public static final int ic_onedrive = 2130837810;
    public static final int ic_owncloud = 2130837811;

    public static final int ic_padlock = 2130837812;

    public static final int ic_picasa = 2130837813;
    public static final int ic_plus = 2130837814;

    public static final int ic_rotate = 2130837819;
    public static final int ic_sdcard = 2130837820;
    public static final int ic_search = 2130837821;
    public static final int ic_sftp = 2130837822;
    public static final int ic_smb_share = 2130837823;
    public static final int ic_smiley = 2130837824;

    /**
     * Another gap: ic_smiley is 2130837824 and ic_storegate is 2130837831, so 2130837825 to
     * 2130837830 have no field here.
     */
    public static final int ic_storegate = 2130837831;
    public static final int ic_sugarsync = 2130837832;


    public static final int ic_sync_now = 2130837833;

    public static final int ic_twoway = 2130837834;
    public static final int ic_ubuntu_one = 2130837835;


    public static final int ic_up = 2130837836;

    public static final int ic_warning_blue = 2130837837;

    public static final int ic_web_de = 2130837838;
    public static final int ic_webdav = 2130837839;
    public static final int ic_yandex_disk = 2130837840;

    /**
     * The last four names of the first block are widely spaced: 2130837844, 2130837879, 2130837891
     * and 2130837903. textfield_default is the largest value in the class.
     */
    public static final int left_border = 2130837844;

    public static final int rounded_border = 2130837879;
    public static final int square_border = 2130837891;

    public static final int textfield_default = 2130837903;


    /**
     * This block writes the modifiers as final static, which means the same as static final. Its
     * values run without gaps from 2130837510 to 2130837596, 87 fields in all. Every one is below
     * background_tab 2130837600, so the two blocks never overlap even though this one is declared
     * second.
     */
    public final static int abc_ab_bottom_solid_dark_holo = 2130837510;
    public final static int abc_ab_bottom_solid_light_holo = 2130837511;
    public final static int abc_ab_bottom_transparent_dark_holo = 2130837512;
    public final static int abc_ab_bottom_transparent_light_holo = 2130837513;
    public final static int abc_ab_share_pack_holo_dark = 2130837514;
    public final static int abc_ab_share_pack_holo_light = 2130837515;
    /**
     * Most dark and light pairs take adjacent values with the dark variant first, for example
     * 2130837516 and 2130837517 here.
     */
    public final static int abc_ab_solid_dark_holo = 2130837516;
    public final static int abc_ab_solid_light_holo = 2130837517;
    public final static int abc_ab_stacked_solid_dark_holo = 2130837518;
    public final static int abc_ab_stacked_solid_light_holo = 2130837519;
    public final static int abc_ab_stacked_transparent_dark_holo = 2130837520;
    public final static int abc_ab_stacked_transparent_light_holo = 2130837521;
    public final static int abc_ab_transparent_dark_holo = 2130837522;
    public final static int abc_ab_transparent_light_holo = 2130837523;
    public final static int abc_cab_background_bottom_holo_dark = 2130837524;
    public final static int abc_cab_background_bottom_holo_light = 2130837525;
    public final static int abc_cab_background_top_holo_dark = 2130837526;
    public final static int abc_cab_background_top_holo_light = 2130837527;
    public final static int abc_ic_ab_back_holo_dark = 2130837528;
    public final static int abc_ic_ab_back_holo_light = 2130837529;
    public final static int abc_ic_cab_done_holo_dark = 2130837530;
    public final static int abc_ic_cab_done_holo_light = 2130837531;
    /**
     * The pairing breaks in the clear icons: 2130837532 to 2130837535 carry no dark or light
     * suffix, or only a light one.
     */
    public final static int abc_ic_clear = 2130837532;
    public final static int abc_ic_clear_disabled = 2130837533;
    public final static int abc_ic_clear_holo_light = 2130837534;
    public final static int abc_ic_clear_normal = 2130837535;
    public final static int abc_ic_clear_search_api_disabled_holo_light = 2130837536;
    public final static int abc_ic_clear_search_api_holo_light = 2130837537;
    public final static int abc_ic_commit_search_api_holo_dark = 2130837538;
    public final static int abc_ic_commit_search_api_holo_light = 2130837539;
    public final static int abc_ic_go = 2130837540;
    public final static int abc_ic_go_search_api_holo_light = 2130837541;
    public final static int abc_ic_menu_moreoverflow_normal_holo_dark = 2130837542;
    public final static int abc_ic_menu_moreoverflow_normal_holo_light = 2130837543;
    public final static int abc_ic_menu_share_holo_dark = 2130837544;
    public final static int abc_ic_menu_share_holo_light = 2130837545;
    public final static int abc_ic_search = 2130837546;
    public final static int abc_ic_search_api_holo_light = 2130837547;
    public final static int abc_ic_voice_search = 2130837548;
    public final static int abc_ic_voice_search_api_holo_light = 2130837549;
    public final static int abc_item_background_holo_dark = 2130837550;
    public final static int abc_item_background_holo_light = 2130837551;
    public final static int abc_list_divider_holo_dark = 2130837552;
    public final static int abc_list_divider_holo_light = 2130837553;
    public final static int abc_list_focused_holo = 2130837554;
    public final static int abc_list_longpressed_holo = 2130837555;
    public final static int abc_list_pressed_holo_dark = 2130837556;
    public final static int abc_list_pressed_holo_light = 2130837557;
    public final static int abc_list_selector_background_transition_holo_dark = 2130837558;
    public final static int abc_list_selector_background_transition_holo_light = 2130837559;
    public final static int abc_list_selector_disabled_holo_dark = 2130837560;
    public final static int abc_list_selector_disabled_holo_light = 2130837561;
    public final static int abc_list_selector_holo_dark = 2130837562;
    public final static int abc_list_selector_holo_light = 2130837563;
    public final static int abc_menu_dropdown_panel_holo_dark = 2130837564;
    public final static int abc_menu_dropdown_panel_holo_light = 2130837565;
    public final static int abc_menu_hardkey_panel_holo_dark = 2130837566;
    public final static int abc_menu_hardkey_panel_holo_light = 2130837567;
    public final static int abc_search_dropdown_dark = 2130837568;
    public final static int abc_search_dropdown_light = 2130837569;
    public final static int abc_spinner_ab_default_holo_dark = 2130837570;
    public final static int abc_spinner_ab_default_holo_light = 2130837571;
    public final static int abc_spinner_ab_disabled_holo_dark = 2130837572;
    public final static int abc_spinner_ab_disabled_holo_light = 2130837573;
    public final static int abc_spinner_ab_focused_holo_dark = 2130837574;
    public final static int abc_spinner_ab_focused_holo_light = 2130837575;
    public final static int abc_spinner_ab_holo_dark = 2130837576;
    public final static int abc_spinner_ab_holo_light = 2130837577;
    public final static int abc_spinner_ab_pressed_holo_dark = 2130837578;
    public final static int abc_spinner_ab_pressed_holo_light = 2130837579;
    /**
     * The five tab names take 2130837580 to 2130837584 in declaration order.
     */
    public final static int abc_tab_indicator_ab_holo = 2130837580;
    public final static int abc_tab_selected_focused_holo = 2130837581;
    public final static int abc_tab_selected_holo = 2130837582;
    public final static int abc_tab_selected_pressed_holo = 2130837583;
    public final static int abc_tab_unselected_pressed_holo = 2130837584;
    public final static int abc_textfield_search_default_holo_dark = 2130837585;
    public final static int abc_textfield_search_default_holo_light = 2130837586;
    public final static int abc_textfield_search_right_default_holo_dark = 2130837587;
    public final static int abc_textfield_search_right_default_holo_light = 2130837588;
    public final static int abc_textfield_search_right_selected_holo_dark = 2130837589;
    public final static int abc_textfield_search_right_selected_holo_light = 2130837590;
    public final static int abc_textfield_search_selected_holo_dark = 2130837591;
    public final static int abc_textfield_search_selected_holo_light = 2130837592;
    public final static int abc_textfield_searchview_holo_dark = 2130837593;
    public final static int abc_textfield_searchview_holo_light = 2130837594;
    public final static int abc_textfield_searchview_right_holo_dark = 2130837595;
    /**
     * At 2130837596 this is the largest value in the block, four below the smallest value of the
     * first block.
     */
    public final static int abc_textfield_searchview_right_holo_light = 2130837596;
}
