/*
 * Shows one promotional activity, passed in the "data" extra, as a page with a header image, a
 * horizontal coupon strip and two product columns, and lets the user collect coupons and change
 * cart quantities. initViews must run first: it reads the activity, builds the header, splits the
 * products between two ProductAdapter lists and wires the item-detail dialogs. Every quantity
 * change, from a row button or the detail dialog, goes through addOrUpdateCart, which sends
 * request 1008 or 1007. onRequestSuccessWithParams then updates the cart badge, writes the new
 * quantity into the shared Product objects and refreshes the owning column. If any cart request
 * succeeded, onDestroy broadcasts a cart-changed intent.
 */
package com.beltara.jinhuobao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.adapter.CouponAdapter;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.ActivitiesResult;
import com.beltara.jinhuobao.model.ActivitiesResult.Product;
import com.beltara.jinhuobao.model.AddToCartParams;
import com.beltara.jinhuobao.model.GetCouponResult;
import com.beltara.jinhuobao.model.UpdateNumParams;
import com.beltara.jinhuobao.model.UpdateNumResult;
import com.beltara.jinhuobao.view.HorizontalListView;
import com.beltara.jinhuobao.view.NestedListView;
import com.beltara.jinhuobao.view.ProductDetailDialog;
import com.beltara.jinhuobao.view.Refreshable;

import java.util.ArrayList;

//瀑布流二级页面
public class SecondaryWaterfallActivity extends BaseActivity {

