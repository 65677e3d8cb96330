/* Stand-in for the TalkingData ad-tracking SDK (analytics, not served by a registry): it only logs the events. */
package com.tendcloud.appcpa;

import com.utils.LogUtil;

public class TalkingDataAppCpa {

    public static void onLogin(String account) {
        LogUtil.log("TalkingData login " + account);
    }

    public static void onRegister(String account) {
        LogUtil.log("TalkingData register " + account);
    }
}
