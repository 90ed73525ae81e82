/*
 * Lets the user pick coupons for one order and hands the choice back to the caller. It reads the
 * order's coupon lists and any coupons already chosen from the launching intent. It shows usable
 * and unusable coupons on two ViewPager pages, with tab labels and a sliding underline. On confirm
 * it returns the order id and the chosen coupons with RESULT_OK. The three public coupon fields
 * are what gets returned, so whatever they hold when confirm is tapped becomes the result.
 */
package com.beltara.jinhuobao.activity;

import android.content.Intent;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.adapter.MixedPagerAdapter;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.coupon.CouponListFragment2;
import com.beltara.jinhuobao.coupon.UsableCouponFragment;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.Coupon;
import com.beltara.jinhuobao.model.UsableCouponsResult;

public class OrderCoupnsActivity extends BaseActivity {
    /**
     * Must be present in the intent, since initViews reads the sizes of its four lists at once.
     */
    private UsableCouponsResult.OrderCoupon coupons;
    private String orderId;

    private TextView usableText, unusableText;
    private ViewPager viewPager;
    private MixedPagerAdapter pagerAdapter;
    private View selectedLine;
    private int indicatorMargin;
    private int screenWidth;
    private TextView sureText;

    /**
     * The chosen coupon of each kind, or null for none; each is returned under the same extra key
     * it was received with.
     */
    public Coupon basicCoupon;
    public Coupon coupon;
    public Coupon cashCoupon;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order_coupons;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_choose_coupon;
    }

    @Override
    protected void initViews() {
        initTitleBar();

        Intent intent = getIntent();
        coupons = intent.getParcelableExtra("coupons");
        orderId = intent.getStringExtra("orderId");
        basicCoupon = intent.getParcelableExtra("basic_id");
        coupon = intent.getParcelableExtra("coupon_id");
        cashCoupon = intent.getParcelableExtra("cash_id");

        usableText = (TextView) findViewById(R.id.txt_usable);
        usableText.setSelected(true);
        usableText.setOnClickListener(this);
        // The usable label counts three lists together; for example 2 basic, 3 usable and 1 cash
        // coupon give "可用优惠券(6)".
        usableText.setText("可用优惠券(" +
                (coupons.usable_coupons.size() +
                        coupons.basic_coupons.size() + coupons.cash_coupons.size()) + ")");
        unusableText = (TextView) findViewById(R.id.txt_unusable);
        unusableText.setOnClickListener(this);
        unusableText.setText("不可用优惠券(" + coupons.unusable_coupons.size() + ")");

        selectedLine = findViewById(R.id.line_selected);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Two pages; bindCoupons casts page 0 to UsableCouponFragment and page 1 to
        // CouponListFragment2.
        pagerAdapter = new MixedPagerAdapter(getSupportFragmentManager(), 2, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                moveIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        sureText = (TextView) findViewById(R.id.txt_sure);
        sureText.setOnClickListener(this);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        indicatorMargin = screenWidth / 2 / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2 - indicatorMargin, AppUtils.dpToPx(this, 2f));
        params.leftMargin = indicatorMargin / 2;
        selectedLine.setLayoutParams(params);

        bindCoupons();
    }

    private void initTitleBar() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        TextView ruleText = (TextView) findViewById(R.id.txt_title_right);
        ruleText.setVisibility(View.VISIBLE);
        ruleText.setText("使用规则");
        ruleText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tab clicks move the indicator at once and then change the page, and onPageSelected
            // moves it again to the same spot.
            case R.id.txt_usable: {// 可用优惠券
                moveIndicator(0);
                viewPager.setCurrentItem(0);
                break;
            }
            case R.id.txt_unusable: {// 不可用优惠券
                moveIndicator(1);
                viewPager.setCurrentItem(1);
                break;
            }
            case R.id.txt_title_right: { // 查看优惠券规则
                startActivity(new Intent(this, CouponRuleActivity.class));
                break;
            }
            // Kinds with no chosen coupon are left out of the result intent rather than sent as
            // null.
            case R.id.txt_sure: { // 确定
                Intent intent = new Intent();
                intent.putExtra("orderId", orderId);
                if (basicCoupon != null) {
                    intent.putExtra("basic_id", basicCoupon);
                }
                if (coupon != null) {
                    intent.putExtra("coupon_id", coupon);
                }
                if (cashCoupon != null) {
                    intent.putExtra("cash_id", cashCoupon);
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    private void moveIndicator(int position) {
        // Slides by half the screen per page, so page 0 sits at 0 and page 1 at 540 on a 1080 px
        // screen, keeping the same centring margin.
        selectedLine.animate().translationX(screenWidth / 2f * position).setDuration(250);
        usableText.setSelected(position == 0);
        unusableText.setSelected(position == 1);
    }

    /**
     * When all three usable lists are empty, the confirm button is greyed and made unclickable, so
     * no result can be returned from it.
     */
    private void bindCoupons() {
        UsableCouponFragment usableCouponFragment = (UsableCouponFragment) pagerAdapter.getItem(0);
        usableCouponFragment.setCoupons(coupons.basic_coupons, coupons.usable_coupons, coupons.cash_coupons);
        if(coupons.basic_coupons.size() == 0 && coupons.usable_coupons.size() == 0 && coupons.cash_coupons.size() == 0){
            sureText.setBackgroundColor(getResources().getColor(R.color.result_minor_text));
            sureText.setClickable(false);
        }
        CouponListFragment2 unusableCouponFragment = (CouponListFragment2) pagerAdapter.getItem(1);
        unusableCouponFragment.setCoupons(coupons.unusable_coupons);
    }
}