    /**
     * Read from the "data" extra at the start of initViews. Both initTitleBar and the rest of
     * initViews dereference it, so it has to be assigned before anything else runs.
     */
    private ActivitiesResult.Activities activities;
    /**
     * Holds the products at odd indexes of activities.products. They are shown in the left column
     * under a 50dp header image, so a list position there is one more than the index in this list.
     */
    private ArrayList<ActivitiesResult.Product> leftProducts = new ArrayList<ActivitiesResult.Product>();
    /**
     * Holds the products at even indexes (0, 2, 4 ...). They are shown in the right column, which
     * has no header, so list positions equal indexes here.
     */
    private ArrayList<ActivitiesResult.Product> rightProducts = new ArrayList<ActivitiesResult.Product>();
    /**
     * Created only when the activity has at least one coupon. Request 1016 can only be sent from
     * that coupon list, so its success handler can use this field.
     */
    private CouponAdapter couponAdapter;
    /**
     * The cart badge. It is first set from AddressFlags.cartCount, then from the num returned by
     * every successful add or update.
     */
    private TextView cartCountView;
    /**
     * Width of the default display in pixels. It sets the header image height and is passed to
     * CouponAdapter.
     */
    private int screenWidth;
    private ScrollView scrollView;
    private LinearLayout mainLayout;
    private View cartLayout;
    /**
     * Set by any successful add or update request; onDestroy checks it to decide whether to
     * broadcast the cart change.
     */
    private boolean cartChanged = false;
    private ProductAdapter leftAdapter;
    private ProductAdapter rightAdapter;
    /**
     * The most recently opened detail dialog, replaced on every item click. The refresh callbacks
     * read buyCount through this field at call time, and a successful cart request dismisses it if
     * it is still showing.
     */
    private ProductDetailDialog productDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_secondary_waterfall;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void initViews() {
        activities = getIntent().getParcelableExtra("data");
        initTitleBar();
        mainLayout = (LinearLayout) findViewById(R.id.ly_main);
        if (!TextUtils.isEmpty(activities.background_color)) {
            // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException
            // on text it cannot parse.
            mainLayout.setBackgroundColor(Color.parseColor(activities.background_color));
        }
        //获取屏幕宽度
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_secondary, null);
        //头图
        if (!TextUtils.isEmpty(activities.pic_url)) {
            ImageView headerImageView = (ImageView) headerView.findViewById(R.id.img_header);
            // The header is three eighths of the screen width; for example a 1080px wide screen
            // gives a 405px tall image.
            int height = screenWidth * 3 / 8;
            headerImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            AppUtils.loadDrawableWebp(this, headerImageView, activities.pic_url);
        }
        //优惠劵
        if (activities.coupons.size() > 0) {
            HorizontalListView couponListView = (HorizontalListView) headerView.findViewById(R.id.lst_coupon);
            //优惠劵列表高度设为96dp
            couponListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 96.0F)));
            couponAdapter = new CouponAdapter(this, activities.coupons, screenWidth);
            couponListView.setAdapter(couponAdapter);
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //领取优惠卷
                    if (activities.coupons.get(position).has_collect == 0) {
                        sendRequestWithParams(1016, activities.coupons.get(position).id);
                    }
                }
            });
        }
        mainLayout.addView(headerView);
        //根据序号区分商品归属列表
        for (int i = 0; i < activities.products.size(); i++) {
            // Example with five products: indexes 0, 2 and 4 go to the right column, 1 and 3 to
            // the left.
            if (i % 2 == 0) {
                rightProducts.add(activities.products.get(i));
            } else {
                leftProducts.add(activities.products.get(i));
            }
        }
        View floorView = LayoutInflater.from(this).inflate(R.layout.floor_secondary_waterfall, null);
        NestedListView leftListView = (NestedListView) floorView.findViewById(R.id.lst_left);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 is the header image added below, so it opens nothing, and each
                // product sits at its list index plus one.
                if (position != 0) {
                    productDialog = new ProductDetailDialog(SecondaryWaterfallActivity.this, new Refreshable() {

                        @Override
                        public void refresh() {
                            // buyCount is read from the dialog when it calls back. A product with
                            // cart_num 0 is added with request 1008; any other is updated with
                            // request 1007.
                            addOrUpdateCart(leftProducts.get(position - 1), productDialog.buyCount, leftProducts.get(position - 1).cart_num == 0);
                        }

                        @Override
                        public void reset() {

                        }
                    });
                    productDialog.show();
                    productDialog.showActivityProduct(leftProducts.get(position - 1));

                }
            }
        });
        ImageView headerView2 = new ImageView(this);
        headerView2.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 50.0F)));
        headerView2.setBackgroundResource(R.drawable.water_fall_header);
        // The header is added before setAdapter; on older Android releases ListView rejects
        // headers added after an adapter is set.
        leftListView.addHeaderView(headerView2);
        // The adapter copies the list but keeps the same Product objects, so cart_num edits made
        // by syncCartNum appear after notifyDataSetChanged.
        leftAdapter = new ProductAdapter(this, leftProducts);
        leftListView.setAdapter(leftAdapter);
        NestedListView rightListView = (NestedListView) floorView.findViewById(R.id.lst_right);
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Unlike the left column, every position here, including 0, is a product.
                productDialog = new ProductDetailDialog(SecondaryWaterfallActivity.this, new Refreshable() {

                    @Override
                    public void refresh() {
                        addOrUpdateCart(rightProducts.get(position), productDialog.buyCount, rightProducts.get(position).cart_num == 0);
                    }

                    @Override
                    public void reset() {

                    }
                });
                productDialog.show();
                productDialog.showActivityProduct(rightProducts.get(position));

            }
        });
        rightAdapter = new ProductAdapter(this, rightProducts);
        rightListView.setAdapter(rightAdapter);
        mainLayout.addView(floorView);
    }

    //设置按钮
    private void initTitleBar() {
        ((TextView) findViewById(R.id.txt_title)).setText(activities.title);
        ImageView back = (ImageView) findViewById(R.id.img_title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        cartLayout = findViewById(R.id.ly_cart);
        cartLayout.setOnClickListener(this);
        cartCountView = (TextView) findViewById(R.id.txt_cart_count);
        cartCountView.setText(AddressFlags.cartCount + "");
    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first; only the cart entry and the back arrow are handled
        // here.
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.ly_cart:
                intent = new Intent(SecondaryWaterfallActivity.this, CartActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.img_title_back:
                finish();
                break;
        }
    }

    /**
     * Sends request 1008 with AddToCartParams when newProductInCart is true, otherwise request
     * 1007 with UpdateNumParams. Both carry AppConfig.authToken, the product id and count, where
     * count is the target quantity the caller computed, not a delta. The same params object comes
     * back to onRequestSuccessWithParams.
     */
    public void addOrUpdateCart(Product product, int count, boolean newProductInCart) {
        if (!newProductInCart) {
            UpdateNumParams params = new UpdateNumParams();
            params.auth_token = AppConfig.authToken;
            params.num = count;
            params.id = product.id;
            sendRequestWithParams(1007, params);
        } else {
            AddToCartParams cartParams = new AddToCartParams();
            cartParams.auth_token = AppConfig.authToken;
            cartParams.cart.ProductID = product.id;
            cartParams.cart.Number = count;
            sendRequestWithParams(1008, cartParams);
        }
    }

    @Override
    protected void onRequestSuccessWithParams(Object result, int requestCode, Object params) {
        super.onRequestSuccessWithParams(result, requestCode, params);
        switch (requestCode) {
            case 1007:
                UpdateNumResult updateNumResult = (UpdateNumResult) result;
                if (updateNumResult.status.equals("ok")) {
                    UpdateNumParams updateNumParams = (UpdateNumParams) params;
                    // data.num feeds both the broadcast and the badge, while the product's own
                    // quantity comes from the num that was requested in params.
                    broadcastCartCount(updateNumResult.data.num);
                    cartCountView.setText(updateNumResult.data.num + "");
                    syncCartNum(updateNumParams.id, updateNumParams.num);
                    // A row-button change may run with no dialog open, or after the dialog was
                    // closed, hence the null and isShowing checks.
                    if (productDialog != null && productDialog.isShowing())
                        productDialog.dismiss();
                    cartChanged = true;
                } else {
                    showShortToast(updateNumResult.message);
                }
                break;
            case 1008:
                UpdateNumResult addCartResult = (UpdateNumResult) result;
                if (addCartResult.status.equals("ok")) {
                    AddToCartParams cartParams = (AddToCartParams) params;
                    broadcastCartCount(addCartResult.data.num);
                    cartCountView.setText(addCartResult.data.num + "");
                    syncCartNum(cartParams.cart.ProductID, cartParams.cart.Number);
                    if (productDialog != null && productDialog.isShowing())
                        productDialog.dismiss();
                    cartChanged = true;
                } else {
                    showShortToast(addCartResult.message);
                }
                break;
            case 1016:
                GetCouponResult getCouponResult = (GetCouponResult) result;
                if (getCouponResult.status.equals("ok")) {
                    //领取成功更新数据源
                    String couponId = (String) params;
                    for (int i = 0; i < activities.coupons.size(); i++) {
                        if (couponId.equals(activities.coupons.get(i).id)) {
                            // Setting has_collect to 1 redraws the strip and stops the click
                            // listener from requesting this coupon again.
                            activities.coupons.get(i).has_collect = 1;
                            couponAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    showShortToast(getCouponResult.message);
                }
                break;
        }
    }

    //同步购物车里商品的数量
    private void syncCartNum(String productId, int num) {
        // Searches the left column first, then the right. It stops at the first product with that
        // id and refreshes only that column's adapter. An id found in neither list changes
        // nothing.
        for (Product product : leftProducts) {
            if (product.id.equals(productId)) {
                product.cart_num = num;
                leftAdapter.notifyDataSetChanged();
                return;
            }
        }
        for (Product product : rightProducts) {
            if (product.id.equals(productId)) {
                product.cart_num = num;
                rightAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cartChanged) {
            // The broadcast is sent only when a cart request succeeded on this page, so receivers
            // registered for this action can reload the cart.
            sendBroadcast(new Intent("android.intent.action.ChangeCart"));
        }
    }

    //产品列表适配器
    class ProductAdapter extends BaseAdapter {

        /**
         * The constructor casts the context to SecondaryWaterfallActivity, so this adapter can
         * only be built from this activity.
         */
        private SecondaryWaterfallActivity activity;
        private LayoutInflater inflater;
        /**
         * Filled once in the constructor, so later additions to the source list are not seen here,
         * but edits to the shared Product objects are.
         */
        private ArrayList<Product> products = new ArrayList<Product>();

        public ProductAdapter(Context context, ArrayList<ActivitiesResult.Product> dataSource) {
            activity = (SecondaryWaterfallActivity) context;
            inflater = LayoutInflater.from(activity);
            products.addAll(dataSource);
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ProductViewHolder holder;
            // Rows are recycled through the holder kept in the view's tag, so each branch below
            // sets every visibility and text it touches; otherwise a reused row could show the
            // previous product's state.
            if (convertView == null) {
                holder = new ProductViewHolder();
                convertView = inflater.inflate(R.layout.item_secondary_waterfall, null);
                holder.productImage = (ImageView) convertView.findViewById(R.id.img_pic);
                holder.addButton = (ImageView) convertView.findViewById(R.id.img_add);
                holder.minusButton = (ImageView) convertView.findViewById(R.id.img_minus);
                holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.txt_price);
                holder.oosView = (TextView) convertView.findViewById(R.id.txt_oos);
                holder.cornerMarkView = (TextView) convertView.findViewById(R.id.txt_corner_mark);
                holder.timeRemainingView = (TextView) convertView.findViewById(R.id.txt_time_remaining);
                holder.countView = (TextView) convertView.findViewById(R.id.txt_count);
                holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ly_time_remaining);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }
            final Product product = (Product) getItem(position);
            if (product == null) {
                return null;
            }
            //加载图片
            AppUtils.loadBitmapWebp(activity,holder.productImage, product.cover_url);
            holder.nameView.setText(product.name);
            // An empty stock string is treated as 9999 available.
            int stock = 9999;
            if (!TextUtils.isEmpty(product.stock)) {
                stock = Integer.parseInt(product.stock);
            }
            //售价
            holder.oosView.setVisibility(stock <= 0 || stock < product.min_buy_count ? View.VISIBLE : View.GONE);
            // For price 12.5 and unit 斤 the text is "￥12.5/斤". The span runs from 0 up to the
            // first '/', so "￥12.5" is drawn red and "/斤" keeps the default colour.
            String productPriceStr = "￥" + product.price + "/" + product.unit;
            SpannableStringBuilder builder = new SpannableStringBuilder(productPriceStr);
            ForegroundColorSpan prdPriceColorSpan = new ForegroundColorSpan(Color.rgb(230, 46, 70));
            builder.setSpan(prdPriceColorSpan, 0, productPriceStr.indexOf('/'), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceView.setText(builder);
            //角标
            if (!TextUtils.isEmpty(product.corner_mark)) {
                holder.cornerMarkView.setText(product.corner_mark);
                holder.cornerMarkView.setVisibility(View.VISIBLE);
            } else {
                holder.cornerMarkView.setVisibility(View.GONE);
            }
            //剩余天数
            if (product.time_left == 0) {
                holder.timeLayout.setVisibility(View.GONE);
            } else {
                holder.timeLayout.setVisibility(View.VISIBLE);
                holder.timeRemainingView.setText("剩" + product.time_left + "天");
            }
            //购买数量
            if (product.cart_num <= 0) {
                holder.minusButton.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
                holder.countView.setText("0");
            } else {
                holder.minusButton.setVisibility(View.VISIBLE);
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(product.cart_num + "");
            }
            //添加按钮
            final int finalStock = stock;
            holder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int num;
                    boolean firstBuy;
                    // The current quantity is read back from the row's text, which getView set
                    // from cart_num.
                    if (TextUtils.isEmpty(holder.countView.getText().toString())) {
                        num = 0;
                    } else {
                        num = Integer.parseInt(holder.countView.getText().toString());
                    }
                    // firstBuy is fixed before num changes: an empty cart for this product means
                    // an add request, otherwise an update.
                    firstBuy = num == 0;
                    // Examples: with min_buy_count 5 and none in the cart the first tap asks for
                    // 5, and the next for 6; with min_buy_count 1 a tap goes from 0 to 1.
                    if (num == 0 && product.min_buy_count > 1) {
                        num = product.min_buy_count;
                    } else {
                        num++;
                    }
                    //如果超出库存，不让购买
                    if (num > finalStock) {
                        showShortToast("库存:" + finalStock);
                        return;
                    } else {
                        //每日限购数量
                        if (AddressFlags.isLimitBuy && product.max_sale_amount_day > 0) {
                            if (num > product.max_sale_amount_day) {
                                //超出上限，不让购买
                                showShortToast("限购数量:" + product.max_sale_amount_day);
                                return;
                            }
                        }
                    }
                    // The displayed count is not changed here; it changes only after the server
                    // confirms, through syncCartNum.
                    addOrUpdateCart(product, num, firstBuy);
                }
            });
            //减少按钮
            holder.minusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int num = Integer.parseInt(holder.countView.getText().toString());
                    // Example with min_buy_count 3: 5 becomes 4, and 3 becomes 0. A count already
                    // below the minimum is sent unchanged. The request is always an update, since
                    // this button is visible only when cart_num is above 0.
                    if (num > product.min_buy_count) {

                        num--;
                    } else if (num == product.min_buy_count) {
                        num = 0;
                    }
                    addOrUpdateCart(product, num, false);
                }
            });
            return convertView;
        }
    }

    /**
     * Child views of one item_secondary_waterfall row, stored as the row's tag so recycled rows
     * skip the findViewById lookups.
     */
    class ProductViewHolder {
        ImageView productImage;
        TextView priceView;
        TextView nameView;
        TextView oosView;
        TextView cornerMarkView;
        TextView timeRemainingView;
        ImageView addButton;
        ImageView minusButton;
        TextView countView;
        LinearLayout timeLayout;
    }
}
