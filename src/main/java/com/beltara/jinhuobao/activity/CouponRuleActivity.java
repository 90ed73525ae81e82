/*
 * Shows a fixed coupon-rule screen from its layout and title resources and makes the title bar's
 * back icon visible.
 */
package com.beltara.jinhuobao.activity;

import android.view.View;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.BaseActivity;

public class CouponRuleActivity extends BaseActivity{
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_coupon_rule;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_coupon_rule;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
    }
}
