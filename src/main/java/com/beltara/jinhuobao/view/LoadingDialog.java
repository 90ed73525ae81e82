package com.beltara.jinhuobao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.beltara.jinhuobao.R;

/**
 * A single static loading spinner. show() creates it lazily with the context passed at that
 * moment. dismissLoading() drops it, so the next show() builds a new one.
 */
public class LoadingDialog extends Dialog {

    static LoadingDialog instance;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
    }

    public static LoadingDialog createDialog(Context context) {
        instance = new LoadingDialog(context, R.style.SF_pressDialogCustom);
        instance.setContentView(R.layout.dialog_progress);
        WindowManager.LayoutParams params = instance.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (instance == null)
            return;

        ImageView imageView = (ImageView) instance.findViewById(R.id.img_loading);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getBackground();
        animationDrawable.start();
    }

    public static void show(Context context) {
        // A hidden instance, for example one cancelled with Back, may belong to another screen,
        // so it is built anew with this context.
        if (instance == null || !instance.isShowing()) {
            instance = createDialog(context);
        }
        if (instance != null && !instance.isShowing()) {
            // Exceptions from show(), for example when the context's window is no longer valid,
            // are printed and swallowed.
            try {
                instance.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance.setCancelable(true);
        }
    }

    public static void dismissLoading() {
        // A hidden instance, for example one cancelled with Back, is dropped too, so it keeps no
        // screen alive.
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
        instance = null;
    }
}
