package org.calbeto.svprogresshud;

public final class R {
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class layout {
        public static final int svprogresshud=0x7f03000f;
    }
    public static final class id {
        public static final int progressBar1=0x7f0b0035;
        public static final int waitloadingtextview=0x7f0b0036;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02001c;
        public static final int svprogresshud_bg=0x7f02003d;
    }
}
