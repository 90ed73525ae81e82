/*
 * Shows a non-cancelable centered dialog with scrollable text and one cancel button, which calls
 * the listener's reset if a listener was given and then dismisses.
 */
package com.beltara.jinhuobao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.data.AppUtils;

public class PrivilegesDialog extends Dialog {

	private final String tag = "JinHuoBao--Native--DC" + getClass().getSimpleName();

	private TextView privilegesText;
	private Button cancelButton;
	private Refreshable listener;

	public PrivilegesDialog(Context context, Refreshable listener) {
		super(context, R.style.CustomDialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.log(tag, "onCreate");
		setContentView(R.layout.custom_dialog_shop_privileges);

		// These views exist only after onCreate, which runs on show() or create(), so
		// setPrivilegesText must be called after that.
		privilegesText = (TextView)findViewById(R.id.txt_privileges);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.log(tag, "btn_2 click.");
				if(listener != null){
					listener.reset();
				}
				dismiss();
			}
		});

		super.onCreate(savedInstanceState);

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.horizontalMargin = 30;
		dialogWindow.setAttributes(lp);
		// Back presses and outside taps do not close it, so the user leaves through the cancel
		// button.
		this.setCancelable(false);

	}

	public void setPrivilegesText(String content) {
		privilegesText.setText(content);
		// Lets text longer than the view scroll inside it.
		privilegesText.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

}
