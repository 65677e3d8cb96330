/*
 * Builds a full-width dialog anchored to the bottom of the screen from the share layout. Its
 * target views are public so that callers attach their own click handlers after builder(). Only
 * the cancel button is wired here, and it just dismisses the dialog.
 */
package com.widget.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenranex.shucheng.R;

/** A bottom sheet with the two WeChat share targets (friend, moments) and a cancel button. */
public class ShareDialog {
	private final Context context;
	public Dialog dialog;
	public View friendView;
	public View momentsView;
	public TextView cancelView;

	public ShareDialog(Context context) {
		this.context = context;
	}

	public ShareDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_share_dialog, null);
		friendView = view.findViewById(R.id.share_friend);
		momentsView = view.findViewById(R.id.share_moments);
		cancelView = (TextView) view.findViewById(R.id.share_cancel);
		// The dialog field is assigned a few lines below; clicks can only come after show, so it
		// is set by then.
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// BOTTOM gravity and a MATCH_PARENT width place the dialog across the bottom edge, with
		// its height following the content.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
