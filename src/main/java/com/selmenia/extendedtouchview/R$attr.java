package com.selmenia.extendedtouchview;

/**
 * These attribute ids for touchWidth and touchHeight must equal the entries of
 * R$styleable.ExtendedTouchView.
 */
public final class R$attr {
    public static final int touchHeight = 2130772040;
    public static final int touchWidth = 2130772039;
}
