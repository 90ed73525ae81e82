/*
 * Announces an available version in a centered full-width dialog that cannot be cancelled by the
 * back key or an outside tap. The OK button calls the listener's refresh and the cancel button
 * calls its reset, and each then dismisses. setVersionInfo fills in the version number and the
 * feature text once the views exist.
 */
package com.beltara.jinhuobao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.data.AppUtils;

public class NewVersionDialog extends Dialog {

    private Button okButton;
    private Button cancelButton;
    private TextView versionText;

    private TextView featuresText;

    private final String tag = "JinHuoBao--Native--DC" + getClass().getSimpleName();
    /**
     * May be null, because both buttons check it before calling.
     */
    private Refreshable listener;

    public NewVersionDialog(Context context, Refreshable listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.log(tag, "onCreate");
        setContentView(R.layout.custom_dialog_new_version);

        versionText = (TextView) findViewById(R.id.txt_new_version);
        featuresText = (TextView) findViewById(R.id.txt_features);

        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log(tag, "btn_1 click.");
                if (null != listener) {
                    listener.refresh();
                }
                dismiss();
            }
        });

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log(tag, "btn_2 click.");
                if (null != listener) {
                    listener.reset();
                }
                dismiss();
            }
        });

        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.horizontalMargin = 30f;
        dialogWindow.setAttributes(layoutParams);
        // The back key and outside taps no longer close the dialog, so the user can leave only
        // through one of the two buttons. The listener, when set, therefore always hears the
        // choice.
        setCancelable(false);
    }

    /**
     * Call this after show, because the text views are bound in onCreate. The version gets a fixed
     * label prefix, and the scrolling movement method lets a long feature text scroll inside its
     * view.
     */
    public void setVersionInfo(String version, String features){
        versionText.setText("版本号：" + version);
        featuresText.setText(features);
        featuresText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
