package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor = 2130968690;
        public static final int cardCornerRadius = 2130968691;
        public static final int cardElevation = 2130968692;
        public static final int cardMaxElevation = 2130968694;
        public static final int cardPreventCornerOverlap = 2130968695;
        public static final int cardUseCompatPadding = 2130968696;
        public static final int cardViewStyle = 2130968697;
        public static final int contentPadding = 2130968773;
        public static final int contentPaddingBottom = 2130968774;
        public static final int contentPaddingLeft = 2130968775;
        public static final int contentPaddingRight = 2130968776;
        public static final int contentPaddingTop = 2130968777;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099698;
        public static final int cardview_light_background = 2131099699;
        public static final int cardview_shadow_end_color = 2131099700;
        public static final int cardview_shadow_start_color = 2131099701;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165268;
        public static final int cardview_default_elevation = 2131165269;
        public static final int cardview_default_radius = 2131165270;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 2131820559;
        public static final int CardView = 2131820763;
        public static final int CardView_Dark = 2131820764;
        public static final int CardView_Light = 2131820765;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 0x00000001;
        public static final int CardView_android_minWidth = 0x00000000;
        public static final int CardView_cardBackgroundColor = 0x00000002;
        public static final int CardView_cardCornerRadius = 0x00000003;
        public static final int CardView_cardElevation = 0x00000004;
        public static final int CardView_cardMaxElevation = 0x00000005;
        public static final int CardView_cardPreventCornerOverlap = 0x00000006;
        public static final int CardView_cardUseCompatPadding = 0x00000007;
        public static final int CardView_contentPadding = 0x00000008;
        public static final int CardView_contentPaddingBottom = 0x00000009;
        public static final int CardView_contentPaddingLeft = 0x0000000a;
        public static final int CardView_contentPaddingRight = 0x0000000b;
        public static final int CardView_contentPaddingTop = 0x0000000c;
        public static final int[] CardView;

        static {
            CardView = new int[]{android.R.attr.minWidth, android.R.attr.minHeight, 2130968690, 2130968691, 2130968692, 2130968694, 2130968695, 2130968696, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777};
        }

        private styleable() {
        }
    }
}
