/*
 * A confirm dialog with a message and one or two buttons that report back through DialogCallBack.
 * onCreate inflates the layout and findViews caches the views; popDialog calls show() first so
 * those views exist, then sets the text and the button layout. Both buttons share one listener
 * that tells them apart by view ID, calls the callback if one was given, and then cancels the
 * dialog.
 */
package com.cyrolor.uibase;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PublicDialog extends Dialog {
	public interface DialogCallBack {
		abstract public void onClickSure();

		abstract public void onClickCancel();
	}

	private TextView myContentTextView = null;
	private Button mySureButton = null;
	private Button myCancelButton = null;
	/**
	 * May be null, in which case either button just closes the dialog.
	 */
	private DialogCallBack myCallBack = null;

	public PublicDialog(DialogCallBack myCallBack, Context context) {
		super(context, R.style.dialog);
		this.myCallBack = myCallBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_public);
		findViews();
	}

	public void popDialog(String strMessage, int nButton) {
		show();
		myContentTextView.setText(strMessage);

		// Only nButton equal to 1 removes the cancel button and centres the sure button; any other
		// value, including 0, keeps both.
		if (1 == nButton) {
			myCancelButton.setVisibility(View.GONE);
			RelativeLayout.LayoutParams mySureButtonLayoutParams = (RelativeLayout.LayoutParams) mySureButton
					.getLayoutParams();
			mySureButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			// The cancel listener is only attached in the two-button case.
			myCancelButton.setOnClickListener(onBtnClickListener);
		}
		mySureButton.setOnClickListener(onBtnClickListener);
	}
	
	/**
	 * Index 0 labels the sure button and index 1 the cancel button; extra entries are ignored, and
	 * a null or empty array changes nothing. It uses the cached buttons, so the dialog must
	 * already be created.
	 */
	public void setButtongText(String[] str){
		if (str != null && str.length > 0) {
			mySureButton.setText(str[0]);
			if(str.length > 1){
				myCancelButton.setText(str[1]);
			}
		}
	}

	private void findViews() {
		myContentTextView = (TextView) findViewById(R.id.dialog_myContentView);
		mySureButton = (Button) findViewById(R.id.dialog_myBtnSure);
		myCancelButton = (Button) findViewById(R.id.dialog_myBtnCancenl);
	}

	private View.OnClickListener onBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int nViewID = v.getId();

			if (R.id.dialog_myBtnSure == nViewID) {
				if (null != myCallBack) {
					// The callback runs before the dialog is cancelled.
					myCallBack.onClickSure();
				}
				cancel();
			} else if (R.id.dialog_myBtnCancenl == nViewID) {
				if (null != myCallBack) {
					myCallBack.onClickCancel();
				}
				cancel();
			}
		}
	};
}
