/*
 * Shows a centred, full-width prompt with an icon, a title and an action label, all filled in
 * through setContent after the dialog is created. Tapping the action calls the Refreshable and
 * then dismisses; the close icon only dismisses.
 */
package com.beltara.jinhuobao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;

public class PromptDialog extends Dialog implements View.OnClickListener {

    private ImageView closeView, iconView;
    private TextView titleText, subPromptText, operationText;
    private Refreshable callback;

    public PromptDialog(Context context, Refreshable callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prompt);
        iconView = (ImageView) findViewById(R.id.img_prompt);
        titleText = (TextView) findViewById(R.id.txt_prompt);
        operationText = (TextView) findViewById(R.id.txt_operation);
        operationText.setOnClickListener(this);
        subPromptText = (TextView) findViewById(R.id.txt_prompt_1);
        closeView = (ImageView) findViewById(R.id.img_close);
        closeView.setOnClickListener(this);

        // Centred and stretched to screen width once the layout is in place.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_operation:
                // The callback runs before dismiss, while the dialog is still showing.
                callback.refresh();
                dismiss();
                break;
            case R.id.img_close:
                dismiss();
                break;
        }
    }

    /**
     * icon is a drawable resource id. The views are looked up in onCreate, so this must be called
     * after the dialog has been shown.
     */
    public void setContent(int icon, String title, String operation) {
        iconView.setImageResource(icon);
        titleText.setText(title);
        operationText.setText(operation);
    }
}
