/* Stand-in for the Xiaomi game SDK's sign-in listener (obfuscated name as the app calls it). */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface e {
    void a(int code, MiAccountInfo account);
}
