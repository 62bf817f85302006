package com.drabera.common.ad;

public final class R {

    public static final class attr {
        public static final int fpi_cornerRadius = 2130772422;
        public static final int fpi_gap = 2130772416;
        public static final int fpi_height = 2130772415;
        public static final int fpi_isSnap = 2130772419;
        public static final int fpi_selectColor = 2130772420;
        public static final int fpi_selectRes = 2130772423;
        public static final int fpi_strokeColor = 2130772418;
        public static final int fpi_strokeWidth = 2130772417;
        public static final int fpi_unselectColor = 2130772421;
        public static final int fpi_unselectRes = 2130772424;
        public static final int fpi_width = 2130772414;
        public static final int rci_cornerRadius = 2130772620;
        public static final int rci_gap = 2130772619;
        public static final int rci_height = 2130772618;
        public static final int rci_isSnap = 2130772625;
        public static final int rci_selectColor = 2130772622;
        public static final int rci_strokeColor = 2130772624;
        public static final int rci_strokeWidth = 2130772621;
        public static final int rci_unselectColor = 2130772623;
        public static final int rci_width = 2130772617;
    }

    public static final class layout {
        public static final int ad_dialog_content_layout = 2130968633;
        public static final int anim_dialog_layout = 2130968634;
    }

    public static final class mipmap {
        public static final int btn_close5 = 2130903048;
    }

    public static final class id {
        public static final int adRootContent = 2131624247;
        public static final int anim_container = 2131624250;
        public static final int fl_content_container = 2131624251;
        public static final int indicator = 2131624249;
        public static final int iv_close = 2131624252;
        public static final int viewPager = 2131624163;
        public static final int viewpager_instruction = 2131624248;
    }

    public static final class string {
        public static final int app_name = 2131165218;
    }

    public static final class styleable {
        public static final int[] FlycoPageIndicaor = {R.attr.fpi_width, R.attr.fpi_height, R.attr.fpi_gap, R.attr.fpi_strokeWidth, R.attr.fpi_strokeColor, R.attr.fpi_isSnap, R.attr.fpi_selectColor, R.attr.fpi_unselectColor, R.attr.fpi_cornerRadius, R.attr.fpi_selectRes, R.attr.fpi_unselectRes};
        public static final int FlycoPageIndicaor_fpi_cornerRadius = 8;
        public static final int FlycoPageIndicaor_fpi_gap = 2;
        public static final int FlycoPageIndicaor_fpi_height = 1;
        public static final int FlycoPageIndicaor_fpi_isSnap = 5;
        public static final int FlycoPageIndicaor_fpi_selectColor = 6;
        public static final int FlycoPageIndicaor_fpi_selectRes = 9;
        public static final int FlycoPageIndicaor_fpi_strokeColor = 4;
        public static final int FlycoPageIndicaor_fpi_strokeWidth = 3;
        public static final int FlycoPageIndicaor_fpi_unselectColor = 7;
        public static final int FlycoPageIndicaor_fpi_unselectRes = 10;
        public static final int FlycoPageIndicaor_fpi_width = 0;
        public static final int[] RoundCornerIndicaor = {R.attr.rci_width, R.attr.rci_height, R.attr.rci_gap, R.attr.rci_cornerRadius, R.attr.rci_strokeWidth, R.attr.rci_selectColor, R.attr.rci_unselectColor, R.attr.rci_strokeColor, R.attr.rci_isSnap};
        public static final int RoundCornerIndicaor_rci_cornerRadius = 3;
        public static final int RoundCornerIndicaor_rci_gap = 2;
        public static final int RoundCornerIndicaor_rci_height = 1;
        public static final int RoundCornerIndicaor_rci_isSnap = 8;
        public static final int RoundCornerIndicaor_rci_selectColor = 5;
        public static final int RoundCornerIndicaor_rci_strokeColor = 7;
        public static final int RoundCornerIndicaor_rci_strokeWidth = 4;
        public static final int RoundCornerIndicaor_rci_unselectColor = 6;
        public static final int RoundCornerIndicaor_rci_width = 0;
    }
}
