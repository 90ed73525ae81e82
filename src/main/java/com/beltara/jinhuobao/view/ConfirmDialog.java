/*
 * Asks the user to confirm a message in a full-width bottom sheet. The confirm view calls the
 * callback's refresh and the cancel view calls its reset, and each then dismisses the dialog.
 */
package com.beltara.jinhuobao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.beltara.jinhuobao.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView tipsText;
    private TextView sureText;
    private TextView cancelText;
    private Refreshable callback;

    /**
     * callback must be non-null, because onClick calls it without a check.
     */
    public ConfirmDialog(Context context, Refreshable callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);

        tipsText = (TextView) findViewById(R.id.txt_dialog_tips);
        sureText = (TextView) findViewById(R.id.txt_dialog_sure);
        sureText.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.txt_dialog_cancel);
        cancelText.setOnClickListener(this);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * A dismiss that does not come from these two views calls neither callback method.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_dialog_sure:
                callback.refresh();
                dismiss();
                break;
            case R.id.txt_dialog_cancel:
                callback.reset();
                dismiss();
                break;
        }
    }

    /**
     * Works only after onCreate has bound tipsText, so call it once the dialog is shown.
     */
    public void setTips(String tips) {
        tipsText.setText(tips);
    }
}
