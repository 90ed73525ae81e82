/*
 * Shows one product passed in the intent or, when none is passed, a fallback panel with a
 * countdown to a timed sale session and a tap-through to that sale. initViews picks one of the two
 * layouts from the "product" extra. On the detail path, the add and minus buttons compute a target
 * quantity and pass it to updateCart. updateCart sends an add request for the first unit or a
 * quantity update otherwise, and onRequestSuccessWithParams redraws the counters from the reply.
 * On the fallback path, the "beginTime" extra is parsed and tickRunnable calls
 * updateSecondKillCountdown once a second until the start time has passed; onDestroy removes any
 * pending tick.
 */
package com.beltara.jinhuobao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.ActivitiesResult;
import com.beltara.jinhuobao.model.AddToCartParams;
import com.beltara.jinhuobao.model.Product;
import com.beltara.jinhuobao.model.UpdateNumParams;
import com.beltara.jinhuobao.model.UpdateNumResult;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProductDetailActivity extends BaseActivity {
    private View noFindLayout;
    private View detailLayout;
    private ImageView backImage;
    private ImageView noFindBackImage;
    /**
     * Screen width in pixels, read in initViews before either layout is built and then used as the
     * product image height.
     */
    private int screenWidth;
    private ImageView productImage;
    private ImageView addImage;
    private ImageView minusImage;
    private TextView outOfStockText;
    private TextView productNameText;
    private TextView priceText;
    private TextView oldPriceText;
    private TextView spText;
    private TextView brandText;
    private TextView minBuyText;
    private TextView maxBuyText;
    private TextView countText;
    private View addLayout;
    private TextView cartCountText;
    private View cartLayout;
    /**
     * Null selects the not-found layout. The detail-view widgets are bound only when this is
     * non-null, and the add, minus and count widgets only in the in-stock branch of
     * initDetailView.
     */
    private Product product;
    private TextView secondKillText;
    private View secondKillLayout;
    private TextView titleText;
    private String beginTime;//秒杀场次开始时间，格式 yyyy-MM-dd HH:mm:ss
    private String link;
    private Handler handler;
    /**
     * beginCalendar holds the parsed beginTime, and nowCalendar is reused and reset to the current
     * time on every tick. Both stay null when beginTime is empty.
     */
    private Calendar beginCalendar, nowCalendar;
    /**
     * Built with a pattern only, so beginTime is parsed in the device's default time zone and
     * locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Reposts itself every 1000 ms for as long as updateSecondKillCountdown returns true, and is
     * removed in onDestroy. The first run is posted with no delay from initNoFindView.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (updateSecondKillCountdown()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void initViews() {
        noFindLayout = findViewById(R.id.ly_no_find);
        detailLayout = findViewById(R.id.ly_detail);
        product = (Product) getIntent().getSerializableExtra("product");
        beginTime = getIntent().getStringExtra("beginTime");
        link = getIntent().getStringExtra("link");
        // Display.getSize reports the usable display size in pixels; only the width is kept.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        if (product != null) {
            detailLayout.setVisibility(View.VISIBLE);
            noFindLayout.setVisibility(View.GONE);
            initDetailView();
        } else {
            detailLayout.setVisibility(View.GONE);
            noFindLayout.setVisibility(View.VISIBLE);
            initNoFindView();
        }
    }

    private void initDetailView() {
        titleText = (TextView) detailLayout.findViewById(R.id.txt_title);
        titleText.setText("商品详情");
        cartCountText = (TextView) findViewById(R.id.txt_cart_count);
        cartCountText.setText(AddressFlags.cartCount + "");
        backImage = (ImageView) detailLayout.findViewById(R.id.img_title_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cartLayout = findViewById(R.id.ly_cart);
        cartLayout.setOnClickListener(this);
        productImage = (ImageView) findViewById(R.id.img_prod);
        // Making the height equal to the screen width gives a square image, for example 1080 x
        // 1080 on a 1080-pixel-wide screen.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
        productImage.setLayoutParams(layoutParams);
        AppUtils.loadBitmapWebp(this, productImage, product.image_url);
        outOfStockText = (TextView) findViewById(R.id.txt_oos_status);
        addLayout = findViewById(R.id.ly_add);
        // Replenishment is checked before off_the_shelf. In both of these states the add controls
        // stay hidden, and addImage, minusImage and countText are left unbound.
        if (product.replenishment) {
            outOfStockText.setText("商品补货中");
            addLayout.setVisibility(View.GONE);
        } else if (product.off_the_shelf) {
            outOfStockText.setText("已下架");
            addLayout.setVisibility(View.GONE);
        } else {
            outOfStockText.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
            minBuyText = (TextView) findViewById(R.id.txt_prod_min_buy);
            // The minimum-order label is filled in only when the minimum is above 1.
            if (product.min_buy_count > 1) {
                minBuyText.setText(product.min_buy_count + product.unit + "起送");
            }
            addImage = (ImageView) findViewById(R.id.img_prod_add);
            addImage.setOnClickListener(this);
            minusImage = (ImageView) findViewById(R.id.img_prod_minus);
            minusImage.setOnClickListener(this);
            countText = (TextView) findViewById(R.id.txt_prod_count);
            // A cart_num of 0 leaves only the add button visible. The count text stays empty, and
            // onClick reads an empty count as 0.
            if (product.cart_num == 0) {
                minusImage.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
            } else {
                countText.setText(product.cart_num + "");
                minusImage.setVisibility(View.VISIBLE);
                countText.setVisibility(View.VISIBLE);
            }
        }
        maxBuyText = (TextView) findViewById(R.id.txt_max_buy);
        // The same two conditions, the global limit flag and a positive daily maximum, also gate
        // the add button in onClick.
        if (AddressFlags.isLimitBuy && product.max_sale_amount_day > 0) {
            maxBuyText.setText("限购:" + product.max_sale_amount_day);
        }

        productNameText = (TextView) findViewById(R.id.txt_prod_name);
        productNameText.setText(product.name);
        priceText = (TextView) findViewById(R.id.txt_price);
        String priceStr = "￥" + product.product_price + "/" + product.unit;
        SpannableStringBuilder builder = new SpannableStringBuilder(priceStr);
        // Only the text before the first '/' is coloured, so "￥12.5/箱" colours "￥12.5" and leaves
        // the unit plain.
        builder.setSpan(new ForegroundColorSpan(Color.rgb(230, 46, 70)), 0, priceStr.indexOf('/'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(builder);
        oldPriceText = (TextView) findViewById(R.id.txt_old_price);
        oldPriceText.setText("￥" + product.original_price + "/" + product.unit);
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        spText = (TextView) findViewById(R.id.txt_sp);
        spText.setText("");
        brandText = (TextView) findViewById(R.id.txt_brand);
        brandText.setText("品牌：" + (TextUtils.isEmpty(product.product_brand_name) ? "" : product.product_brand_name));

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_prod_add:
                // The current quantity is read back from the on-screen count rather than from
                // product.cart_num, so it reflects the last accepted reply.
                String currCountStr = countText.getText().toString();
                int currCount = Integer.parseInt(TextUtils.isEmpty(currCountStr) ? "0" : countText.getText().toString());
                // A zero count means the item is not yet in the cart, which makes updateCart send
                // the add request instead of the update.
                boolean isFirst = currCount == 0;
                int targetCount = currCount + 1;
                // A first tap jumps straight to the minimum. With a minimum of 5, a count of 0
                // gives 5, while a count of 5 gives 6.
                if (product.min_buy_count > 1 && targetCount < product.min_buy_count) {
                    targetCount = product.min_buy_count;
                }
                // Over the limit, the tap only shows a toast and sends nothing. For example, a
                // limit of 3 with a count of 3 gives a target of 4, which is rejected.
                if (AddressFlags.isLimitBuy && product.max_sale_amount_day > 0 && targetCount > product.max_sale_amount_day) {
                    showShortToast("限购数量：" + product.max_sale_amount_day);
                    break;
                }
                // The stock check runs only when the stock string is non-empty. For example, stock
                // "4" with a target of 5 shows a toast and sends no request.
                if (!TextUtils.isEmpty(product.stock)) {
                    int stock = Integer.parseInt(product.stock);
                    if (targetCount > stock) {
                        showShortToast("库存仅剩：" + stock);
                        break;
                    }
                }
                updateCart(product, targetCount, isFirst);
                break;
            case R.id.img_prod_minus:
                String countStr = countText.getText().toString();
                int currentCount = Integer.parseInt(TextUtils.isEmpty(countStr) ? "0" : countText.getText().toString());
                // Going below the minimum removes the item completely. With a minimum of 5, a
                // count of 5 becomes 4, which is under 5, so it becomes 0.
                int count = currentCount - 1;
                if (count < product.min_buy_count) {
                    count = 0;
                }
                // Always an update here, because the minus button is visible only when the item
                // already has a quantity.
                updateCart(product, count, false);
                break;
            case R.id.ly_cart:
                Intent intent = new Intent(this, CartActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * The displayed count is not changed here; it changes only in onRequestSuccessWithParams,
     * using the params sent. Code 1008 carries AddToCartParams and code 1007 carries
     * UpdateNumParams, and the reply handler casts params back according to the code, so each
     * pairing must stay in step.
     */
    public void updateCart(Product product, int num, boolean isFirst) {
        if (!isFirst) {
            UpdateNumParams params = new UpdateNumParams();
            params.auth_token = AppConfig.authToken;
            params.num = num;
            params.id = product.id;
            sendRequestWithParams(1007, params);
        } else {
            AddToCartParams params = new AddToCartParams();
            params.auth_token = AppConfig.authToken;
            params.cart.ProductID = product.id;
            params.cart.Number = num;
            sendRequestWithParams(1008, params);
        }
    }

    private void initNoFindView() {
        titleText = (TextView) noFindLayout.findViewById(R.id.txt_title);
        titleText.setText("商品详情");
        noFindBackImage = (ImageView) noFindLayout.findViewById(R.id.img_title_back);
        noFindBackImage.setVisibility(View.VISIBLE);
        noFindBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        secondKillLayout = findViewById(R.id.ly_second_kill);
        secondKillText = (TextView) findViewById(R.id.txt_second_kill);
        // With no begin time, a fixed placeholder is shown and no Handler is created, which is why
        // onDestroy checks handler for null.
        if (TextUtils.isEmpty(beginTime)) {
            secondKillText.setText("敬请期待");
        } else {
            handler = new Handler();
            // If parsing fails, the Handler exists but nothing is posted, so the text keeps its
            // layout default and the countdown never runs.
            try {
                beginCalendar = Calendar.getInstance();
                Date beginDate = dateFormat.parse(beginTime);
                beginCalendar.setTime(beginDate);
                nowCalendar = Calendar.getInstance();
                handler.postDelayed(tickRunnable, 0);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        secondKillLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(link)) {
                    // The id is whatever follows the last '/': ".../act/42" gives "42", a link
                    // with no slash is used whole, and a link ending in '/' yields an empty id, so
                    // no request is sent.
                    String id = link.substring(link.lastIndexOf("/") + 1);
                    if (!TextUtils.isEmpty(id)) {
                        sendRequestWithParams(1035, id);
                    }
                } else {
                    showShortToast("当前秒杀已结束，请待会再来");
                }

            }
        });
    }

    /**
     * Returns false once formatCountdown returns "", after drawing 00:00:00 one last time, and
     * that false stops tickRunnable from reposting. The prefix uses the begin hour, so a 20:00
     * session reads "距离20点场开始".
     */
    private boolean updateSecondKillCountdown() {
        boolean isStart = true;
        Date nowDate = new Date();
        nowCalendar.setTime(nowDate);
        String prefix = "距离" + beginCalendar.get(Calendar.HOUR_OF_DAY) + "点场开始";
        String dateStr = formatCountdown(nowCalendar, beginCalendar);
        if (TextUtils.isEmpty(dateStr)) {
            isStart = false;
            String timeStr = prefix + " " + "00:00:00";
            SpannableStringBuilder builder = new SpannableStringBuilder(timeStr);
            // The colour starts after the first space, so only the time part is red; this relies
            // on the prefix containing no space.
            builder.setSpan(new ForegroundColorSpan(Color.rgb(230, 46, 70)), timeStr.indexOf(" ") + 1, timeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            secondKillText.setText(builder);
        } else {
            String timeStr = prefix + " " + dateStr;
            SpannableStringBuilder builder = new SpannableStringBuilder(timeStr);
            builder.setSpan(new ForegroundColorSpan(Color.rgb(230, 46, 70)), timeStr.indexOf(" ") + 1, timeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            secondKillText.setText(builder);
        }
        return isStart;
    }


    /**
     * Counts from calendar1 to calendar2 and returns "" once calendar1 is after calendar2. Hours
     * are not wrapped at 24: 3725 s gives "01:02:05", and 100000 s gives "27:46:40".
     */
    public String formatCountdown(Calendar calendar1, Calendar calendar2) {
        int hour = 0, minute, second;
        Calendar nCal, eCal;
        nCal = calendar2;
        eCal = calendar1;
        // nCal 取较早的时间，eCal 取较晚的时间
        if (!calendar1.after(calendar2)) {
            nCal = calendar1;
            eCal = calendar2;
        }
        long nTime = nCal.getTimeInMillis();
        long eTime = eCal.getTimeInMillis();
        if (calendar1.after(calendar2)) {
            return "";
        }
        // Milliseconds are truncated to whole seconds, so equal calendars give "00:00:00" and a
        // gap of 999 ms also gives "00:00:00".
        int time = (int) ((eTime - nTime) / 1000);
        hour = time / 3600;
        minute = time % 3600 / 60;
        second = time % 3600 % 60;
        // Each field is zero-padded to at least two digits; hours of 100 or more print three or
        // more digits.
        return (hour == 0 ? "00" : hour < 10 ? "0" + hour : String.valueOf(hour)) + ":"
                + (minute == 0 ? "00" : minute < 10 ? "0" + minute : String.valueOf(minute)) + ":"
                + (second == 0 ? "00" : second < 10 ? "0" + second : String.valueOf(second));
    }

    @Override
    protected void onRequestSuccessWithParams(Object data, int requestCode, Object params) {
        super.onRequestSuccessWithParams(data, requestCode, params);
        switch (requestCode) {
            case 1007:
                // In the reply, data.num is the cart total, which drives the badge and the
                // broadcast; the item's own quantity comes from the num that was sent.
                UpdateNumResult updateNumResult = (UpdateNumResult) data;
                if (updateNumResult.status.equals("ok")) {
                    UpdateNumParams reqParams = (UpdateNumParams) params;
                    broadcastCartCount(updateNumResult.data.num);
                    cartCountText.setText(updateNumResult.data.num + "");
                    countText.setText(reqParams.num + "");
                    // Dropping to zero returns to the add-only state, so the next add tap sees an
                    // empty count and sends the add request again.
                    if (reqParams.num == 0) {
                        minusImage.setVisibility(View.GONE);
                        countText.setVisibility(View.GONE);
                    } else {
                        minusImage.setVisibility(View.VISIBLE);
                        countText.setVisibility(View.VISIBLE);
                    }
                } else {
                    showShortToast(updateNumResult.message);
                }
                break;
            case 1008:
                // The add reply is read as an UpdateNumResult as well. The minus button is always
                // shown afterwards, because an added quantity is at least 1.
                UpdateNumResult addResult = (UpdateNumResult) data;
                if (addResult.status.equals("ok")) {
                    AddToCartParams reqParams = (AddToCartParams) params;
                    broadcastCartCount(addResult.data.num);
                    cartCountText.setText(addResult.data.num + "");
                    countText.setText(reqParams.cart.Number + "");
                    minusImage.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.VISIBLE);
                } else {
                    showShortToast(addResult.message);
                }
                break;
            case 1035:
                ActivitiesResult activitiesResult = (ActivitiesResult) data;
                if (activitiesResult.status.equals("ok")) {
                    // params is the id string sent from the sale panel's click handler. The route
                    // opens only when the result is a timed sale; otherwise nothing is shown.
                    String actId = (String) params;
                    if (activitiesResult.data.is_seckill) {
                        cn.campusapp.router.route.ActivityRoute request = (cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://seckill/" + actId);
                        request.withParams("data", activitiesResult.data);
                        request.open();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Stops the once-a-second repost so no tick touches the views after the activity is
            // destroyed.
            handler.removeCallbacks(tickRunnable);
        }
    }

}
