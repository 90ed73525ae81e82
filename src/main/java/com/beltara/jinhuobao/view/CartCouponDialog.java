/*
 * Lists a shop's coupons in a bottom sheet two thirds of the screen tall, and each row offers a
 * claim action. loadCoupons fills the dialog's own coupons list and hands that same list to a new
 * CouponAdapter. markCollected later flips one entry in that list and asks the adapter to redraw.
 * A row's claim tap goes back to the hosting CartActivity through collectCoupon, so the dialog
 * needs that activity as its context.
 */
package com.beltara.jinhuobao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.CartActivity;
import com.beltara.jinhuobao.model.CartsCouponResult.CartsCoupon;

import java.util.ArrayList;

public class CartCouponDialog extends Dialog implements View.OnClickListener {

    private TextView shopNameText;
    private TextView closeText;
    private ListView listView;

    private ArrayList<CartsCoupon> coupons = new ArrayList<CartsCoupon>();

    /**
     * Set by casting the constructor's context, so creating the dialog from any other kind of
     * context throws ClassCastException.
     */
    private CartActivity activity;

    public CartCouponDialog(Context context) {
        super(context, R.style.CustomDialog);
        activity = (CartActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_carts_coupons);

        shopNameText = (TextView) findViewById(R.id.txt_shop_name);
        closeText = (TextView) findViewById(R.id.txt_close);
        closeText.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lst);

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // two thirds of the screen height
        Point size = new Point();
        display.getSize(size);
        // The division happens first and truncates. A 1920 pixel tall display gives 640 * 2 =
        // 1280, and a 1000 pixel one gives 333 * 2 = 666.
        layoutParams.height = size.y / 3 * 2;

        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * Call only after the dialog has been shown, because the views are bound in onCreate. Coupons
     * replace the ones shown before, so a second call shows only the new batch. The adapter is
     * given this same list.
     */
    public void loadCoupons(String shopName, ArrayList<CartsCoupon> coupons) {
        shopNameText.setText(shopName);
        this.coupons.clear();
        this.coupons.addAll(coupons);
        CouponAdapter adapter = new CouponAdapter(activity, this.coupons);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_close:
                dismiss();
                break;
        }
    }

    /**
     * Finds the first coupon whose ID equals couponId, sets its HasCollect to 1 and stops. If
     * nothing matches, nothing changes but the list still redraws. couponId must be non-null, and
     * loadCoupons must already have run, because the adapter is read back from the list view and
     * cast.
     */
    public void markCollected(String couponId) {
        for (int i = 0; i < coupons.size(); i++) {
            if (couponId.equals(coupons.get(i).ID)) {
                coupons.get(i).HasCollect = 1;
                break;
            }
        }
        ((CartCouponDialog.CouponAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Caches a row's seven views on the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class CouponViewHolder {
        TextView priceText;
        TextView floatText;
        TextView thresholdText;
        TextView occasionText;
        TextView timeText;
        TextView claimText;
        TextView yenText;
    }

    /**
     * Reads straight from the list it is given, so changes to the dialog's coupons show after
     * notifyDataSetChanged without building a new adapter.
     */
    class CouponAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private CartActivity activity;
        private ArrayList<CartsCoupon> coupons;

        public CouponAdapter(Context context, ArrayList<CartsCoupon> coupons) {
            activity = (CartActivity) context;
            inflater = LayoutInflater.from(context);
            this.coupons = coupons;
        }

        @Override
        public int getCount() {
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons == null ? null : coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            final CouponViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_cart_coupon, null);
                holder = new CouponViewHolder();
                holder.priceText = (TextView)convertView.findViewById(R.id.txt_price);
                holder.floatText = (TextView)convertView.findViewById(R.id.txt_float);
                holder.thresholdText = (TextView)convertView.findViewById(R.id.txt_threshold);
                holder.occasionText = (TextView)convertView.findViewById(R.id.txt_occasion);
                holder.timeText = (TextView)convertView.findViewById(R.id.txt_time);
                holder.claimText = (TextView)convertView.findViewById(R.id.txt_get);
                holder.yenText = (TextView)convertView.findViewById(R.id.txt_¥);
                convertView.setTag(holder);
            }
            else {
                holder = (CouponViewHolder)convertView.getTag();
            }

            final CartsCoupon coupon = (CartsCoupon) getItem(position);
            if (coupon == null) {
                return null;
            }

            if (coupon.PreferentialType == 1) {  // 满折
                // The discount is shown on a ten-point scale with one decimal, split into a whole
                // part and a fractional part that carries the discount mark. For example,
                // CouponDiscount 0.85 formats to "8.5" and shows as "8" and ".5折". String.format
                // uses the default locale, so where the decimal separator is not a point, the else
                // branch shows the whole formatted value followed by the mark alone.
                String temp = String.format("%.1f", 10 * coupon.CouponDiscount);
                holder.floatText.setVisibility(View.VISIBLE);
                if (temp.contains(".")) {
                    holder.priceText.setText(temp.substring(0, temp.indexOf(".")));
                    holder.floatText.setText(temp.substring(temp.indexOf(".")) + "折");
                }
                else {
                    holder.priceText.setText(temp);
                    holder.floatText.setText("折");
                }
            }
            else {  // 满减
                String price = coupon.CouponPrice;
                // The price string is split at its first point and the fraction is padded to two
                // digits. For example, "12.5" shows "12" and ".50", "12.00" shows "12" with an
                // empty fraction, and "12" hides the fraction view.
                if (price.contains(".")) {
                    holder.priceText.setText(price.substring(0, price.indexOf(".")));
                    String floatPrice = price.substring(price.indexOf("."));
                    if (floatPrice.length() < 3) {
                        floatPrice += "0";
                    }
                    holder.floatText.setText(floatPrice.equals(".00") ? "" : floatPrice);
                    holder.floatText.setVisibility(View.VISIBLE);
                }
                else {
                    holder.priceText.setText(coupon.CouponPrice);
                    holder.floatText.setVisibility(View.GONE);
                }
            }
            // The currency sign shows for every type except discount type 1.
            holder.yenText.setVisibility(coupon.PreferentialType == 1 ? View.GONE : View.VISIBLE);
            // A zero threshold gets the any-amount label. Otherwise the float is concatenated the
            // way Java prints it, so 100f shows as "100.0".
            if(coupon.ActivityPrice == 0.00f){
                holder.thresholdText.setText("任意金额可使用");
            }else{
                holder.thresholdText.setText("满￥" + coupon.ActivityPrice + "使用");
            }
            holder.occasionText.setText(coupon.Title);
            holder.timeText.setText(coupon.BeginTime + "-" + coupon.EndTime);
            // Only HasCollect 0 leaves the claim view enabled. Any other value disables it and
            // shows the collected label, and a disabled view delivers no clicks, so the listener
            // below fires only for unclaimed coupons.
            if (coupon.HasCollect == 0) {
                holder.claimText.setEnabled(true);
                holder.claimText.setText("领取");
            }
            else {
                holder.claimText.setEnabled(false);
                holder.claimText.setText("已领取");
            }

            // A new listener is set on every bind, so a recycled row always claims the coupon now
            // at its position.
            holder.claimText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.collectCoupon(coupon.ID);
                }
            });

            return convertView;
        }
    }
}
