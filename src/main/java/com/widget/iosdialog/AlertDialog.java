/*
 * Wraps a platform Dialog around an inflated layout whose title, message and two buttons all start
 * hidden. Each setter fills in and reveals one part and returns this for chaining. builder() must
 * run first, because it creates the views and the Dialog that every other method uses. A button
 * click runs the caller's listener, if any, and then dismisses the dialog.
 */
package com.widget.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenranex.shucheng.R;

/**
 * The app's iOS-style dialog: an optional title, a message and one or two buttons; a button runs its
 * listener and closes the dialog. new AlertDialog(context).builder().setMsg(..).setPositiveButton(..).show().
 */
public class AlertDialog {

	private final Context context;
	private Dialog dialog;
	private TextView titleView;
	private TextView msgView;
	private TextView negButton;
	private TextView posButton;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		// Inflated without a parent; the Dialog takes the view as its content below.
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		msgView = (TextView) view.findViewById(R.id.txt_msg);
		negButton = (TextView) view.findViewById(R.id.btn_neg);
		posButton = (TextView) view.findViewById(R.id.btn_pos);
		// Everything starts hidden, so the dialog shows only the parts that were set.
		titleView.setVisibility(View.GONE);
		msgView.setVisibility(View.GONE);
		negButton.setVisibility(View.GONE);
		posButton.setVisibility(View.GONE);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialog setTitle(String title) {
		titleView.setText(title);
		// An empty or null title keeps the title hidden, which gives a dialog without a title.
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		msgView.setText(msg);
		msgView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		// false keeps the back key from closing the dialog; touches outside are controlled
		// separately by setCanceledOnTouchOutside.
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		bind(posButton, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		bind(negButton, text, listener);
		return this;
	}

	/**
	 * Setting the same button twice replaces both its text and its listener.
	 */
	private void bind(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed and makes the button only close the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				// Dismissal comes after the listener, so the listener runs while the dialog is
				// still open.
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
