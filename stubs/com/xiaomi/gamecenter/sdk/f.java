/* Stand-in for the Xiaomi game SDK's payment listener (obfuscated name as the app calls it). */
package com.xiaomi.gamecenter.sdk;

public interface f {
    void d(int code);
}
