package jp.co.alneto.android.widget.calendar;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int bubble_dark_background=0x7f050002;
        public static final int delete_color_filter=0x7f050003;
        public static final int grid_dark_background=0x7f050001;
        public static final int window_background=0x7f050000;
    }
    public static final class drawable {
        public static final int date=0x7f020000;
        public static final int focused_application_background=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int pressed_application_background=0x7f020003;
        public static final int shortcut_selector=0x7f020004;
    }
    public static final class id {
        public static final int about_message=0x7f070006;
        public static final int alertTitle=0x7f070003;
        public static final int button1=0x7f07000c;
        public static final int button2=0x7f07000e;
        public static final int button3=0x7f07000d;
        public static final int buttonPanel=0x7f07000a;
        public static final int contentPanel=0x7f070005;
        public static final int copyright=0x7f070009;
        public static final int copyrightPanel=0x7f070007;
        public static final int dateText=0x7f070012;
        public static final int icon=0x7f070002;
        public static final int leftSpacer=0x7f07000b;
        public static final int rightSpacer=0x7f07000f;
        public static final int titleDivider=0x7f070004;
        public static final int titleImage=0x7f070015;
        public static final int title_template=0x7f070001;
        public static final int topPanel=0x7f070000;
        public static final int url=0x7f070008;
        public static final int weekDayText=0x7f070013;
        public static final int widget=0x7f070011;
        public static final int widget2=0x7f070014;
        public static final int widget_layout=0x7f070010;
        public static final int yearMonthText=0x7f070016;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int calendar=0x7f030001;
    }
    public static final class string {
        public static final int about_copyright=0x7f060004;
        public static final int about_message=0x7f060005;
        public static final int about_url=0x7f060003;
        public static final int app_name=0x7f060000;
        public static final int close_button=0x7f060002;
        public static final int widget_name=0x7f060001;
    }
    public static final class xml {
        public static final int widget_calendar=0x7f040000;
    }
}
