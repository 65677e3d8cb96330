/*
 * Fixed channel tag and payment method, alongside mutable sign-in state.
 */
package com.common;

/** The ZhangYue channel of the single-book build: its channel tag, payment method and the signed-in ZhangYue user. */
public class ZhangYueConstant {
    /** Constant.testTag of a build for the ZhangYue channel. */
    public static final String channelTag = "h_zy";
    public static final String payMethod = "zhangyue";

    /**
     * Starts false; openId and openToken stay empty until a sign-in sets them.
     */
    public static boolean isLoggedIn = false;
    public static String openId = "";
    public static String openToken = "";
}
