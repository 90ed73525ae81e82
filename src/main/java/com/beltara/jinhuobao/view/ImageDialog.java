/*
 * Shows an image in a centred, full-width dialog with a close icon. Tapping the image dismisses
 * the dialog and then calls the Refreshable passed in; the close icon only dismisses. showImage
 * loads into the view created in onCreate, so it must be called after the dialog is shown.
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

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.data.AppUtils;

public class ImageDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Refreshable callback;
    private ImageView contentView, closeView;

    public ImageDialog(Context context, Refreshable callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_popup);

        contentView = (ImageView) findViewById(R.id.img_content);
        contentView.setOnClickListener(this);
        closeView = (ImageView) findViewById(R.id.img_close);
        closeView.setOnClickListener(this);

        // Applied after setContentView to centre the dialog and stretch it to screen width.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dismiss();
                break;
            case R.id.img_content:
                dismiss();
                // Runs after dismiss, so the callback acts with the dialog already closed.
                callback.refresh();
                break;
        }
    }

    public void showImage(String imageUrl) {
        AppUtils.loadBitmapWebp(context, contentView, imageUrl);
    }
}
