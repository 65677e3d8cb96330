package com.selmenia.extendedtouchview;

public final class R {

    /**
     * These attribute ids for touchWidth and touchHeight must equal the entries of
     * R.styleable.ExtendedTouchView.
     */
    public static final class attr {
        public static final int touchHeight = 2130772040;
        public static final int touchWidth = 2130772039;
    }

    public static final class styleable {
        public static final int ExtendedTouchView_touchHeight = 1;
        public static final int ExtendedTouchView_touchWidth = 0;
        /**
         * Index constants above address this array, so order must stay touchWidth, touchHeight.
         */
        public static final int[] ExtendedTouchView = {2130772039, 2130772040};
    }
}
