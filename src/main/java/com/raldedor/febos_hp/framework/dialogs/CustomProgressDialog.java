package com.raldedor.febos_hp.framework.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A progress dialog whose message keeps between the given numbers of lines, so that a long
 * message (a network name, for example) neither hides the bar nor makes the dialog jump.
 */
public class CustomProgressDialog extends ProgressDialog {

	private final int messageMinLines;
	private final int messageMaxLines;

	public CustomProgressDialog(Context context, int messageMinLines, int messageMaxLines) {
		super(context);
		this.messageMinLines = messageMinLines;
		this.messageMaxLines = messageMaxLines;
	}

	@Override
	public void onStart() {
		super.onStart();
		TextView message = (TextView) findViewById(android.R.id.message);
		if (message != null) {
			message.setMinLines(messageMinLines);
			message.setMaxLines(messageMaxLines);
		}
	}
}
