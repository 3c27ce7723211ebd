/*
 * A full-screen, untitled dialog with a title, a message and two buttons, built from the
 * alert_dialog layout with a transparent window background and a custom window animation. The
 * constructor takes the texts and two optional listeners, and onCreate applies them. Each button
 * first dismisses the dialog and then calls its listener, if there is one, with this dialog and 0.
 */
package com.norromex.libview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norromex.utility.R;

public class MyAlertDialog extends Dialog {

	Context _context;
	String _title;
	String _content;
	String _yes;
	DialogInterface.OnClickListener _yesLt;
	String _no;
	DialogInterface.OnClickListener _noLt;
	Button _yesBtn;
	Button _noBtn;

	public MyAlertDialog(Context context, String title, String content,
			String yes, DialogInterface.OnClickListener yesLt, String no,
			DialogInterface.OnClickListener noLt) {
		super(context);
		_title = title;
		_content = content;
		_yes = yes;
		_no = no;
		_yesLt = yesLt;
		_noLt = noLt;
		_context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);
		// Color 0 is fully transparent, so only what the layout itself draws is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(_title);
		TextView content = (TextView) findViewById(R.id.content);
		content.setText(_content);
		_yesBtn = (Button) findViewById(R.id.btn_yes);
		_yesBtn.setText(_yes);
		_yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAlertDialog.this.dismiss();
				// Both buttons pass 0 as the which argument, so a listener shared by both cannot
				// tell them apart by it.
				if (_yesLt != null)
					_yesLt.onClick(MyAlertDialog.this, 0);
			}
		});
		_noBtn = (Button) findViewById(R.id.btn_no);
		_noBtn.setText(_no);
		_noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAlertDialog.this.dismiss();
				if (_noLt != null)
					_noLt.onClick(MyAlertDialog.this, 0);
			}
		});
	}
}
