package com.bralaria.drivesafe.lib;

public final class R {
    public static final class anim {
        public static final int expand_control = 0x7f040000;
        public static final int shrink_control = 0x7f040001;
    }
    public static final class color {
        public static final int black = 0x7f080001;
        public static final int darkTransparent = 0x7f080004;
        public static final int lightTransparent = 0x7f080003;
        public static final int transparent = 0x7f080002;
        public static final int white = 0x7f080000;
    }
    public static final class drawable {
        public static final int background_off = 0x7f020000;
        public static final int background_on = 0x7f020001;
        public static final int ic_launcher = 0x7f020002;
        public static final int icon = 0x7f020003;
        public static final int icon_notify = 0x7f020004;
        public static final int rbutton_ondown = 0x7f020005;
        public static final int rbutton_onup = 0x7f020006;
        public static final int widget_button_states = 0x7f020007;
    }
    public static final class id {
        public static final int ImageButton01 = 0x7f0a0001;
        public static final int Instructions = 0x7f0a0011;
        public static final int _purchase_featureTextView1 = 0x7f0a001d;
        public static final int _purchase_featureTextView2 = 0x7f0a001e;
        public static final int _purchase_featureTextView3 = 0x7f0a001f;
        public static final int _purchase_splashcancel = 0x7f0a0019;
        public static final int _purchase_splashdonate = 0x7f0a0018;
        public static final int _purchase_splashscreenprogress = 0x7f0a001a;
        public static final int _purchase_splashscreenversiontext = 0x7f0a0017;
        public static final int _purchase_textView1 = 0x7f0a001c;
        public static final int _purchase_titleTextView = 0x7f0a001b;
        public static final int about = 0x7f0a0000;
        public static final int aboutappnametext = 0x7f0a0002;
        public static final int aboutcopyrighttext = 0x7f0a0004;
        public static final int abouteulatext = 0x7f0a0005;
        public static final int aboutok = 0x7f0a0006;
        public static final int aboutversiontext = 0x7f0a0003;
        public static final int adLayout = 0x7f0a0010;
        public static final int always_radio_button = 0x7f0a000f;
        public static final int bottom_radio_button_layout = 0x7f0a000e;
        public static final int donate = 0x7f0a0007;
        public static final int dontShowAgain = 0x7f0a0021;
        public static final int driving_radio_button = 0x7f0a0009;
        public static final int driving_speed_seekbar = 0x7f0a000b;
        public static final int driving_speed_text = 0x7f0a000d;
        public static final int feedbackInstructions = 0x7f0a0020;
        public static final int feedbackNow = 0x7f0a0023;
        public static final int on_off_togglebutton = 0x7f0a0012;
        public static final int overlayLayout = 0x7f0a0015;
        public static final int remindCancel = 0x7f0a0022;
        public static final int scrollview = 0x7f0a0016;
        public static final int seekbar_layout = 0x7f0a000a;
        public static final int top_radio_button_layout = 0x7f0a0008;
        public static final int viewSwitcher = 0x7f0a0014;
        public static final int walking_speed_text = 0x7f0a000c;
        public static final int DoneButton = 0x7f0a0013;
        public static final int ImageBackground = 0x7f0a0024;
        public static final int OptionsImageButton = 0x7f0a0025;
    }
    public static final class layout {
        public static final int about = 0x7f030000;
        public static final int button_layout = 0x7f030001;
        public static final int main = 0x7f030002;
        public static final int purchasedialog_lib = 0x7f030003;
        public static final int ratingreminder = 0x7f030004;
        public static final int sms_widget = 0x7f030005;
    }
    public static final class raw {
        public static final int app_close = 0x7f060000;
        public static final int app_open = 0x7f060001;
    }
    public static final class string {
        public static final int Instructions = 0x7f07000c;
        public static final int about = 0x7f070009;
        public static final int app_name = 0x7f070001;
        public static final int autoAnswerTurnedOff = 0x7f070011;
        public static final int copyrightstring = 0x7f070007;
        public static final int default_always_message = 0x7f07000e;
        public static final int default_driving_message = 0x7f07000d;
        public static final int drivingInstMessage = 0x7f07000f;
        public static final int hello = 0x7f070000;
        public static final int instructions = 0x7f070002;
        public static final int later = 0x7f070004;
        public static final int neverShowAgain = 0x7f070003;
        public static final int normalRespondInst = 0x7f070010;
        public static final int now = 0x7f070005;
        public static final int share = 0x7f070008;
        public static final int versionstring = 0x7f070006;
        public static final int walking = 0x7f07000a;
        public static final int driving = 0x7f07000b;
    }
    public static final class style {
        public static final int AppTheme = 0x7f090000;
    }
    public static final class xml {
        public static final int smswidgetinfo = 0x7f050000;
    }
}
