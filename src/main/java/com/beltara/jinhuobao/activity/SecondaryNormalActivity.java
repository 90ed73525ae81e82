/*
 * Shows a promotional activity page built from the ActivitiesResult.Activities passed in the
 * launching intent: a background color, a banner image, a horizontal coupon strip and a list of
 * the activity's products. Tapping a product opens a ProductDetailDialog, and the row plus/minus
 * buttons and the dialog's refresh callback all go through updateCartProduct. That method sends
 * request 1008 (add to cart) or 1007 (change quantity). onRequestSuccessWithParams handles those
 * replies and 1016 (claim a coupon), updating the cart badge, the product's cart_num and the
 * coupon's collected flag. After any successful cart change, onDestroy sends the
 * "android.intent.action.ChangeCart" broadcast.
 */
package com.beltara.jinhuobao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.beltara.jinhuobao.model.ActivitiesResult;
import com.beltara.jinhuobao.model.AddToCartParams;
import com.beltara.jinhuobao.model.GetCouponResult;
import com.beltara.jinhuobao.model.UpdateNumParams;
import com.beltara.jinhuobao.model.UpdateNumResult;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.view.HorizontalListView;
import com.beltara.jinhuobao.view.ProductDetailDialog;
import com.beltara.jinhuobao.view.Refreshable;

import java.util.ArrayList;

public class SecondaryNormalActivity extends BaseActivity
{
    /**
     * Activity data read from the "data" extra; its coupons are shown in the header, and a
     * coupon's has_collect is changed in place after a successful claim.
     */
    private ActivitiesResult.Activities activities;

    private ListView listView;
    private CouponAdapter couponAdapter;
    private ProductAdapter productAdapter;

    private View cartLayout;
    private TextView cartCountText;

    /**
     * Working copy of the activity's products; list positions index into it, and updateCartCount
     * writes cart_num back into these entries.
     */
    private ArrayList<ActivitiesResult.Product> products = new ArrayList<ActivitiesResult.Product>();

