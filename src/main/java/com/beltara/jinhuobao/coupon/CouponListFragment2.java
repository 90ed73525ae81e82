/*
 * Shows a read-only list of coupons in a ListView. The fragment owns one ArrayList and hands it,
 * by reference, to its inner adapter, and setCoupons refills that same list in place before asking
 * the adapter to redraw. Each row is inflated from item_coupon, and its child views are cached in
 * a holder stored as the row's tag, so recycled rows skip the lookups. Binding turns the coupon's
 * type into a stacked label and splits its value into whole and fractional parts. It also hides
 * the detail, explanation and check widgets, since this list offers no selection.
 */
package com.beltara.jinhuobao.coupon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.model.Coupon;

import java.util.ArrayList;

/**
 * @description: 我的优惠券列表2
 */
public class CouponListFragment2 extends Fragment {
    private boolean loaded = false;
    private Context context;
    /**
     * The same instance is given to the adapter in onCreateView, so it has to be changed in place
     * rather than reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
    private ListView listView;
    private CouponListAdapter adapter;

    /**
     * Stores the context the adapter is built from. onAttach later replaces it with the context
     * the fragment is attached to.
     */
    public CouponListFragment2(Context context) {
        this.context = context;
    }

    /** Used when the system restores the fragment; onAttach gives it the context. */
    public CouponListFragment2() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed because onCreateView builds the adapter from this field, and the no-argument
        // constructor leaves it null.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // manager adds the returned view itself.
        View rootView = inflater.inflate(R.layout.listview_no_refresh, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        // The adapter wraps the fragment's own list, so coupons passed to setCoupons before this
        // point appear as soon as the list is shown.
        adapter = new CouponListAdapter(context, coupons);
        listView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Clears and refills the list the adapter already holds, and tells the adapter once it exists.
     */
    public void setCoupons(ArrayList<Coupon> coupons) {
        this.coupons.clear();
        this.coupons.addAll(coupons);
        // Before onCreateView the adapter is still null. The data still lands in the shared list
        // and is shown once the adapter is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each Coupon to one row. It holds the very list object the fragment refills, so a
     * notifyDataSetChanged call is enough to show new data.
     */
    class CouponListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<Coupon> coupons;

        public CouponListAdapter(Context context, ArrayList<Coupon> coupons) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.coupons = coupons;
        }

        @Override
        public int getCount() {
            // The fragment always passes its non-null field here; a null list would simply count
            // as empty.
            if (coupons == null) {
                return 0;
            } else {
                return coupons.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (coupons == null) {
                return null;
            } else {
                return coupons.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponListViewHolder viewHolder;
            // With no recycled row available, a row is inflated and its child views are cached in
            // a holder tagged onto it. Otherwise the holder cached on the reused row is taken
            // back.
            if (convertView == null) {
                viewHolder = new CouponListViewHolder();
                convertView = inflater.inflate(R.layout.item_coupon, null);
                viewHolder.typeText = (TextView) convertView.findViewById(R.id.txt_type);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.txt_price);
                viewHolder.thresholdText = (TextView) convertView.findViewById(R.id.txt_threshold);
                viewHolder.occasionText = (TextView) convertView.findViewById(R.id.txt_occasion);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
                viewHolder.detailText = (TextView) convertView.findViewById(R.id.txt_detail);
                viewHolder.explainText = (TextView) convertView.findViewById(R.id.txt_explain);
                viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.img_check);
                viewHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.ly_main);
                viewHolder.yenText = (TextView) convertView.findViewById(R.id.txt_￥);
                viewHolder.discountText = (TextView) convertView.findViewById(R.id.txt_discout);
                viewHolder.pointText = (TextView) convertView.findViewById(R.id.txt_point);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CouponListViewHolder) convertView.getTag();
            }
            // getItem returns null only when the list is null. In that case no row view is
            // returned.
            Coupon item = (Coupon) getItem(position);
            if (item == null) {
                convertView = null;
            } else {
                // Every widget is set on each call because a recycled row still carries the
                // previous coupon's text, visibility and background.
                viewHolder.mainLayout.setBackgroundResource(R.drawable.coupon_dotted_line_v);
                viewHolder.typeText.setBackgroundResource(R.drawable.round_half_left_red_bg);
                String type = item.TypeName;
                // An empty or null TypeName falls back to a fixed label chosen by CouponType.
                // Codes 0 and 1 share one label, and any code outside 0 to 6 gets the default
                // label.
                if (TextUtils.isEmpty(type)) {
                    int couponType = item.CouponType;
                    switch (couponType) {
                        case 0:
                        case 1:
                            type = "通用券";
                            break;
                        case 2:
                            type = "品类券";
                            break;
                        case 3:
                            type = "品牌券";
                            break;
                        case 4:
                            type = "单品券";
                            break;
                        case 5:
                            type = "基本券";
                            break;
                        case 6:
                            type = "代金券";
                            break;
                        default:
                            type = "优惠券";
                            break;
                    }
                }
                // Stacks the label vertically as first character, second character, then the rest,
                // each on its own line, so a three-character label becomes three lines. The label
                // needs at least two characters, or substring throws.
                type = type.substring(0, 1) + "\n" + type.substring(1, 2) + "\n" + type.substring(2);
                viewHolder.typeText.setText(type);
                // A PreferentialType of 1 shows a discount rate. Any other value shows a cash
                // amount with the currency sign.
                if (item.PreferentialType == 1) {
                    // The discount is scaled by ten and rounded to one decimal. For example, 0.85
                    // gives "8.5", so priceText shows "8" and discountText shows ".5" followed by
                    // the discount suffix. String.format uses the default locale, so where the
                    // decimal separator is a comma, no dot is found and the else branch puts the
                    // whole string into priceText.
                    String price = String.format("%.1f", item.CouponDiscount * 10);
                    viewHolder.yenText.setVisibility(View.GONE);
                    viewHolder.pointText.setVisibility(View.GONE);
                    viewHolder.discountText.setVisibility(View.VISIBLE);
                    if (price.contains(".")) {
                        viewHolder.priceText.setText(price.substring(0, price.indexOf(".")));
                        viewHolder.discountText.setText(price.substring(price.indexOf(".")) + "折");
                    } else {
                        viewHolder.discountText.setText("折");
                        viewHolder.priceText.setText(price);
                    }
                    viewHolder.pointText.setVisibility(View.GONE);
                } else {
                    viewHolder.yenText.setVisibility(View.VISIBLE);
                    viewHolder.discountText.setVisibility(View.GONE);
                    // Splits the text of Price at the dot. For example, 12.5 gives "12" and ".5",
                    // which is padded to ".50". 12.0 gives ".0", padded to ".00", which is then
                    // shown as empty text. Only one zero is ever added, so a fraction of two or
                    // more digits is shown as it is.
                    String price = String.valueOf(item.Price);
                    if (price.contains(".")) {
                        viewHolder.priceText.setText(price.substring(0, price.indexOf(".")));
                        String point = price.substring(price.indexOf("."));
                        if (point.length() < 3) {
                            point += "0";
                        }
                        viewHolder.pointText.setText(point.equals(".00") ? "" : point);
                        viewHolder.pointText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.pointText.setVisibility(View.GONE);
                        viewHolder.priceText.setText(price);
                    }
                }
                // A UseMoney of zero means there is no spending threshold. Otherwise the amount is
                // inserted into the threshold label exactly as its text form.
                if (item.UseMoney == 0) {
                    viewHolder.thresholdText.setText("任意金额可用");
                } else {
                    viewHolder.thresholdText.setText("满￥" + item.UseMoney + "可用");
                }
                viewHolder.occasionText.setText(item.Title);
                // Start and end dates are joined with a hyphen exactly as stored, with no
                // formatting.
                viewHolder.timeText.setText(item.StartDate + "-" + item.EndDate);
                viewHolder.detailText.setVisibility(View.GONE);
                viewHolder.explainText.setVisibility(View.GONE);
                viewHolder.checkImage.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches one row's child views. It is created once per inflated row and kept as that row's
     * tag.
     */
    class CouponListViewHolder {
        private TextView typeText;
        private TextView priceText;
        private TextView thresholdText;
        private TextView occasionText;
        private TextView timeText;
        private TextView detailText;
        private TextView explainText;
        private TextView yenText;
        private TextView discountText;
        private TextView pointText;
        private ImageView checkImage;
        private LinearLayout mainLayout;
    }
}
