/* Part of the QQ SDK stand-in (see com.tencent.tauth.Tencent): the answer to a sign-in or user-info call. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object value);

    void onError(UiError error);

    void onCancel();
}
