/*
 * Shows a bottom sheet menu with two action buttons and a cancel button. The first button calls
 * the listener's refresh, the second calls its clear, and cancel only dismisses. setIcons,
 * setLabels and setTitle customise the menu, but they touch views bound in onCreate, so they work
 * only after the dialog has been shown.
 */
package com.beltara.jinhuobao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.data.AppUtils;

public class MenuDialog extends Dialog {

    private Button firstButton;
    private Button secondButton;
    private Button cancelButton;

    /**
     * Kept for the resource lookups in setIcons and setLabels.
     */
    private Context context;

    private final String tag = "JinHuoBao--Native--DC" + getClass().getSimpleName();
    /**
     * May be null, because both action buttons check it before calling.
     */
    private Refreshable2 listener;

    public MenuDialog(Context context, Refreshable2 listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.log(tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menu);

        firstButton = (Button) findViewById(R.id.btn_1);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log(tag, "btn_1 click.");
                if (null != listener) {
                    listener.refresh();
                }
                dismiss();
            }
        });

        secondButton = (Button) findViewById(R.id.btn_2);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log(tag, "btn_2 click.");
                if (null != listener) {
                    listener.clear();
                }
                dismiss();
            }
        });

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * Takes two drawable resource ids and places each drawable above its button's text.
     * setCompoundDrawables draws a drawable within its own bounds, and a newly loaded drawable has
     * empty bounds, so each is first given bounds of its minimum width and height.
     */
    public void setIcons(int first, int second) {
        Drawable drawableFirst = context.getResources().getDrawable(first);
        drawableFirst.setBounds(0, 0, drawableFirst.getMinimumWidth(), drawableFirst.getMinimumHeight());
        firstButton.setCompoundDrawables(null, drawableFirst, null, null);

        Drawable drawableSecond = context.getResources().getDrawable(second);
        drawableSecond.setBounds(0, 0, drawableSecond.getMinimumWidth(), drawableSecond.getMinimumHeight());
        secondButton.setCompoundDrawables(null, drawableSecond, null, null);
    }

    /**
     * Both arguments are string resource ids, not text, and each is resolved through the stored
     * context.
     */
    public void setLabels(int first, int second) {
        firstButton.setText(context.getResources().getString(first));
        secondButton.setText(context.getResources().getString(second));
    }

    /**
     * Looks up the title view on each call instead of caching it, so it too works only once the
     * layout is set.
     */
    public void setTitle(String title){
        TextView titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(title);
    }
}
