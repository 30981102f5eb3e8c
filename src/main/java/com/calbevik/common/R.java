package com.calbevik.common;

public final class R {

    private R() {
    }

    public static final class animator {
        public static final int press_zoom = 2130837537;

        private animator() {
        }
    }

    public static final class attr {
        public static final int roundRadius = 2130969693;

        private attr() {
        }
    }

    public static final class color {
        public static final int teal_200 = 2131100362;

        private color() {
        }
    }

    public static final class dimen {
        public static final int base_dp_20 = 2131165271;
        public static final int base_dp_56 = 2131165272;
        public static final int base_dp_8 = 2131165273;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ai_icon_bg = 2131230805;
        public static final int btn_bg_blue = 2131230907;
        public static final int btn_bg_red = 2131230908;
        public static final int btn_ok_bg = 2131230913;
        public static final int btn_open_vip_dialog_bg = 2131230914;
        public static final int btn_pricacy_policy_disagree_bg = 2131230915;
        public static final int btn_pricacy_policy_enter_bg = 2131230916;
        public static final int btn_public_bg = 2131230917;
        public static final int btn_public_bg_1 = 2131230918;
        public static final int btn_send_normal_ai_bg = 2131230923;
        public static final int btn_send_press_ai_bg = 2131230924;
        public static final int btn_set_bg = 2131230925;
        public static final int btn_update_cancle = 2131230926;
        public static final int dialog_edit_bg = 2131230939;
        public static final int dialog_free_bg = 2131230940;
        public static final int dialog_login_bg_mid = 2131230941;
        public static final int dialog_upate_bg = 2131230942;
        public static final int dislike_icon = 2131230943;
        public static final int edt_ai_bg = 2131230944;
        public static final int item_vip_check_bg = 2131231075;
        public static final int item_vip_normal_bg = 2131231076;
        public static final int login_dialog_bg = 2131231325;
        public static final int login_dialog_buy_top = 2131231326;
        public static final int mediation_btn_bg_creative = 2131231345;
        public static final int pg = 2131231372;
        public static final int play_song_list_bg = 2131231373;
        public static final int pricacy_policy_title_bg = 2131231375;
        public static final int public_fff_fff_10_bg = 2131231438;
        public static final int public_fff_fff_12_bg = 2131231439;
        public static final int public_fff_fff_12_top_bg = 2131231440;
        public static final int public_fff_fff_16_bg = 2131231441;
        public static final int shape_hong = 2131231465;
        public static final int shape_l = 2131231466;
        public static final int shape_www = 2131231468;
        public static final int splash_bg_custom_skip_view = 2131231469;
        public static final int tt_ad_cover_btn_begin_bg = 2131231475;
        public static final int unlock_ad_bg = 2131231653;
        public static final int vip_bottom_bg = 2131231669;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ad_contentPanel = 2131361880;
        public static final int ad_title_creative_btn_layout = 2131361888;
        public static final int app_info = 2131361916;
        public static final int app_name = 2131361918;
        public static final int author_name = 2131361927;
        public static final int btn_cancel = 2131361975;
        public static final int btn_listitem_creative = 2131361977;
        public static final int btn_listitem_remove = 2131361978;
        public static final int btn_listitem_stop = 2131361979;
        public static final int btn_submit = 2131361985;
        public static final int btn_update = 2131361986;
        public static final int developer_test = 2131362075;
        public static final int function_test = 2131362187;
        public static final int icon_source_layout = 2131362211;
        public static final int img_ad_image = 2131362217;
        public static final int img_back = 2131362218;
        public static final int img_progress = 2131362223;
        public static final int iv_icon = 2131362254;
        public static final int iv_listitem_dislike = 2131362256;
        public static final int iv_listitem_dislike_layout = 2131362257;
        public static final int iv_listitem_icon = 2131362259;
        public static final int iv_listitem_image = 2131362260;
        public static final int iv_listitem_image1 = 2131362261;
        public static final int iv_listitem_image2 = 2131362262;
        public static final int iv_listitem_image3 = 2131362263;
        public static final int iv_listitem_video = 2131362264;
        public static final int layout_image_group = 2131362959;
        public static final int ll_title_bg = 2131362991;
        public static final int logo_area = 2131363006;
        public static final int native_ad_close = 2131363076;
        public static final int native_ad_content_image_area = 2131363077;
        public static final int native_ad_desc = 2131363078;
        public static final int native_ad_from = 2131363079;
        public static final int native_ad_image = 2131363080;
        public static final int native_ad_install_btn = 2131363081;
        public static final int native_ad_logo = 2131363082;
        public static final int native_ad_logo_container = 2131363083;
        public static final int native_ad_shake_view_container = 2131363084;
        public static final int native_ad_slide_view_container = 2131363085;
        public static final int native_ad_title = 2131363086;
        public static final int native_self_adlogo = 2131363089;
        public static final int package_size = 2131363138;
        public static final int permission_test = 2131363151;
        public static final int permissions_content = 2131363152;
        public static final int permissions_url = 2131363153;
        public static final int privacy_agreement = 2131363165;
        public static final int privacy_test = 2131363166;
        public static final int progressBar1 = 2131363169;
        public static final int reg_url = 2131363204;
        public static final int rl_ad_root = 2131363237;
        public static final int six_info = 2131363293;
        public static final int splash_ad_container = 2131363318;
        public static final int toastText = 2131363398;
        public static final int tt_ad_logo = 2131363414;
        public static final int tv_content = 2131363461;
        public static final int tv_dialog_cancle = 2131363465;
        public static final int tv_dialog_content = 2131363466;
        public static final int tv_dialog_enter = 2131363467;
        public static final int tv_dialog_title = 2131363468;
        public static final int tv_disagree = 2131363469;
        public static final int tv_listitem_ad_desc = 2131363477;
        public static final int tv_listitem_ad_source = 2131363478;
        public static final int tv_listitem_ad_title = 2131363479;
        public static final int tv_message = 2131363481;
        public static final int tv_progress_content = 2131363487;
        public static final int tv_progress_title = 2131363488;
        public static final int tv_source_desc_layout = 2131363494;
        public static final int tv_title = 2131363496;
        public static final int version_name = 2131363521;
        public static final int version_test = 2131363522;
        public static final int webview1 = 2131363578;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_splash_ad_show = 2131558437;
        public static final int activity_web = 2131558441;
        public static final int dialog_privacy_policy_layout = 2131558467;
        public static final int dialog_progress_layout = 2131558468;
        public static final int dialog_public_text_layout = 2131558469;
        public static final int dialog_public_text_layout_new = 2131558470;
        public static final int dialog_update_layout = 2131558472;
        public static final int dialog_welcome_layout = 2131558473;
        public static final int item_image_ad_layout = 2131558496;
        public static final int layout_native_self_mix = 2131558702;
        public static final int layout_toast = 2131558714;
        public static final int mediation_listitem_ad_download_btn_layout = 2131558734;
        public static final int mediation_listitem_ad_group_pic = 2131558735;
        public static final int mediation_listitem_ad_icon_source_layout = 2131558736;
        public static final int mediation_listitem_ad_large_pic = 2131558737;
        public static final int mediation_listitem_ad_large_video = 2131558738;
        public static final int mediation_listitem_ad_small_pic = 2131558739;
        public static final int mediation_listitem_ad_title_creative_btn_layout = 2131558740;
        public static final int mediation_listitem_ad_vertical_pic = 2131558741;
        public static final int music_fragment_list_1 = 2131558772;
        public static final int title_layout = 2131558832;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ad_close = 2131623937;
        public static final int close_ad_bg = 2131623947;
        public static final int icon_check_privacy_bg = 2131623955;
        public static final int icon_close_free_bg = 2131623956;
        public static final int icon_close_login_bg = 2131623957;
        public static final int icon_close_vip_dialog = 2131623958;
        public static final int icon_copy = 2131623959;
        public static final int icon_delete = 2131623960;
        public static final int icon_logo_bg = 2131623967;
        public static final int icon_normal_privacy_bg = 2131623979;
        public static final int icon_pricacy_policy = 2131623986;
        public static final int icon_progress_bg = 2131623987;
        public static final int icon_refresh = 2131623988;
        public static final int icon_song_list_download = 2131623996;
        public static final int icon_splash1 = 2131623997;
        public static final int icon_update_bg = 2131624002;
        public static final int img_back_black_bg = 2131624004;
        public static final int img_back_white_bg = 2131624005;
        public static final int music_data_icon_list_1 = 2131624020;
        public static final int welcome_bg = 2131624055;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int aliyun_device_key = 2131820574;
        public static final int app_id = 2131820576;
        public static final int csj_app_id = 2131820596;
        public static final int my_app_name = 2131820782;
        public static final int taku_app_id = 2131820869;
        public static final int taku_app_key = 2131820870;
        public static final int umeng_key = 2131821045;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_NewBrain = 2131886747;
        public static final int mydialog = 2131887221;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CircleImage_roundRadius = 0;
        public static final int[] CircleImage = {2130969693};

        private styleable() {
        }
    }
}
