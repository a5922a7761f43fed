/*
 * Dialog built on the mydialog layout. Confirm fills its title, message and two buttons and then
 * shows it, leaving each button's listener to dismiss it.
 */
package com.selmetix.selmetixMsg.updateVer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmetix.selmetixMsg.R;

/**
 * A confirm dialog in the app's own layout: a title, a message and two buttons.
 */
public class MyDialog extends Dialog {
	private Activity activity;

	public MyDialog(Context context, int theme, Activity activity) {
		super(context, theme);
		this.activity = activity;
		// Set here so that the views Confirm looks up already exist.
		setContentView(R.layout.mydialog);
	}

	public void Confirm(String title, String message, String okText,
			View.OnClickListener okListener, String cancelText,
			View.OnClickListener cancelListener) {
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		Button ok = (Button) findViewById(R.id.dialog_ok);
		ok.setText(okText);
		ok.setOnClickListener(okListener);
		Button cancel = (Button) findViewById(R.id.dialog_cancel);
		cancel.setText(cancelText);
		cancel.setOnClickListener(cancelListener);
		// Showing a dialog on a finishing activity fails for lack of a valid window, so it is
		// skipped in that case.
		if (!activity.isFinishing()) {
			show();
		}
	}
}
