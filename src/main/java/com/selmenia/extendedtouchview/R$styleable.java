package com.selmenia.extendedtouchview;

public final class R$styleable {
    public static final int ExtendedTouchView_touchHeight = 1;
    public static final int ExtendedTouchView_touchWidth = 0;
    /**
     * Index constants above address this array, so order must stay touchWidth, touchHeight.
     */
    public static final int[] ExtendedTouchView = {2130772039, 2130772040};
}
