package androidx.recyclerview;

public final class R {

    public static final class attr {
        public static final int fastScrollEnabled = 2130969074;
        public static final int fastScrollHorizontalThumbDrawable = 2130969075;
        public static final int fastScrollHorizontalTrackDrawable = 2130969076;
        public static final int fastScrollVerticalThumbDrawable = 2130969077;
        public static final int fastScrollVerticalTrackDrawable = 2130969078;
        public static final int layoutManager = 2130969306;
        public static final int recyclerViewStyle = 2130969665;
        public static final int reverseLayout = 2130969679;
        public static final int spanCount = 2130969777;
        public static final int stackFromEnd = 2130969788;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131166178;
        public static final int fastscroll_margin = 2131166179;
        public static final int fastscroll_minimum_range = 2131166180;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131166190;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131166191;
        public static final int item_touch_helper_swipe_escape_velocity = 2131166192;

        private dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131427995;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;

        static {
            int[] iArr = new int[12];
            iArr[0] = 16842948;
            iArr[1] = 16842987;
            iArr[2] = 16842993;
            iArr[3] = 2130969074;
            iArr[4] = 2130969075;
            iArr[5] = 2130969076;
            iArr[6] = 2130969077;
            iArr[7] = 2130969078;
            iArr[8] = 2130969306;
            iArr[9] = 2130969679;
            iArr[10] = 2130969777;
            iArr[11] = 2130969788;
            RecyclerView = iArr;
        }

        private styleable() {
        }
    }

    private R() {
    }
}
