/*
 * Offers two ways to reach customer service in a centered full-width dialog. The online entry
 * calls the listener's refresh and the hotline entry calls its clear, and each then dismisses. The
 * hotline entry gets a click listener only when AppConfig.servicePhone is non-empty, and its
 * selected state marks which case applies. The close image only dismisses and does not call the
 * listener.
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

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.data.AppUtils;

public class ContactDialog extends Dialog {

    private ImageView closeImage;
    private TextView onlineText;
    private TextView hotlineText;

    private final String tag = "JinHuoBao--Native--DC" + getClass().getSimpleName();
    /**
     * May be null, because each click checks it before calling.
     */
    private Refreshable2 listener;


    public ContactDialog(Context context, Refreshable2 listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.log(tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_addr);

        onlineText = (TextView) findViewById(R.id.txt_online);
        onlineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log(tag, "btn_1 click.");
                if (null != listener) {
                    listener.refresh();
                }
                dismiss();
            }
        });

        hotlineText = (TextView) findViewById(R.id.txt_call);
        // the hotline entry is only clickable when a hotline is configured
        if(!TextUtils.isEmpty(AppConfig.servicePhone)){
            // The condition checks AppConfig.servicePhone, but the label shows AppConfig.servicePhoneText.
            hotlineText.setText("客服热线:" + AppConfig.servicePhoneText);
            hotlineText.setSelected(true);
            hotlineText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.log(tag, "btn_2 click.");
                    if (null != listener) {
                        listener.clear();
                    }
                    dismiss();
                }
            });
        }else{
            // Without a phone, the label keeps only its prefix, selected is false and no click
            // listener is set, so tapping it does nothing.
            hotlineText.setText("客服热线:");
            hotlineText.setSelected(false);
        }

        closeImage = (ImageView) findViewById(R.id.img_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
    }
}
