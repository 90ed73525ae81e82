/*
 * Shows a list of coupons in an AdapterView, with one cell for each coupon, sized by how many
 * coupons there are. The constructor copies the coupons into the adapter's own list. getView picks
 * one of three item layouts by the count (one, two, or three and more) and splits itemWidth evenly
 * among up to three cells. It then fills the cached ViewHolder with the title, the threshold text,
 * the amount and the claim state. The amount appears either as a discount ratio with 折 or as a yen
 * price split into integer and decimal parts.
 */
package com.beltara.jinhuobao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.model.ActivitiesResult.Coupon;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Holds its own copy of the coupons passed in, so later changes to the caller's list don't
     * change what is shown.
     */
    private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
    /**
     * Width in pixels shared by the cells: one coupon gets all of it, two get half each, three or
     * more get a third each.
     */
    private int itemWidth;
    private Context context;

    public CouponAdapter(Context context, ArrayList<Coupon> coupons, int itemWidth) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.coupons.addAll(coupons);
        this.itemWidth = itemWidth;
    }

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
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Layout and width are chosen only when a new view is inflated; a recycled view keeps the
        // ones it was built with.
        if (convertView == null) {
            if (getCount() == 1) {
                convertView = inflater.inflate(R.layout.item_secondary_coupon_1, null);
                convertView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
            } else if (getCount() == 2) {
                convertView = inflater.inflate(R.layout.item_secondary_coupon_2, null);
                convertView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth / 2, RelativeLayout.LayoutParams.MATCH_PARENT));
            } else {
                // Three or more coupons all use the three-across layout, each cell a third of
                // itemWidth, e.g. 900 px gives 300 px cells.
                convertView = inflater.inflate(R.layout.item_secondary_coupon_3, null);
                convertView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth / 3, RelativeLayout.LayoutParams.MATCH_PARENT));
            }

            holder = new ViewHolder();
            holder.getIcon = (ImageView) convertView.findViewById(R.id.img_get);
            holder.getText = (TextView) convertView.findViewById(R.id.txt_get);
            holder.title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.price = (TextView) convertView.findViewById(R.id.txt_price);
            holder.threshold = (TextView) convertView.findViewById(R.id.txt_threshold);
            holder.yenSign = (TextView) convertView.findViewById(R.id.txt_¥);
            holder.decimalText = (TextView) convertView.findViewById(R.id.txt_float);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Coupon coupon = (Coupon) getItem(position);
        if (coupon == null)
            return null;

        holder.title.setText(coupon.title);
        // A threshold of 0 means the coupon works on any amount; otherwise the text reads as
        // "spend X, get the reduction".
        if (coupon.activity_price == 0) {
            holder.threshold.setText("任意金额可用");
        } else {
            holder.threshold.setText("满" + coupon.activity_price + "立减");
        }
        // Type 1 is a ratio shown as 折: 0.85 times 10 formats via %.1f to "8.5", so price shows
        // "8" and decimalText ".5折", since the substring keeps the dot.
        if (coupon.preferential_type == 1) {
            String discount = String.format("%.1f", coupon.discount * 10.0f);
            holder.decimalText.setVisibility(View.VISIBLE);
            if (discount.contains(".")) {
                int dot = discount.indexOf(".");
                holder.price.setText(discount.substring(0, dot));
                holder.decimalText.setText(discount.substring(discount.indexOf(".")) + "折");
            } else {
                holder.price.setText(discount);
                holder.decimalText.setText("折");
            }
        } else {
            // Any other type shows a price whose decimal part is padded to two digits and hidden
            // when zero: "10.5" gives "10" and ".50", while "10.0" gives ".00" and the decimal
            // view is hidden.
            String price = String.valueOf(coupon.price);
            if (price.contains(".")) {
                int dot = price.indexOf(".");
                holder.price.setText(price.substring(0, dot));
                String floatPrice = price.substring(price.indexOf("."));
                if (floatPrice.length() < 3){
                    floatPrice += "0";
                }
                holder.decimalText.setText(floatPrice);
                if (floatPrice.contains(".00")) {
                    holder.decimalText.setVisibility(View.GONE);
                } else {
                    holder.decimalText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.price.setText(coupon.price);
                holder.decimalText.setVisibility(View.GONE);
            }
        }
        // The yen sign shows only for type 0, so type 1 and any other type show none.
        holder.yenSign.setVisibility(coupon.preferential_type == 0 ? View.VISIBLE : View.GONE);

        // has_collect 0 means not yet claimed: the single layout shows a selected 领取 button, the
        // two-across layout shows text instead of the icon, and the three-across layout hides the
        // icon. Once claimed, the single layout shows 已领取 and the others show the icon.
        if (coupon.has_collect == 0) {
            if (getCount() == 1) {
                holder.getText.setSelected(true);
                holder.getText.setText("领取");
            } else if (getCount() == 2) {
                holder.getText.setText("领取");
                holder.getText.setVisibility(View.VISIBLE);
                holder.getIcon.setVisibility(View.GONE);
            } else {
                holder.getIcon.setVisibility(View.GONE);
            }
        } else {
            if (getCount() == 1) {
                holder.getText.setSelected(false);
                holder.getText.setText("已领取");
            } else if (getCount() == 2) {
                holder.getText.setVisibility(View.GONE);
                holder.getIcon.setVisibility(View.VISIBLE);
            } else {
                holder.getIcon.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Caches the cell's child views on the view's tag, so findViewById runs only once per inflated
     * cell.
     */
    class ViewHolder {
        ImageView getIcon;
        TextView getText;
        TextView title;
        TextView price;
        TextView threshold;
        TextView yenSign;
        TextView decimalText;
    }
}
