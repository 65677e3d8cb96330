/* Part of the QQ SDK stand-in (see com.tencent.tauth.Tencent): an error, as the SDK names its fields (code, message, detail). */
package com.tencent.tauth;

public class UiError {
    public int a;
    public String b;
    public String c;

    public UiError(int code, String message, String detail) {
        a = code;
        b = message;
        c = detail;
    }
}
