/*
 * Renders one shop's group in the cart screen. It shows a header with a shop check mark, the shop
 * name, coupon and promotion labels, a nested list of the cart items, and a subtotal. The
 * constructor casts its context to CartActivity, so the view works only inside that activity.
 * setCartsInfo must run first because it creates the adapter that refreshCarts, selectAll and
 * toggleCart use. In NORMAL page status, selection comes from each item's is_checked flag; in any
 * other status it comes from the activity's selectedIds. Quantity, check and delete actions go to
 * the activity, and this view calls back refreshTotals and syncSelectAllState on it.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltara.jinhuobao.JHBApplication;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.AddressFlags;
import com.beltara.jinhuobao.activity.CartActivity;
import com.beltara.jinhuobao.model.CartsActivityResult.ActivityTop;
import com.beltara.jinhuobao.model.CartsResult.CartGroup;
import com.beltara.jinhuobao.model.CartsResult.Carts;
import com.beltara.jinhuobao.model.SubProduct;
import com.beltara.jinhuobao.data.AppUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CartShopView extends LinearLayout implements OnClickListener {
    /**
     * The same list instance is handed to CartAdapter, so it is cleared and refilled in place and
     * notifyDataSetChanged sees the new contents.
     */
    private ArrayList<Carts> carts = new ArrayList<Carts>();
    public CartGroup cartGroup;//商家对象
    public ImageView checkView;//控制商家的选择
    public ImageView arrowView;
    public TextView shopNameView;//商家名
    public TextView couponView;//优惠券
    public TextView minusView;//满减
    public TextView discountView;//打折
    public TextView giftView;//赠送
    public TextView replenishView;
    public NestedListView productList;//商品
    /**
     * Rebuilt by updateTotals in NORMAL status: each checked item adds 1, or the size of its
     * sub_products when it has any. In other statuses it stays 0.
     */
    public int cartCount = 0;
    /**
     * Set to true in setCartsInfo when every item is a gift; nothing here ever sets it back to
     * false.
     */
    public boolean allGift = false;
    public SingleButtonConfirmDialog deleteDialog;
    private CartAdapter adapter;
    private ArrayList<ActivityTop> activityList = new ArrayList<>();
    public TextView totalPriceView;
    private CartActivity activity;
    private View specialOfferLayout;

    public CartShopView(Context context) {
        super(context);
        this.activity = (CartActivity) context;
        // The layout is inflated without a parent, so its own root layout params are not applied.
        // Explicit params with a 15dp bottom margin are set to space the shop groups apart.
        View rootView = LayoutInflater.from(context).inflate(R.layout.floor_cart, null);
        LayoutParams rootParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams.setMargins(0, 0, 0,
                AppUtils.dpToPx(activity, 15.0F));
        rootView.setLayoutParams(rootParams);
        addView(rootView);

        // These lookups search the inflated floor_cart layout, which is now a child of this view.
        checkView = (ImageView) findViewById(R.id.chk_shop_title);
        checkView.setOnClickListener(this);
        arrowView = (ImageView) findViewById(R.id.img_arrow);
        arrowView.setOnClickListener(this);
        shopNameView = (TextView) findViewById(R.id.txt_shop_name);
        couponView = (TextView) findViewById(R.id.txt_coupons);
        couponView.setOnClickListener(this);
        minusView = (TextView) findViewById(R.id.txt_special_offer_minus);
        discountView = (TextView) findViewById(R.id.txt_special_offer_discount);
        giftView = (TextView) findViewById(R.id.txt_special_offer_gift);
        replenishView = (TextView)findViewById(R.id.txt_replenish);
        productList = (NestedListView) findViewById(R.id.nested_lst);
        totalPriceView = (TextView) findViewById(R.id.txt_total_price);
        specialOfferLayout = findViewById(R.id.ly_special_offer);
        specialOfferLayout.setOnClickListener(this);
    }

    /**
     * 设置购物车数据
     */
    public void setCartsInfo(CartGroup cartGroup) {
        // The group reference is kept so that later refreshes and click handlers read its current
        // carts, company_id and titles.
        this.cartGroup = cartGroup;
        shopNameView.setText(cartGroup.group_title);
        // A third_type of 0 gets the proprietary badge and any other value gets the third-shop
        // badge. setCompoundDrawables does not size drawables, so bounds are set from their
        // intrinsic minimum size first.
        if (cartGroup.third_type == 0) {
            Drawable leftDrawable = getResources().getDrawable(R.drawable.proprietary);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            shopNameView.setCompoundDrawables(leftDrawable, null, null, null);
        } else {
            Drawable leftDrawable = getResources().getDrawable(R.drawable.third_shop);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            shopNameView.setCompoundDrawables(leftDrawable, null, null, null);
        }

        // Appends rather than replaces. refreshCarts is the path that clears the list before
        // refilling it.
        carts.addAll(cartGroup.carts);
        adapter = new CartAdapter(activity, carts);
        productList.setAdapter(adapter);
        updateTotals();

        // In non-NORMAL status, the header starts unselected, overriding what updateTotals just
        // set. In NORMAL status, the header check is disabled when every item is a gift. An empty
        // group also counts as all gifts here.
        if (activity.pageStatus == CartActivity.PAGE_STATUS.DELETE) {
            checkView.setSelected(false);
        } else {
            boolean allGift = true;
            for (int i = 0; i < cartGroup.carts.size(); i++) {
                if (!cartGroup.carts.get(i).isGift) {
                    allGift = false;
                    break;

                }
            }
            if (allGift) {
                this.allGift = true;
                checkView.setEnabled(false);
            } else {
                checkView.setEnabled(true);
            }
        }
    }
    /**
     * 刷新UI
     */
    public void refreshCarts() {
        // Re-reads cartGroup.carts so that changes the activity made to the group show up, then
        // redraws rows, totals and labels.
        carts.clear();
        carts.addAll(cartGroup.carts);
        adapter.notifyDataSetChanged();
        updateTotals();
        updateActivityLabels();
    }

    /**
     * Used in non-NORMAL status after a single item is toggled. The header is selected only if
     * every item id is in selectedIds, so an empty group also selects it.
     */
    private void syncAllChecked() {
        boolean all = true;
        for (Carts cart : cartGroup.carts) {
            if (!activity.selectedIds.contains(cart.id)) {
                all = false;
                break;
            }
        }
        checkView.setSelected(all);
        activity.syncSelectAllState();
        activity.refreshTotals();
    }

    private void updateTotals() {
        // These locals shadow the field of the same name, so the field allGift is not touched
        // here.
        boolean allGift = false;
        float totalPrice = 0;
        boolean checkAll = false;
        cartCount = 0;

        // In non-NORMAL status, only the header state is derived; the price stays 0 and cartCount
        // stays 0.
        if (activity.pageStatus == CartActivity.PAGE_STATUS.DELETE) {
            checkAll = true;
            for (Carts cart : cartGroup.carts) {
                if (!activity.selectedIds.contains(cart.id)) {
                    checkAll = false;
                    break;
                }
            }
            activity.syncSelectAllState();
        } else {
            // Any unchecked item clears checkAll. Checked gifts count toward cartCount but add
            // nothing to the price.
            checkAll = true;
            for (Carts cart : cartGroup.carts) {
                if (cart.is_checked) {
                    if (!cart.isGift) {
                        // product_price is a string, and a value that is not numeric makes
                        // parseFloat throw NumberFormatException. Example: price "12.5" × number 3
                        // adds 37.5.
                        totalPrice += Float.parseFloat(cart.product_price) * cart.number;
                    }
                    if (cart.sub_products != null && cart.sub_products.size() > 0) {
                        cartCount += cart.sub_products.size();
                    } else {
                        cartCount++;
                    }
                } else {
                    checkAll = false;
                }
            }
        }

        allGift = true;
        for (Carts cart : cartGroup.carts) {
            if (!cart.isGift) {
                allGift = false;
                break;
            }
        }
        // A group made only of gifts, or an empty group, never shows its header as checked.
        checkAll = allGift ? false : checkAll;

        // The ".00" pattern drops the leading zero and has no grouping separator. For example, 0.5
        // formats as ".50", and the next line turns it into "0.50", while 1234.5 gives "1234.50".
        DecimalFormat filter = new DecimalFormat(".00");
        cartGroup.cart_price_little = filter.format(totalPrice);
        cartGroup.cart_price_little = cartGroup.cart_price_little.indexOf(".") == 0?"0" + cartGroup.cart_price_little:cartGroup.cart_price_little;
        // The formatted subtotal is stored back on the group before the activity recomputes the
        // overall totals.
        totalPriceView.setText("总计:￥" + cartGroup.cart_price_little);
        checkView.setSelected(checkAll);
        activity.refreshTotals();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chk_shop_title:
                // In NORMAL status, the new state goes to the activity by company_id and this view
                // does not update itself. In other statuses, the group is selected through the
                // activity, and the header is flipped and redrawn locally.
                if (activity.pageStatus == CartActivity.PAGE_STATUS.NORMAL) {
                    activity.setShopChecked(!checkView.isSelected(), cartGroup.company_id);
                } else {
                    activity.selectGroup(cartGroup, !checkView.isSelected());
                    adapter.notifyDataSetChanged();
                    checkView.setSelected(!checkView.isSelected());
                    activity.syncSelectAllState();
                    activity.refreshTotals();
                }
                break;
            case R.id.txt_coupons:
                activity.requestCoupons(cartGroup.company_id);
                break;
            case R.id.img_arrow:
            case R.id.ly_special_offer:
                // The dialog's callbacks do nothing. The rule text is set only after show() has
                // been called.
                PrivilegesDialog privilegesDialog = new PrivilegesDialog(activity, new Refreshable() {
                    @Override
                    public void reset() {

                    }

                    @Override
                    public void refresh() {

                    }
                });
                privilegesDialog.show();

                String privileges = "活动规则：满减、满赠和满折活动可叠加，但每个活动只享受最高档。" + "\n\n";
                for (int i = 0; i < activityList.size(); i++) {
                    ActivityTop activityTop = activityList.get(i);
                    // Type 2 is an amount-off threshold, type 3 a discount and type 4 a gift.
                    // Other types add no text but still get a separator. For a discount,
                    // activity_product "0.85" × 10 gives "8.5"; "0.8" gives "8.0", which is cut to
                    // "8".
                    switch (activityTop.type) {
                        case 2:
                            privileges += "满" + activityTop.activity_price + "元,减" + activityTop.activity_product + "元";
                            break;
                        case 3:
                            String discount = String.format("%.1f", Float.parseFloat(activityTop.activity_product) * 10);
                            if (discount.contains(".0")) {
                                discount = discount.substring(0, discount.indexOf("."));
                            }
                            privileges += "满" + activityTop.activity_price + "元,享" + discount + "折";
                            break;
                        case 4:
                            privileges += "满" + activityTop.activity_price + "元,赠" + activityTop.activity_product;
                            break;
                    }
                    // Blank lines go between entries, with none after the last.
                    if (i != activityList.size() - 1) {
                        privileges = privileges + "\n\n";
                    }
                }
                privilegesDialog.setPrivilegesText(privileges);
                break;
            default:
                break;
        }
    }
    /**
     * 全选
     */
    public void selectAll(boolean all) {
        // Gifts stay checked whatever the argument is. Only is_checked changes, which is the
        // NORMAL-status selection.
        for (Carts cart : carts) {
            if (cart.isGift) {
                cart.is_checked = true;
            } else {
                cart.is_checked = all;
            }
        }
        adapter.notifyDataSetChanged();
        updateTotals();
        updateActivityLabels();
    }
    /**
     * 切换指定商品的勾选状态
     */
    public void toggleCart(String id) {
        // Only the first item with a matching id is changed. A gift can only be forced to checked,
        // never unchecked. If no id matches, nothing is redrawn.
        for (Carts cart : carts) {
            if (cart.id.equals(id)) {
                if (cart.isGift) {
                    cart.is_checked = true;
                } else {
                    cart.is_checked = !cart.is_checked;
                }
                adapter.notifyDataSetChanged();
                updateTotals();
                updateActivityLabels();
                return;
            }
        }
    }

    public void setActivity(ArrayList<ActivityTop> list) {
        // The list is kept by reference. A null or empty list hides the whole promotion row;
        // otherwise the type labels are updated.
        activityList = list;
        if (activityList == null || activityList.size() == 0) {
            specialOfferLayout.setVisibility(View.GONE);
        } else {
            specialOfferLayout.setVisibility(View.VISIBLE);
            updateActivityLabels();
        }
    }

    public void setCouponVisible(boolean visible) {
        couponView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Labels are only ever set visible here, so their starting visibility comes from the layout.
     * Several activities of the same type keep the same label on.
     */
    private void updateActivityLabels() {
        int len = 0;
        if (activityList != null && activityList.size() > 0) {
            len = activityList.size();
        }
        //按活动类型显示满减、打折、赠送标签
        if (len > 0) {
            for (int i = len - 1; i >= 0; i--) {
                ActivityTop activityTop = activityList.get(i);
                switch (activityTop.type) {
                    case 2:
                        minusView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        discountView.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        giftView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * 缓存TAG定义
     */
    class CartItemHolder {
        /**
         * One holder is created for each inflated row and is kept as the row's tag, so recycled
         * rows skip the findViewById calls.
         */
        ImageView checkBox, picView, minusView, addView, packageArrow;
        TextView stockView, nameView, specView, priceView, countView, cornerView, timeView, giftTagView;
        LinearLayout packageLayout;
        View bottomLine;
    }
    /**
     * 商品列表适配器
     */
    class CartAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * This is the same list object as the outer carts field, so the outer view's clear and
         * addAll change what this adapter shows.
         */
        private ArrayList<Carts> carts;
        /**
         * Parses activity_end_time in the device's default time zone.
         */
        private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        CartAdapter(Context context, ArrayList<Carts> carts) {
            this.inflater = LayoutInflater.from(context);
            this.carts = carts;
        }

        @Override
        public int getCount() {
            return carts == null ? 0 : carts.size();
        }

        @Override
        public Object getItem(int position) {
            return carts == null ? 0 : carts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CartItemHolder holder;
            // Rows are recycled, so every visibility and state below is set in both branches of
            // each check. Otherwise a row would keep leftovers from the item it showed before.
            if (convertView == null) {
                holder = new CartItemHolder();
                convertView = inflater.inflate(R.layout.item_catrs, null);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.chk_prod);
                holder.picView = (ImageView) convertView.findViewById(R.id.img_cart_pic);
                holder.stockView = (TextView) convertView.findViewById(R.id.txt_stock);
                holder.nameView = (TextView) convertView.findViewById(R.id.txt_cart_name);
                holder.specView = (TextView) convertView.findViewById(R.id.txt_cart_specification);
                holder.priceView = (TextView) convertView.findViewById(R.id.txt_cart_price);
                holder.minusView = (ImageView) convertView.findViewById(R.id.img_cart_minus);
                holder.countView = (TextView) convertView.findViewById(R.id.txt_cart_count);
                holder.addView = (ImageView) convertView.findViewById(R.id.img_cart_add);
                holder.packageLayout = (LinearLayout) convertView.findViewById(R.id.ly_package);
                holder.packageArrow = (ImageView) convertView.findViewById(R.id.img_cart_package_arrow);
                holder.bottomLine = convertView.findViewById(R.id.line_bottom);
                holder.cornerView = (TextView) convertView.findViewById(R.id.txt_corner_mark);
                holder.timeView = (TextView) convertView.findViewById(R.id.txt_marker_time);
                holder.giftTagView = (TextView) convertView.findViewById(R.id.txt_gift);
                convertView.setTag(holder);
            } else {
                holder = (CartItemHolder) convertView.getTag();
            }

            final Carts cart = (Carts) getItem(position);
            if (cart == null) {
                return null;
            }
            //加载图片
            AppUtils.loadBitmapWebp(activity, holder.picView, cart.product_img);
            // 处理赠品
            if (cart.isGift) {
                holder.giftTagView.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.addView.setVisibility(View.GONE);
                holder.minusView.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
            } else {
                holder.giftTagView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.addView.setVisibility(View.VISIBLE);
                holder.minusView.setVisibility(View.VISIBLE);
                holder.countView.setVisibility(View.VISIBLE);
                if (activity.pageStatus == CartActivity.PAGE_STATUS.NORMAL) {
                    holder.checkBox.setSelected(cart.is_checked);
                } else {
                    holder.checkBox.setSelected(activity.selectedIds.contains(cart.id));
                }
            }

            /* 勾选商品*/
            holder.checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.pageStatus == CartActivity.PAGE_STATUS.NORMAL) {
                        activity.toggleCartItem(cart.id, !cart.is_checked);
                    } else if (!cart.isGift) {
                        activity.toggleSelection(cart.id);
                        syncAllChecked();
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            /* 设置产品库存*/
            if (cart.int_product_stock == 9999) {
                holder.stockView.setVisibility(View.GONE);
            } else {
                holder.stockView.setVisibility(View.VISIBLE);
                holder.stockView.setText("仅剩" + cart.product_stock + "件");
            }
            holder.nameView.setText(cart.product_name);
            holder.specView.setText("");
            if (!TextUtils.isEmpty(cart.corner_mark)) {
                holder.cornerView.setVisibility(View.VISIBLE);
                holder.cornerView.setText(cart.corner_mark);
            } else {
                holder.cornerView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(cart.activity_end_time)) {
                holder.timeView.setVisibility(View.VISIBLE);
                // If parsing fails, endTime stays at the device's current time, so the label is
                // usually hidden.
                Date endTime = new Date();
                try {
                    endTime = dateFormat.parse(cart.activity_end_time);
                } catch (Exception ignored) {

                }
                long nowTime = System.currentTimeMillis();
                // A non-zero activity.serverTime replaces the device clock.
                if (activity.serverTime != 0L) {
                    nowTime = activity.serverTime;
                }
                // Division truncates toward zero before the +1. So 30 hours left gives 2 and 10
                // hours left gives 1. Only values below 6 are shown, and nothing once it has ended.
                int days = (int) ((endTime.getTime() - nowTime) / 1000 / 60 / 60 / 24) + 1;
                if (endTime.getTime() > nowTime && days < 6) {
                    holder.timeView.setText("剩" + days + "天");
                } else {
                    holder.timeView.setVisibility(View.GONE);
                }
            } else {
                holder.timeView.setVisibility(View.GONE);
            }

            // 设置产品值
            String priceStr = "￥" + cart.product_price + "/" + cart.product_unit;
            SpannableStringBuilder priceInfo = new SpannableStringBuilder(priceStr);
            priceInfo.setSpan(new ForegroundColorSpan(Color.rgb(230, 46, 70)), 0, priceStr.indexOf(47), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceView.setText(priceInfo);
            holder.countView.setText(cart.number + "");
            /* 设置产品包装 */
            if (cart.sub_products != null && cart.sub_products.size() > 0) { //含有产品包装
                holder.packageLayout.setVisibility(View.VISIBLE);
                if (cart.isOpen) {//打开列表
                    holder.packageArrow.setSelected(true);
                    for (int i = holder.packageLayout.getChildCount() - 1; i >= 0; i--) {
                        if (holder.packageLayout.getChildAt(i).getId() != R.id.ly_package_title) {
                            holder.packageLayout.removeViewAt(i);
                        }

                    }
                    for (final SubProduct subProduct : cart.sub_products) {
                        LinearLayout packageLayout = (LinearLayout) inflater.inflate(R.layout.item_cart_package, null);
                        ((TextView) packageLayout.findViewById(R.id.txt_cart_package_name)).setText(subProduct.name);
                        ((TextView) packageLayout.findViewById(R.id.txt_cart_package_count)).setText("x" + subProduct.number);
                        String packagePriceStr = "￥" + subProduct.price + "/" + subProduct.unit;
                        SpannableStringBuilder packagePriceInfo = new SpannableStringBuilder(packagePriceStr);
                        packagePriceInfo.setSpan(new ForegroundColorSpan(Color.rgb(230, 46, 70)), 0, packagePriceStr.indexOf(47), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((TextView) packageLayout.findViewById(R.id.txt_cart_package_price)).setText(packagePriceInfo);

                        holder.packageLayout.addView(packageLayout);
                    }
                } else {
                    holder.packageArrow.setSelected(false);
                    for (int i = holder.packageLayout.getChildCount() - 1; i >= 0; i--) {
                        if (holder.packageLayout.getChildAt(i).getId() != R.id.ly_package_title) {
                            holder.packageLayout.removeViewAt(i);
                        }

                    }
                }
            } else {
                holder.packageLayout.setVisibility(View.GONE);
            }

            // The purchase limit applies only when AddressFlags.isLimitBuy is set and
            // max_sale_amount is positive. For example, with number 5 and a limit of 5, newCount
            // is 6 and a toast is shown. Stock is checked next. The local number is not changed
            // here; the activity updates it.
            holder.addView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newCount = cart.number + 1;
                    if (AddressFlags.isLimitBuy && cart.max_sale_amount > 0 && newCount > cart.max_sale_amount) {
                        Toast.makeText(activity, "限购数量:" + cart.max_sale_amount, Toast.LENGTH_LONG).show();
                    } else {
                        if (newCount > cart.int_product_stock) {
                            Toast.makeText(activity, "库存仅剩:" + cart.int_product_stock, Toast.LENGTH_LONG).show();
                        } else {
                            activity.updateCartNumber(cart, newCount);
                        }
                    }

                }
            });

            // Going below one or below min_buy_count asks to delete instead. For example, with
            // number 10 and min_buy_count 10, newCount is 9 and the dialog opens. Confirming calls
            // deleteCarts with this item's id.
            holder.minusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newCount = cart.number - 1;
                    if (newCount == 0 || newCount < cart.min_buy_count) {
                        deleteDialog = new SingleButtonConfirmDialog(activity, new Refreshable() {
                            @Override
                            public void reset() {

                            }

                            @Override
                            public void refresh() {
                                activity.deleteCarts(cart.id);
                            }
                        });
                        deleteDialog.show();
                        deleteDialog.setTips("确定删除该商品？");
                    } else {
                        activity.updateCartNumber(cart, newCount);
                    }
                }
            });

            // The last row hides its divider.
            holder.bottomLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

            // The expanded state is stored on the Carts object rather than the row, so it survives
            // recycling and is applied on the next bind.
            holder.packageLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cart.isOpen = !cart.isOpen;
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