    /**
     * Most recently opened product dialog; successful cart replies dismiss it if it is still
     * showing.
     */
    private ProductDetailDialog productDialog;
    /**
     * Screen width in pixels, set in initViews and used for the banner height and the coupon
     * adapter.
     */
    private int screenWidth;

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_secondary_normal;
    }

    @Override
    protected int getTitleResId()
    {
        // No resource title is used; the title text comes from activities.title in initTitleBar.
        return 0;
    }

    @Override
    protected void initViews()
    {
        Intent intent = getIntent();
        // Everything below dereferences activities without a null check, so the caller must put
        // the parcelable under "data".
        activities = intent.getParcelableExtra("data");

        // Must run after activities is read, because the title text comes from activities.title.
        initTitleBar();

        LinearLayout lyMain = (LinearLayout) findViewById(R.id.ly_main);
        if (! TextUtils.isEmpty(activities.background_color))
        {
            // Color.parseColor expects a color string such as "#RRGGBB" and throws
            // IllegalArgumentException on one it cannot parse.
            lyMain.setBackgroundColor(Color.parseColor(activities.background_color));
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        screenWidth = outSize.x;

        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.header_secondary, null);
        if (!TextUtils.isEmpty(activities.pic_url))
        {
            ImageView imgHeader = (ImageView) headerView.findViewById(R.id.img_header);
            // Banner height is 3/8 of the width, e.g. 1080 px wide gives 1080 * 3 / 8 = 405 px;
            // multiplying first keeps integer precision.
            int imageHeight = screenWidth * 3 / 8;//设置显示图片大小比例
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
            imgHeader.setLayoutParams(params);
            AppUtils.loadDrawableWebp(this, imgHeader, activities.pic_url);
        }

        // coupons must be non-null; when it is empty the strip keeps its layout defaults and
        // couponAdapter stays null, which is fine because 1016 can only be sent from this strip's
        // click handler.
        if (activities.coupons.size() > 0)//设置默认头部展示的优惠券
        {
            HorizontalListView lstCoupon = (HorizontalListView) headerView.findViewById(R.id.lst_coupon);
            LinearLayout.LayoutParams lstCouponParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 96.0F));
            lstCoupon.setLayoutParams(lstCouponParams);
            couponAdapter = new CouponAdapter(this, activities.coupons, screenWidth);
            lstCoupon.setAdapter(couponAdapter);
            lstCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {//优惠券点击，未领取则请求领取优惠券
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Only unclaimed coupons (has_collect 0) trigger a claim, and the coupon id
                    // string is passed as args so the 1016 reply can find it.
                    if (activities.coupons.get(position).has_collect == 0)
                    {
                        sendRequestWithParams(1016, activities.coupons.get(position).id);
                    }
                }
            });
        }

        listView = (ListView) findViewById(R.id.lst);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // The header is added below, so position 0 is the header and taps on it are
                // ignored; product rows are shifted by one, e.g. position 3 maps to
                // products.get(2).
                if (position != 0 || listView.getHeaderViewsCount() <= 0)
                {
                    // A new dialog is created on each tap and replaces productDialog; its refresh
                    // callback sends the dialog's buyCount for the same product, choosing
                    // add-to-cart when cart_num is 0 and a quantity update otherwise, while reset
                    // does nothing.
                    productDialog = new ProductDetailDialog(SecondaryNormalActivity.this, new Refreshable()
                    {
                        @Override
                        public void reset()
                        {
                        }

                        @Override
                        public void refresh()
                        {
                            if (listView.getHeaderViewsCount() > 0)
                            {
                                updateCartProduct(products.get(position - 1), productDialog.buyCount, products.get(position - 1).cart_num == 0);
                            } else
                            {
                                updateCartProduct(products.get(position), productDialog.buyCount, products.get(position).cart_num == 0);
                            }
                        }
                    });
                    productDialog.show();
                    if (listView.getHeaderViewsCount() > 0)
                    {
                        productDialog.showActivityProduct(products.get(position - 1));
                    } else
                    {
                        productDialog.showActivityProduct(products.get(position));
                    }
                }
            }
        });
        // Header goes in before setAdapter, since older ListView versions throw if a header is
        // added after an adapter is set.
        listView.addHeaderView(headerView);
        // Products are copied before the adapter is attached so the first layout already has all
        // rows.
        products.addAll(activities.products);
        productAdapter = new ProductAdapter(this);
        listView.setAdapter(productAdapter);
    }

    private void initTitleBar()
    {


        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText(activities.title);
        ImageView imgBack = (ImageView) findViewById(R.id.img_title_back);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(this);

        cartLayout = findViewById(R.id.ly_cart);
        cartLayout.setOnClickListener(this);
        cartCountText = (TextView) findViewById(R.id.txt_cart_count);
        // Badge starts from the shared AddressFlags.cartCount and is later overwritten by the
        // total returned in each cart reply.
        cartCountText.setText(AddressFlags.cartCount + "");
    }

    @Override
    public void onClick(View v)
    {
        // The base class handles the click first; this switch then adds back and open-cart
        // handling.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.ly_cart:
                Intent intent = new Intent(this, CartActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * isAdd selects the request: 1008 with AddToCartParams for a product not yet in the cart,
     * otherwise 1007 with UpdateNumParams, where num 0 comes from the minus button. The params
     * object is also the args seen by the success handler.
     */
    public void updateCartProduct(ActivitiesResult.Product product, int num, boolean isAdd)
    {
        if (!isAdd)
        {
            UpdateNumParams params = new UpdateNumParams();
            params.auth_token = AppConfig.authToken;
            params.num = num;
            params.id = product.id;

            sendRequestWithParams(1007, params);
        } else
        {
            AddToCartParams params = new AddToCartParams();
            params.auth_token = AppConfig.authToken;
            params.cart.ProductID = product.id;
            params.cart.Number = num;

            sendRequestWithParams(1008, params);
        }
    }

    @Override
    protected void onRequestSuccessWithParams(Object result, int reqId, Object args)
    {
        // Base handling runs first; this switch then applies results for the cart and coupon
        // requests sent from this screen.
        super.onRequestSuccessWithParams(result, reqId, args);
        switch (reqId)
        {
            case 1007:
                UpdateNumResult updateNumResult = (UpdateNumResult) result;
                // Only a status of exactly "ok" applies the change; any other status shows the
                // server's message instead.
                if (updateNumResult.status.equals("ok"))
                {
                    UpdateNumParams updateNumParams = (UpdateNumParams) args;
                    // The reply's data.num is the whole cart total used for the badge, while the
                    // row's cart_num is set from the quantity that was requested in the params.
                    broadcastCartCount(updateNumResult.data.num);
                    cartCountText.setText(updateNumResult.data.num + "");

                    updateCartCount(updateNumParams.id, updateNumParams.num);

                    if (productDialog != null && productDialog.isShowing())
                    {
                        productDialog.dismiss();
                    }

                    // Remembered so onDestroy announces the cart change once instead of on every
                    // reply.
                    cartChanged = true;
                } else
                {
                    showShortToast(updateNumResult.message);
                }
                break;
            case 1008:
                UpdateNumResult addToCartResult = (UpdateNumResult) result;
                if (addToCartResult.status.equals("ok"))
                {
                    AddToCartParams addToCartParams = (AddToCartParams) args;
                    broadcastCartCount(addToCartResult.data.num);
                    cartCountText.setText(addToCartResult.data.num + "");
                    // Same flow as 1007, but the product id and quantity are read from the
                    // AddToCartParams cart fields.
                    updateCartCount(addToCartParams.cart.ProductID, addToCartParams.cart.Number);
                    if (productDialog != null && productDialog.isShowing())
                    {
                        productDialog.dismiss();
                    }

                    cartChanged = true;
                } else
                {
                    showShortToast(addToCartResult.message);
                }
                break;
            case 1016:
                GetCouponResult getCouponResult = (GetCouponResult) result;
                if (getCouponResult.status.equals("ok"))
                {
                    // args is the coupon id passed when the claim was sent; only the first
                    // matching coupon is marked collected, and the strip is redrawn so clicking it
                    // no longer sends a claim.
                    String id = (String) args;
                    for (int i = 0; i < activities.coupons.size(); i++)
                    {
                        if (id.equals(activities.coupons.get(i).id))
                        {
                            activities.coupons.get(i).has_collect = 1;
                            couponAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else
                {
                    showShortToast(getCouponResult.message);
                }
                break;
        }
    }

    /**
     * Row view cache stored with setTag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder
    {
        ImageView picView;
        TextView nameText;
        TextView priceText;
        TextView oldPriceText;
        TextView soldOutText;
        TextView timeRemainingText;
        TextView cornerMarkText;
        ImageView addView;
        ImageView minusView;
        TextView countText;
        LinearLayout timeRemainingLayout;
    }

    /**
     * Reads the enclosing activity's products list directly; the constructor casts the context to
     * SecondaryNormalActivity, so it only works when created by this activity.
     */
    class ProductAdapter extends BaseAdapter
    {
        private SecondaryNormalActivity activity;
        private LayoutInflater inflater;

        public ProductAdapter(Context context)
        {
            this.activity = (SecondaryNormalActivity) context;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount()
        {
            return products.size();
        }

        @Override
        public Object getItem(int position)
        {
            return products.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Item ids are just positions within products, not counting the header.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_secondary_normal, null);
                holder.picView = (ImageView) convertView.findViewById(R.id.img_pic);
                holder.addView = (ImageView) convertView.findViewById(R.id.img_add);
                holder.minusView = (ImageView) convertView.findViewById(R.id.img_minus);
                holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
                holder.priceText = (TextView) convertView.findViewById(R.id.txt_price);
                holder.oldPriceText = (TextView) convertView.findViewById(R.id.txt_old_price);
                holder.soldOutText = (TextView) convertView.findViewById(R.id.txt_oos);
                holder.cornerMarkText = (TextView) convertView.findViewById(R.id.txt_corner_mark);
                holder.timeRemainingText = (TextView) convertView.findViewById(R.id.txt_time_remaining);
                holder.countText = (TextView) convertView.findViewById(R.id.txt_count);
                holder.timeRemainingLayout = (LinearLayout) convertView.findViewById(R.id.ly_time_remaining);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final ActivitiesResult.Product product = (ActivitiesResult.Product) getItem(position);
            if (product == null)
            {
                convertView = null;
                return convertView;
            }

            AppUtils.loadBitmapWebp(activity, holder.picView, product.cover_url);
            holder.nameText.setText(product.name);
            // An empty stock string is treated as a stock of 9999; a non-numeric one makes
            // Integer.parseInt throw NumberFormatException.
            int count = 9999;
            if (!TextUtils.isEmpty(product.stock))
            {
                count = Integer.parseInt(product.stock);
            }

            // Sold-out shows when stock is zero or less, or below the minimum purchase, e.g. stock
            // 3 with min_buy_count 5 is shown as sold out.
            holder.soldOutText.setVisibility(((count <= 0 || count < product.min_buy_count) ? View.VISIBLE : View.GONE));

            // E.g. price "12.5" and unit "箱" give "￥12.5/箱"; the red span runs from the start up
            // to the first slash, so only "￥12.5" is colored.
            String text = "￥" + product.price + "/" + product.unit;
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int end = text.indexOf('/');
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(230, 46, 70));
            builder.setSpan(redSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceText.setText(builder);

            if (TextUtils.isEmpty(product.original_price))
            {
                holder.oldPriceText.setVisibility(View.GONE);
            } else
            {
                holder.oldPriceText.setVisibility(View.VISIBLE);
                holder.oldPriceText.setText("原价:￥" + product.original_price + "/" + product.unit);
                // The original price is drawn struck through to set it apart from the current
                // price.
                holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (!TextUtils.isEmpty(product.corner_mark))
            {
                holder.cornerMarkText.setText(product.corner_mark);
                holder.cornerMarkText.setVisibility(View.VISIBLE);
            } else
            {
                holder.cornerMarkText.setVisibility(View.GONE);
            }

            // time_left is a number of days; 0 hides the countdown row entirely.
            if (product.time_left == 0)
            {
                holder.timeRemainingLayout.setVisibility(View.GONE);
            } else
            {
                holder.timeRemainingLayout.setVisibility(View.VISIBLE);
                holder.timeRemainingText.setText("剩" + product.time_left + "天");
            }

            // A row with nothing in the cart hides minus and count but still sets the text to "0",
            // because the plus handler reads the quantity from this text.
            if (product.cart_num <= 0)
            {
                holder.minusView.setVisibility(View.GONE);
                holder.countText.setVisibility(View.GONE);
                holder.countText.setText("0");
            } else
            {
                holder.minusView.setVisibility(View.VISIBLE);
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText(product.cart_num + "");
            }

            // Final copies let the click listeners read the row's current count text and this
            // row's stock cap.
            final ViewHolder itemHolder = holder;
            final int stockCount=count;
            holder.addView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The current quantity comes from the displayed text, with empty text counting
                    // as 0; only a quantity of 0 makes this an add-to-cart request.
                    int oldCount = TextUtils.isEmpty(itemHolder.countText.getText().toString()) ? 0 : Integer.parseInt(itemHolder.countText.getText().toString());
                    boolean isAdd = oldCount == 0;
                    int newCount = 0;
                    // The first add jumps to the minimum purchase, e.g. min_buy_count 6 gives 6,
                    // then 7 on the next tap; with a minimum of 1 the first tap gives 1.
                    if (oldCount == 0 && product.min_buy_count > 1)//首次加入时直接取起购数量
                    {
                        newCount = product.min_buy_count;
                    } else
                    {
                        newCount = oldCount + 1;
                    }

                    // Stock cap check, e.g. stock 6 with 6 in the cart gives newCount 7, so a
                    // toast shows the stock and nothing is sent.
                    if (newCount > stockCount)
                    {
                        showShortToast("库存:" + stockCount);
                        return;
                    }

                    // The daily cap applies only when AddressFlags.isLimitBuy is set, and a
                    // max_sale_amount_day of 0 or less means no cap.
                    if (AddressFlags.isLimitBuy)
                    {
                        if (product.max_sale_amount_day > 0 && newCount > product.max_sale_amount_day)
                        {
                            showShortToast("限购数量:" + product.max_sale_amount_day);
                            return;
                        }
                    }

                    updateCartProduct(product, newCount, isAdd);
                }
            });

            holder.minusView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Above the minimum the quantity drops by one (8 to 7 with a minimum of 6); at
                    // exactly the minimum it drops to 0. A count below the minimum is sent
                    // unchanged, and every case goes through the quantity-update request.
                    int count = Integer.parseInt(itemHolder.countText.getText().toString());
                    if (count > product.min_buy_count)
                    {
                        count--;
                    } else if (count == product.min_buy_count)
                    {
                        count = 0;
                    }

                    updateCartProduct(product, count, false);
                }
            });

            return convertView;
        }
    }
    /**
     * Set only by successful 1007 or 1008 replies and read once in onDestroy.
     */
    private boolean cartChanged = false;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (cartChanged)
        {
            // Tells other screens listening for this action that the cart changed, only if a cart
            // request succeeded while this page was open.
            Intent cartIntent = new Intent("android.intent.action.ChangeCart");
            sendBroadcast(cartIntent);
        }
    }

    /**
     * Finds the first product whose id equals the given id, stores the quantity as cart_num and
     * redraws the list so the row's count and minus button update; an unknown id changes nothing.
     */
    private void updateCartCount(String id, int num)
    {
        for (ActivitiesResult.Product product : products)
        {
            if (product.id.equals(id))
            {
                product.cart_num = num;
                productAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
