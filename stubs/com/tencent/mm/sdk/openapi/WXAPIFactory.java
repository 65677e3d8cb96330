/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, a sign-in and share service no registry serves): the members
 * the app calls. WeChat's answer comes back as WeChat would send it, by starting <app package>.wxapi.WXEntryActivity;
 * handleIntent hands it to that screen. Every request is answered "cancelled" unless a test's own call,
 * confirmNext(code), makes WeChat confirm the next one (a sign-in then carries that code).
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {

    private static String confirmedCode;

    private WXAPIFactory() {
    }

    /** For tests: WeChat's user confirms the next request; a sign-in is answered with {@code code}. */
    public static void confirmNext(String code) {
        confirmedCode = code;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                String code = confirmedCode;
                confirmedCode = null;
                Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("_wxapi_command_type", req.getType());
                intent.putExtra("_wxapi_baseresp_errcode", code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK);
                intent.putExtra("_wxapi_baseresp_transaction", req.transaction);
                if (req instanceof SendAuth.Req) {
                    intent.putExtra("_wxapi_sendauth_resp_token", code);
                    intent.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent.getIntExtra("_wxapi_command_type", 0);
                BaseResp resp;
                if (type == SendAuth.TYPE) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                    auth.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
                    // These are fixed values here, while the SDK reports the user's own language
                    // and country.
                    auth.lang = "zh_CN";
                    auth.country = "CN";
                    resp = auth;
                } else if (type == SendMessageToWX.TYPE) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    // WeChat's own requests, such as ShowMessageFromWX, are never handled here, so
                    // onReq is never called; the SDK passes them to onReq.
                    return false;
                }
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true here, whether WeChat is installed or not.
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                // This is a fixed value, while the SDK reads it from the installed WeChat.
                return 0x21020001;
            }
        };
    }
}
