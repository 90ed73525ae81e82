/*
 * Shows the user's cash balance: initViews sends request 1050 with no parameters. When the
 * MallResult reply has status "ok", data.cash_voulme is written into txt_cash, with "0.00" when it
 * is null or empty; any other status shows the server's message as a toast.
 */
package com.beltara.jinhuobao.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.MallResult;

public class MyCashActivity extends BaseActivity {
    private TextView cashView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_cash;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_my_cash;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        cashView = (TextView) findViewById(R.id.txt_cash);
        sendRequest(1050, null);
    }

    @Override
    protected void onRequestSuccess(Object data, int apiType) {
        super.onRequestSuccess(data, apiType);
        switch (apiType) {
            case 1050:
                MallResult mallResult = (MallResult) data;
                if (mallResult.status.equals("ok")) {
                    String cash = mallResult.data.cash_voulme;
                    // TextUtils.isEmpty treats null and "" alike, so a reply without the field
                    // still shows 0.00.
                    cashView.setText(TextUtils.isEmpty(cash) ? "0.00" : cash);
                } else {
                    showShortToast(mallResult.message);
                }
                break;
        }
    }
}
