/*
 * A BridgeWebView whose three constructors pass their arguments straight to the parent class, plus
 * a stored ViewGroup reference set through setNestParent.
 */
package com.quarevex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class MineWebView extends BridgeWebView {
    public MineWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MineWebView(Context context) {
        super(context);
    }

    private ViewGroup nestParent;

    public void setNestParent(ViewGroup nestParent) {
        this.nestParent = nestParent;
    }


}
