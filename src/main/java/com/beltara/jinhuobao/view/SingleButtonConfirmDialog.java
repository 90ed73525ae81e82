/*
 * Shows a centered confirm dialog whose message and button labels can be replaced. Confirm calls
 * the callback's refresh and cancel calls its reset, and each then dismisses. showSingleButton
 * turns the dialog into a one-button notice. All the setters and showSingleButton touch views
 * bound in onCreate, so call them after the dialog is shown.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;

public class SingleButtonConfirmDialog extends Dialog implements View.OnClickListener {
    private View divider;

    private TextView tipsText;
    private TextView sureText;
    private TextView cancelText;
    private Refreshable callback;

    /**
     * callback must be non-null, because onClick calls it without a check.
     */
    public SingleButtonConfirmDialog(Context context, Refreshable callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_2);

        divider = (View) findViewById(R.id.line_v);
        tipsText = (TextView) findViewById(R.id.txt_dialog_tips);
        sureText = (TextView) findViewById(R.id.txt_dialog_sure);
        sureText.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.txt_dialog_cancel);
        cancelText.setOnClickListener(this);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
    }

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

    public void setTips(String tips) {
        tipsText.setText(tips);
    }

    public void setSureText(String label) {
        sureText.setText(label);
    }

    public void setCancelText(String label) {
        cancelText.setText(label);
    }

    /**
     * Hides the cancel view and the divider, then sets the confirm view's layout weight to 2. The
     * cast requires the confirm view's parent to be a LinearLayout.
     */
    public void showSingleButton() {
        cancelText.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sureText.getLayoutParams();
        params.weight = 2;
        sureText.setLayoutParams(params);
        divider.setVisibility(View.GONE);
    }
}
