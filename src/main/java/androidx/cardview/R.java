package androidx.cardview;

public final class R {

    public static final class attr {
        public static final int cardBackgroundColor = 2130968746;
        public static final int cardCornerRadius = 2130968747;
        public static final int cardElevation = 2130968748;
        public static final int cardMaxElevation = 2130968751;
        public static final int cardPreventCornerOverlap = 2130968752;
        public static final int cardUseCompatPadding = 2130968754;
        public static final int cardViewStyle = 2130968755;
        public static final int contentPadding = 2130968897;
        public static final int contentPaddingBottom = 2130968898;
        public static final int contentPaddingLeft = 2130968900;
        public static final int contentPaddingRight = 2130968901;
        public static final int contentPaddingTop = 2130968903;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099711;
        public static final int cardview_light_background = 2131099712;
        public static final int cardview_shadow_end_color = 2131099713;
        public static final int cardview_shadow_start_color = 2131099714;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131166035;
        public static final int cardview_default_elevation = 2131166036;
        public static final int cardview_default_radius = 2131166037;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 2132082708;
        public static final int CardView = 2132082975;
        public static final int CardView_Dark = 2132082976;
        public static final int CardView_Light = 2132082977;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CardView;
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;

        static {
            int[] iArr = new int[13];
            iArr[0] = 16843071;
            iArr[1] = 16843072;
            iArr[2] = 2130968746;
            iArr[3] = 2130968747;
            iArr[4] = 2130968748;
            iArr[5] = 2130968751;
            iArr[6] = 2130968752;
            iArr[7] = 2130968754;
            iArr[8] = 2130968897;
            iArr[9] = 2130968898;
            iArr[10] = 2130968900;
            iArr[11] = 2130968901;
            iArr[12] = 2130968903;
            CardView = iArr;
        }

        private styleable() {
        }
    }

    private R() {
    }
}
