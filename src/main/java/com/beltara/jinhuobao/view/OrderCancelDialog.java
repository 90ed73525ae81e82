/*
 * Asks for an order-cancellation reason in a centered full-width dialog. Five reason views act as
 * a single-choice group, and the chosen view's text is copied into selectedReason. The sure view
 * calls the callback's refresh only once a reason has been chosen, and the close image dismisses
 * without calling it. The owner reads selectedReason from this instance.
 */
package com.beltara.jinhuobao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltara.jinhuobao.R;

public class OrderCancelDialog extends Dialog implements View.OnClickListener {

    /**
     * Used only for the toast shown when the user confirms without choosing a reason.
     */
    private Context context;

    private TextView reason1Text;
    private TextView reason2Text;
    private TextView reason3Text;
    private TextView reason4Text;
    private TextView reason5Text;
    private ImageView closeImage;
    private TextView sureText;

    /**
     * Must be non-null for the sure view to work, because it is called without a check.
     */
    private Refreshable callback;

    /**
     * Starts empty, and that empty value is what blocks confirming until a reason is tapped.
     * Closing the dialog does not clear it.
     */
    public String selectedReason = "";

    public OrderCancelDialog(Context context, Refreshable callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_cancel);

        reason1Text = (TextView) findViewById(R.id.txt_reason1);
        reason1Text.setOnClickListener(this);
        reason2Text = (TextView) findViewById(R.id.txt_reason2);
        reason2Text.setOnClickListener(this);
        reason3Text = (TextView) findViewById(R.id.txt_reason3);
        reason3Text.setOnClickListener(this);
        reason4Text = (TextView) findViewById(R.id.txt_reason4);
        reason4Text.setOnClickListener(this);
        reason5Text = (TextView) findViewById(R.id.txt_reason5);
        reason5Text.setOnClickListener(this);

        sureText = (TextView) findViewById(R.id.txt_sure);
        sureText.setOnClickListener(this);
        closeImage = (ImageView) findViewById(R.id.img_close);
        closeImage.setOnClickListener(this);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * All seven clickable views share this handler and are told apart by their ids.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_sure:
                // An empty reason keeps the dialog open and shows a long toast asking the user to
                // choose one.
                if (TextUtils.isEmpty(selectedReason)) {
                    Toast.makeText(context, "请选择取消原因", Toast.LENGTH_LONG).show();
                }
                else {
                    callback.refresh();
                    dismiss();
                }
                break;
            case R.id.img_close:
                dismiss();
                break;
            // Each reason branch selects its own view, deselects the other four so exactly one
            // looks chosen, and stores that view's displayed text. Adding a sixth reason means
            // updating every branch.
            case R.id.txt_reason1:
                reason1Text.setSelected(true);
                reason2Text.setSelected(false);
                reason3Text.setSelected(false);
                reason4Text.setSelected(false);
                reason5Text.setSelected(false);
                selectedReason = reason1Text.getText().toString();
                break;
            case R.id.txt_reason2:
                reason1Text.setSelected(false);
                reason2Text.setSelected(true);
                reason3Text.setSelected(false);
                reason4Text.setSelected(false);
                reason5Text.setSelected(false);
                selectedReason = reason2Text.getText().toString();
                break;
            case R.id.txt_reason3:
                reason1Text.setSelected(false);
                reason2Text.setSelected(false);
                reason3Text.setSelected(true);
                reason4Text.setSelected(false);
                reason5Text.setSelected(false);
                selectedReason = reason3Text.getText().toString();
                break;
            case R.id.txt_reason4:
                reason1Text.setSelected(false);
                reason2Text.setSelected(false);
                reason3Text.setSelected(false);
                reason4Text.setSelected(true);
                reason5Text.setSelected(false);
                selectedReason = reason4Text.getText().toString();
                break;
            case R.id.txt_reason5:
                reason1Text.setSelected(false);
                reason2Text.setSelected(false);
                reason3Text.setSelected(false);
                reason4Text.setSelected(false);
                reason5Text.setSelected(true);
                selectedReason = reason5Text.getText().toString();
                break;
        }
    }
}
