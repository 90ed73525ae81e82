/*
 * Shows a centred, full-width dialog that lists coupons in a ListView. onCreate inflates the
 * layout, and setCoupons then appends the given coupons to the dialog's own list and attaches a
 * new CouponAdapter. The adapter renders each coupon into a recycled row through CouponViewHolder:
 * its value, spending threshold, kind and end date. The close icon only dismisses the dialog.
 * setCoupons reads couponList, which exists only after onCreate, so it has to be called once the
 * dialog has been shown.
 */
package com.beltara.jinhuobao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.model.Coupon;

import java.util.ArrayList;

public class CouponDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView closeView;
    /**
     * Backing list read by CouponAdapter; setCoupons only ever appends to it, so two calls show
     * both batches.
     */
    private ArrayList<Coupon> coupons = new ArrayList<>();
    private ListView couponList;
    private CouponAdapter adapter;

    public CouponDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_popup_coupon);
        couponList = (ListView) findViewById(R.id.lst_coupon);
        closeView = (ImageView) findViewById(R.id.img_close);
        closeView.setOnClickListener(this);

        // Window attributes are changed after setContentView so the dialog sits in the middle of
        // the screen at full width.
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
        }
    }

    /**
     * Reads straight from the dialog's coupons list; item ids are just the positions.
     */
    class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated and its views looked up once, then the
            // holder is stored as the view's tag for later reuse.
            CouponViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_cart_coupon, null);
                holder = new CouponViewHolder();
                holder.price = (TextView) convertView.findViewById(R.id.txt_price);
                // Set once at inflation, so recycled rows keep the 25 sp size for the whole-number
                // part.
                holder.price.setTextSize(25);
                holder.priceFloat = (TextView) convertView.findViewById(R.id.txt_float);
                holder.threshold = (TextView) convertView.findViewById(R.id.txt_threshold);
                holder.occasion = (TextView) convertView.findViewById(R.id.txt_occasion);
                holder.validTime = (TextView) convertView.findViewById(R.id.txt_time);
                holder.getButton = (TextView) convertView.findViewById(R.id.txt_get);
                convertView.setTag(holder);
            } else {
                holder = (CouponViewHolder) convertView.getTag();
            }

            Coupon coupon = (Coupon)getItem(position);
            if (coupon == null) {
                return null;
            }

            // PreferentialType 1: discount coupon, shown as a rate
            if (coupon.PreferentialType == 1) {
                // The rate is scaled by ten and formatted with one decimal, e.g. 0.85 becomes
                // "8.5", which shows as "8" in the large view and ".5" plus the suffix in the
                // small one.
                String priceStr = String.format("%.1f", coupon.CouponDiscount * 10);
                // The fraction view may come hidden from a recycled whole-amount row.
                holder.priceFloat.setVisibility(View.VISIBLE);
                if (priceStr.contains(".")) {
                    holder.price.setText(priceStr.substring(0, priceStr.indexOf(".")));
                    holder.priceFloat.setText(priceStr.substring(priceStr.indexOf("."))+"折");
                } else {
                    holder.price.setText(priceStr);
                    holder.priceFloat.setText("折");
                }
            } else {
                // Amounts are split at the dot into whole and fraction views, and a one-digit
                // fraction is padded: "12.5" shows "12" and ".50", while "5.0" pads to ".00" and
                // the fraction view is hidden.
                String priceStr = String.valueOf(coupon.Price);
                if (priceStr.contains(".")) {
                    holder.price.setText(priceStr.substring(0, priceStr.indexOf(".")));
                    String priceFloat = priceStr.substring(priceStr.indexOf("."));
                    if (priceFloat.length() < 3) {
                        priceFloat += "0";
                    }
                    holder.priceFloat.setText(priceFloat);
                    if (priceFloat.contains(".00")) {
                        holder.priceFloat.setVisibility(View.GONE);
                    } else {
                        holder.priceFloat.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.price.setText(coupon.Price+"");
                    holder.priceFloat.setVisibility(View.GONE);
                }
            }
            // A zero threshold gets the any-amount label; otherwise the label names UseMoney as
            // the minimum spend.
            if (coupon.UseMoney == 0) {
                holder.threshold.setText("任意金额可使用");
            } else {
                holder.threshold.setText("满￥"+coupon.UseMoney+"使用");
            }
            String occasion = "";
            // Types 0 and 1 share one label; any type not listed falls back to a generic coupon
            // label.
            switch (coupon.CouponType) {
                case 0: case 1:
                    occasion = "通用券";
                    break;
                case 2:
                    occasion = "品类券";
                    break;
                case 3:
                    occasion = "品牌券";
                    break;
                case 4:
                    occasion = "单品券";
                    break;
                case 5:
                    occasion = "基本券";
                    break;
                case 6:
                    occasion = "代金券";
                    break;
                default:
                    occasion = "优惠券";
                    break;
            }
            holder.occasion.setText(occasion);
            holder.validTime.setText("有效期至"+coupon.EndDate);
            // The get button in the row layout is hidden for every coupon shown here.
            holder.getButton.setVisibility(View.GONE);
            return convertView;
        }
    }

    class CouponViewHolder {
        TextView price;
        TextView priceFloat;
        TextView threshold;
        TextView occasion;
        TextView validTime;
        TextView getButton;
    }

    /**
     * A null or empty list leaves the dialog unchanged; otherwise the coupons are appended and a
     * new adapter replaces any earlier one.
     */
    public void setCoupons(ArrayList<Coupon> coupons) {
        if (coupons != null && coupons.size() > 0) {
            this.coupons.addAll(coupons);
            adapter = new CouponAdapter();
            couponList.setAdapter(adapter);
        }
    }
}
