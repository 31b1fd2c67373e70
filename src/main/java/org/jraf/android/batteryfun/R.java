package org.jraf.android.batteryfun;

public final class R {
    public static final class anim {
        public static final int dialog_enter=0x7f040000;
        public static final int dialog_exit=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int tab_text=0x7f060001;
        public static final int transparent=0x7f060000;
    }
    public static final class drawable {
        public static final int battery_0=0x7f020000;
        public static final int battery_1=0x7f020001;
        public static final int battery_2=0x7f020002;
        public static final int battery_3=0x7f020003;
        public static final int battery_4=0x7f020004;
        public static final int battery_5=0x7f020005;
        public static final int button=0x7f020006;
        public static final int button_disabled=0x7f020007;
        public static final int button_focused=0x7f020008;
        public static final int button_normal=0x7f020009;
        public static final int button_pressed=0x7f02000a;
        public static final int disabled=0x7f02000b;
        public static final int divider_horizontal_bright_opaque=0x7f02000c;
        public static final int dotdotdot=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int list_item_background=0x7f02000f;
        public static final int list_item_background_focus=0x7f020010;
        public static final int list_item_background_pressed=0x7f020011;
        public static final int popup_bottom_dark=0x7f020012;
        public static final int popup_bottom_medium=0x7f020013;
        public static final int popup_center_dark=0x7f020014;
        public static final int popup_top_dark=0x7f020015;
        public static final int scrollbar_handle_horizontal=0x7f020016;
        public static final int scrollbar_handle_vertical=0x7f020017;
        public static final int shadow=0x7f020018;
        public static final int tab=0x7f020019;
        public static final int tab_focused=0x7f02001a;
        public static final int tab_normal=0x7f02001b;
        public static final int tab_pressed=0x7f02001c;
        public static final int tab_selected=0x7f02001d;
        public static final int title_bar=0x7f02001e;
    }
    public static final class id {
        public static final int aboutTextView=0x7f0a0000;
        public static final int button_choose=0x7f0a000f;
        public static final int button_disable=0x7f0a0010;
        public static final int button_download=0x7f0a0006;
        public static final int button_select=0x7f0a0005;
        public static final int check=0x7f0a0003;
        public static final int container=0x7f0a0009;
        public static final int frameLayout=0x7f0a0007;
        public static final int menu_about=0x7f0a0011;
        public static final int name=0x7f0a0008;
        public static final int select_batteryLevel=0x7f0a000d;
        public static final int select_currentWallpaper=0x7f0a000b;
        public static final int select_disabled=0x7f0a000e;
        public static final int tabBar=0x7f0a0004;
        public static final int thumbnail=0x7f0a000a;
        public static final int title=0x7f0a0002;
        public static final int viewAnimator=0x7f0a000c;
        public static final int webView=0x7f0a0001;
    }
    public static final class layout {
        public static final int dialog_about=0x7f030000;
        public static final int dialog_eula=0x7f030001;
        public static final int dialog_text=0x7f030002;
        public static final int dialog_title=0x7f030003;
        public static final int download=0x7f030004;
        public static final int main=0x7f030005;
        public static final int remote_theme_item=0x7f030006;
        public static final int select=0x7f030007;
        public static final int theme_item=0x7f030008;
    }
    public static final class menu {
        public static final int common=0x7f090000;
    }
    public static final class raw {
        public static final int p0=0x7f050001;
        public static final int p1=0x7f050002;
        public static final int p2=0x7f050003;
        public static final int p3=0x7f050004;
        public static final int p4=0x7f050005;
        public static final int p5=0x7f050006;
        public static final int theme=0x7f050007;
        public static final int thumb=0x7f050008;
        public static final int eula=0x7f050000;
    }
    public static final class string {
        public static final int common_cancel=0x7f070018;
        public static final int common_ok=0x7f070017;
        public static final int common_progress_pleaseWait=0x7f070016;
        public static final int download_checkBack=0x7f070011;
        public static final int download_dialog_alreadyThere_message=0x7f070013;
        public static final int download_dialog_alreadyThere_title=0x7f070012;
        public static final int download_loading=0x7f070010;
        public static final int download_progress_downloading=0x7f070014;
        public static final int download_toast_downloaded=0x7f070015;
        public static final int error_noSdCard_message=0x7f07001b;
        public static final int error_noSdCard_title=0x7f07001a;
        public static final int app_name=0x7f070000;
        public static final int main_dialog_about_button_seeEula=0x7f07000d;
        public static final int main_dialog_about_message=0x7f07000c;
        public static final int main_dialog_about_title=0x7f07000b;
        public static final int main_dialog_eula_positive=0x7f07000f;
        public static final int main_dialog_eula_title=0x7f07000e;
        public static final int menu_about=0x7f070019;
        public static final int select_choose=0x7f070006;
        public static final int select_currentWallpaper=0x7f070004;
        public static final int select_disable=0x7f070007;
        public static final int select_disabled=0x7f070005;
        public static final int select_dialog_choose_title=0x7f070003;
        public static final int select_enable=0x7f070008;
        public static final int select_getMore=0x7f070009;
        public static final int select_progress_loading=0x7f07000a;
        public static final int tabIndicator_download=0x7f070002;
        public static final int tabIndicator_select=0x7f070001;
    }
    public static final class style {
        public static final int AlertDialog=0x7f080003;
        public static final int Animation=0x7f080004;
        public static final int Animation_Dialog=0x7f080005;
        public static final int Theme=0x7f080008;
        public static final int Theme_Dialog_Alert=0x7f080009;
        public static final int Widget_Button=0x7f080001;
        public static final int Widget_Tab=0x7f080000;
        public static final int Widget_TextView=0x7f080002;
        public static final int WindowTitle=0x7f080006;
        public static final int WindowTitleBackground=0x7f080007;
    }
}
