/*
 * Shows one promotional activity passed in the launching intent: a title bar with a cart badge, an
 * optional background color, a header with a banner image and a horizontal coupon strip, and a
 * list of the activity's products. Tapping a product opens a detail dialog. The row plus and minus
 * buttons and the dialog's refresh callback all go through updateCart, which sends request 1007
 * (change quantity) or 1008 (first add). onRequestSuccessWithParams then updates the badge, the
 * matching product's cart_num in the shared products list and the list rows. Coupon collection
 * uses request 1016, and after any successful cart change onDestroy sends a cart-change broadcast.
 */
package com.beltara.jinhuobao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.adapter.CouponAdapter;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.ActivitiesResult;
import com.beltara.jinhuobao.model.AddToCartParams;
import com.beltara.jinhuobao.model.GetCouponResult;
import com.beltara.jinhuobao.model.UpdateNumParams;
import com.beltara.jinhuobao.model.UpdateNumResult;
import com.beltara.jinhuobao.view.HorizontalListView;
import com.beltara.jinhuobao.view.ProductDetailDialog;
import com.beltara.jinhuobao.view.Refreshable;

import java.util.ArrayList;

public class SecondaryPriceActivity extends BaseActivity {
    /**
     * Read from the intent extra "data" at the start of initViews; initViews and initTitleBar
     * dereference it without a null check, so the launching intent must carry it.
     */
    private ActivitiesResult.Activities activities;
    private ListView listView;
    private ProductAdapter productAdapter;
    /**
     * Copy of activities.products that backs the list adapter; row callbacks index it by list
     * position minus the header count.
     */
    private ArrayList<ActivitiesResult.Product> products = new ArrayList<>();
    private CouponAdapter couponAdapter;
    private int screenWidth;
    /**
     * Most recently opened detail dialog; a successful 1007 or 1008 response dismisses it if it is
     * still showing.
     */
    private ProductDetailDialog productDialog;
    private View cartLayout;
    private TextView cartCountView;
    /**
     * Set only after a successful 1007 or 1008 response, and checked once in onDestroy.
     */
    private boolean cartChanged = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_secondary_normal;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void initViews() {
        // Must run before initTitleBar, which reads activities.title.
        activities = getIntent().getParcelableExtra("data");
        initTitleBar();
        LinearLayout mainLayout = findViewById(R.id.ly_main);
        // Color.parseColor throws IllegalArgumentException for a string it does not recognise, so
        // background_color must be a valid color string when it is non-empty.
        if(!TextUtils.isEmpty(activities.background_color))
            mainLayout.setBackgroundColor(Color.parseColor(activities.background_color));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_secondary, null);
        if(!TextUtils.isEmpty(activities.pic_url)) {
            ImageView headerImg = headerView.findViewById(R.id.img_header);
            // The banner is 3/8 of the screen width; for a 1080 px wide screen the height is 1080
            // * 3 / 8 = 405 px, with integer division after the multiplication.
            int height = screenWidth * 3 / 8;
            headerImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            AppUtils.loadDrawableWebp(this, headerImg, activities.pic_url);
        }
        // coupons must be non-null here. When it is empty, couponAdapter stays null, which is fine
        // because only a coupon click can send request 1016.
        if(activities.coupons.size()>0) {
            HorizontalListView couponListView = headerView.findViewById(R.id.lst_coupon);
            couponListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 96.0F)));
            couponAdapter = new CouponAdapter(this, activities.coupons, screenWidth);
            couponListView.setAdapter(couponAdapter);
            couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only uncollected coupons send a request, and the coupon id is passed as the
                    // request source so the 1016 branch can find the coupon again.
                    if(activities.coupons.get(position).has_collect == 0)
                        sendRequestWithParams(1016, activities.coupons.get(position).id);
                }
            });
        }
        listView = findViewById(R.id.lst);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // the header view occupies position 0
                if(position == 0 && listView.getHeaderViewsCount()>0)
                    return;
                // The callback reads buyCount from the dialog when refresh is called. A product
                // with cart_num 0 is treated as a first add (request 1008); otherwise the quantity
                // is updated (request 1007).
                productDialog = new ProductDetailDialog(SecondaryPriceActivity.this, new Refreshable() {
                    @Override
                    public void refresh() {
                        if (listView.getHeaderViewsCount() > 0)
                            updateCart(products.get(position - 1),
                                    productDialog.buyCount,
                                    products.get(position - 1).cart_num == 0);
                        else
                            updateCart(products.get(position),
                                    productDialog.buyCount,
                                    products.get(position).cart_num == 0);
                    }

                    @Override
                    public void reset() {

                    }
                });
                // The dialog is shown first and then filled with the product, using the same
                // header offset as the refresh callback.
                productDialog.show();
                if (listView.getHeaderViewsCount() > 0)
                    productDialog.showActivityProduct(products.get(position - 1));
                else
                    productDialog.showActivityProduct(products.get(position));
            }
        });
        // Added before the adapter is set, so the header takes list position 0 and the products
        // start at position 1, which is the offset the click handler relies on.
        listView.addHeaderView(headerView);
        products.addAll(activities.products);
        productAdapter = new ProductAdapter(this);
        listView.setAdapter(productAdapter);
    }

    private void initTitleBar() {
        TextView titleView = findViewById(R.id.txt_title);
        titleView.setText(activities.title);
        ImageView backImg = findViewById(R.id.img_title_back);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(this);
        cartLayout = findViewById(R.id.ly_cart);
        cartLayout.setOnClickListener(this);
        cartCountView = findViewById(R.id.txt_cart_count);
        // The badge starts from the shared AddressFlags.cartCount and is then overwritten by each
        // successful cart response.
        cartCountView.setText("" + AddressFlags.cartCount);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this switch only adds the back and cart buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.ly_cart:
                Intent intent = new Intent(this, CartActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The params object is passed as the request source so the response handler can read back the
     * product id and the requested quantity. The minus button uses the update path with number 0
     * to clear a product from the cart.
     */
    public void updateCart(ActivitiesResult.Product product, int number, boolean firstAdd) {
        if (!firstAdd) {
            UpdateNumParams params = new UpdateNumParams();
            params.auth_token = AppConfig.authToken;
            params.num = number;
            params.id = product.id;
            sendRequestWithParams(1007, params);
        } else {
            AddToCartParams params = new AddToCartParams();
            params.auth_token = AppConfig.authToken;
            params.cart.ProductID = product.id;
            params.cart.Number = number;
            sendRequestWithParams(1008, params);
        }
    }

    @Override
    protected void onRequestSuccessWithParams(Object result, int requestCode, Object source) {
        super.onRequestSuccessWithParams(result, requestCode, source);
        // source is the params object or coupon id that was passed to sendRequestWithParams for
        // this requestCode.
        switch (requestCode) {
            case 1007:
                UpdateNumResult updateNumResult = (UpdateNumResult) result;
                if (updateNumResult.status.equals("ok")) {
                    UpdateNumParams params = (UpdateNumParams) source;
                    // The badge and the broadcast use data.num from the response, while the row
                    // count is taken from the quantity that was requested.
                    broadcastCartCount(updateNumResult.data.num);
                    cartCountView.setText("" + updateNumResult.data.num);
                    updateCartCount(params.id, params.num);
                    if(productDialog!=null&&productDialog.isShowing()) {
                        productDialog.dismiss();
                    }
                    cartChanged = true;
                }else
                    showShortToast(updateNumResult.message);
                break;
            // The add response is cast to UpdateNumResult, the same type as the update response,
            // and is handled the same way except that the id and count come from AddToCartParams.
            case 1008:
                UpdateNumResult addResult = (UpdateNumResult) result;
                if (addResult.status.equals("ok")) {
                    AddToCartParams addToCartParams = (AddToCartParams) source;
                    broadcastCartCount(addResult.data.num);
                    cartCountView.setText("" + addResult.data.num);
                    updateCartCount(addToCartParams.cart.ProductID, addToCartParams.cart.Number);
                    if(productDialog!=null&&productDialog.isShowing()) {
                        productDialog.dismiss();
                    }
                    cartChanged = true;
                }else
                    showShortToast(addResult.message);
                break;
            case 1016:
                GetCouponResult getCouponResult = (GetCouponResult) result;
                if(getCouponResult.status.equals("ok")) {
                    // This is the coupon id string sent from the coupon click handler.
                    String couponId = (String) source;
                    for(int a=0;a<activities.coupons.size();a++) {
                        if(couponId.equals(activities.coupons.get(a).id)) {
                            // Marking the coupon collected stops later taps on it from sending
                            // another request.
                            activities.coupons.get(a).has_collect = 1;
                            couponAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                else
                    showShortToast(getCouponResult.message);
                break;
            default:
                break;
        }
    }

    /**
     * Linear search by product id that updates only the first match and refreshes the rows; if no
     * product matches, nothing changes.
     */
    private void updateCartCount(String productId, int num) {
        for (ActivitiesResult.Product product : products) {
            if (product.id.equals(productId)) {
                product.cart_num = num;
                productAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Caches the row's child views on the recycled row view through setTag, so getView does not
     * call findViewById again when a row is reused.
     */
    class ItemHolder {
        ImageView picView, addView, minusView;
        TextView nameView, priceView, oldPriceView, oosView, cornerMarkView, timeRemainingView, countView, minusPriceView;
        LinearLayout timeRemainingLayout;
    }

    class ProductAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private SecondaryPriceActivity activity;

        public ProductAdapter(Context context) {
            // The context must be this activity, because the cast fails for any other Context.
            activity = (SecondaryPriceActivity) context;
            inflater = LayoutInflater.from(activity);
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
            // The row's position is used as its id, so ids are not stable across changes to
            // products.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = inflater.inflate(R.layout.item_secondary_price, null);
                holder.picView = convertView.findViewById(R.id.img_pic);
                holder.addView = convertView.findViewById(R.id.img_add);
                holder.minusView = convertView.findViewById(R.id.img_minus);
                holder.nameView = convertView.findViewById(R.id.txt_name);
                holder.priceView = convertView.findViewById(R.id.txt_price);
                holder.oldPriceView = convertView.findViewById(R.id.txt_old_price);
                holder.oosView = convertView.findViewById(R.id.txt_oos);
                holder.cornerMarkView = convertView.findViewById(R.id.txt_corner_mark);
                holder.timeRemainingView = convertView.findViewById(R.id.txt_time_remaining);
                holder.countView = convertView.findViewById(R.id.txt_count);
                holder.minusPriceView = convertView.findViewById(R.id.txt_minus_price);
                holder.timeRemainingLayout = convertView.findViewById(R.id.ly_time_remaining);
                convertView.setTag(holder);
            } else
                holder = (ItemHolder) convertView.getTag();
            final ActivitiesResult.Product product = (ActivitiesResult.Product) getItem(position);
            if (product == null)
                convertView = null;
            else {
                AppUtils.loadBitmapWebp(activity, holder.picView, product.cover_url);
                holder.nameView.setText(product.name);
                // An empty stock string counts as 9999. A non-numeric string makes
                // Integer.parseInt throw. The out-of-stock label shows when stock is 0 or less or
                // below min_buy_count; for example stock 3 with min_buy_count 5 shows it.
                int stock = 9999;
                if (!TextUtils.isEmpty(product.stock))
                    stock = Integer.parseInt(product.stock);
                final int stockCount = stock;
                holder.oosView.setVisibility(stock > 0 && stock >= product.min_buy_count ? View.GONE : View.VISIBLE);
                holder.priceView.setText(product.price);
                if (TextUtils.isEmpty(product.original_price))
                    holder.oldPriceView.setVisibility(View.GONE);
                else {
                    holder.oldPriceView.setVisibility(View.VISIBLE);
                    holder.oldPriceView.setText("原价:￥" + product.original_price + "/" + product.unit);
                    // The price is drawn with strike-through to mark it as the old price.
                    holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
                if (!TextUtils.isEmpty(product.corner_mark)) {
                    holder.cornerMarkView.setText(product.corner_mark);
                    holder.cornerMarkView.setVisibility(View.VISIBLE);
                } else
                    holder.cornerMarkView.setVisibility(View.GONE);
                // A time_left of 0 hides the remaining-days badge; any other value is shown as a
                // day count.
                if (product.time_left == 0)
                    holder.timeRemainingLayout.setVisibility(View.GONE);
                else {
                    holder.timeRemainingLayout.setVisibility(View.VISIBLE);
                    holder.timeRemainingView.setText("剩" + product.time_left + "天");
                }
                if (product.cart_num <= 0) {
                    holder.minusView.setVisibility(View.GONE);
                    holder.countView.setVisibility(View.GONE);
                    // The hidden count still holds "0" because the add button reads this text, not
                    // cart_num, to decide whether the click is a first add.
                    holder.countView.setText("0");
                } else {
                    holder.minusView.setVisibility(View.VISIBLE);
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText("" + product.cart_num);
                }
                if (!TextUtils.isEmpty(product.differ_price)) {
                    holder.minusPriceView.setVisibility(View.VISIBLE);
                    holder.minusPriceView.setText("立减￥" + product.differ_price);
                } else
                    holder.minusPriceView.setVisibility(View.GONE);
                holder.addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current quantity comes from the row's count text, which is set from
                        // cart_num on each bind. For example, count 0 with min_buy_count 6 asks
                        // for 6 as a first add, and count 6 asks for 7 as an update.
                        int number = TextUtils.isEmpty(holder.countView.getText().toString()) ? 0 : Integer.parseInt(holder.countView.getText().toString());
                        boolean firstAdd = number == 0;
                        if (number == 0 && product.min_buy_count > 1)
                            number = product.min_buy_count;
                        else
                            number++;
                        // Stock is checked before the daily limit. The limit applies only when
                        // AddressFlags.isLimitBuy is on and max_sale_amount_day is positive.
                        if (number > stockCount)
                            showShortToast("库存:" + stockCount);
                        else if (AddressFlags.isLimitBuy && product.max_sale_amount_day > 0 && number > product.max_sale_amount_day)
                            showShortToast("限购数量:" + product.max_sale_amount_day);
                        else
                            updateCart(product, number, firstAdd);
                    }
                });
                holder.minusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The minus button is visible only when cart_num is positive, so the count
                        // text is a number here. Above min_buy_count it steps down by one; at
                        // exactly min_buy_count it drops to 0. For example, with min 6, 7 becomes
                        // 6 and 6 becomes 0.
                        int number = Integer.parseInt(holder.countView.getText().toString());
                        if (number > product.min_buy_count)
                            number--;
                        else if (number == product.min_buy_count)
                            number = 0;
                        // Always an update, never a first add, since the product is already in the
                        // cart; a quantity of 0 is sent as an update with num 0.
                        updateCart(product, number, false);
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The broadcast is sent once, on destroy, only if at least one cart request succeeded
        // while the activity was open.
        if (cartChanged)
            sendBroadcast(new Intent("android.intent.action.ChangeCart"));
    }
}
