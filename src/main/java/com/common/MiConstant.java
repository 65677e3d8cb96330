/*
 * Mutable static fields that any code can set; uid starts at 0L.
 */
package com.common;

/** The Xiaomi account signed in on the Xiaomi channel ("" when none). */
public class MiConstant {
	public static String sessionId = "";
	public static long uid = 0L;
}
