/*
 * Lets the user pick coupons for an order from three lists, basic, brand and cash, each shown in
 * its own NestedListView with an adapter over a list the fragment owns. The host must be an
 * OrderCoupnsActivity. The adapters read its basicCoupon, coupon and cashCoupon fields to mark the
 * chosen row, and a tap on a row's check image sets or clears the matching field and then redraws
 * that list, so each list has at most one chosen coupon. setCoupons refills the three lists in
 * place and may run before or after onCreateView. The tips labels and an empty-state view are
 * decided from the list sizes when the view is created.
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
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.OrderCoupnsActivity;
import com.beltara.jinhuobao.model.Coupon;
import com.beltara.jinhuobao.view.NestedListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UsableCouponFragment extends Fragment {
    /**
     * Each adapter wraps one of the three lists below. Its listType, 0, 1 or 2, picks which host
     * field it reads and writes.
     */
    private UsableCouponAdapter basicAdapter;
    private UsableCouponAdapter brandAdapter;
    private UsableCouponAdapter cashAdapter;
    /**
     * Shared by reference with the adapters and refilled in place by setCoupons, so these lists
     * are never reassigned.
     */
    private ArrayList<Coupon> basicCoupons = new ArrayList<Coupon>();
    private ArrayList<Coupon> brandCoupons = new ArrayList<Coupon>();
    private ArrayList<Coupon> cashCoupons = new ArrayList<Coupon>();
    private NestedListView basicListView;
    private NestedListView brandListView;
    private NestedListView cashListView;
    /**
     * Holds the current choice for each list. The casts in the constructor and in onAttach throw
     * ClassCastException if the host is any other activity.
     */
    private OrderCoupnsActivity activity;

    public UsableCouponFragment(Context context) {
        this.activity = (OrderCoupnsActivity) context;
    }

    /** Used by the system when it restores the fragment; the host comes from onAttach. */
    public UsableCouponFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (OrderCoupnsActivity) context;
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
        View rootView = inflater.inflate(R.layout.fragment_usable_coupon, container, false);
        basicListView = (NestedListView) rootView.findViewById(R.id.lst_basic);
        // The type codes are 0 for basic, 2 for cash and 1 for brand. getView and the click
        // handler match on these same values.
        basicAdapter = new UsableCouponAdapter(activity, basicCoupons, 0);
        basicListView.setAdapter(basicAdapter);
        cashListView = (NestedListView) rootView.findViewById(R.id.lst_cash);
        cashAdapter = new UsableCouponAdapter(activity, cashCoupons, 2);
        cashListView.setAdapter(cashAdapter);
        brandListView = (NestedListView) rootView.findViewById(R.id.lst_brand);
        brandAdapter = new UsableCouponAdapter(activity, brandCoupons, 1);
        brandListView.setAdapter(brandAdapter);
        basicTipsText = (TextView) rootView.findViewById(R.id.txt_basic_tips);
        cashTipsText = (TextView) rootView.findViewById(R.id.txt_cash_tips);
        brandTipsText = (TextView) rootView.findViewById(R.id.txt_brand_tips);
        // Each tips label is hidden when its list is empty at the moment the view is built.
        // setCoupons does not touch these labels afterwards.
        if (brandCoupons.size() ==0) {
            brandTipsText.setVisibility(View.GONE);
        }
        if (basicCoupons.size() ==0) {
            basicTipsText.setVisibility(View.GONE);
        }

        if (cashCoupons.size() ==0) {
            cashTipsText.setVisibility(View.GONE);

        }

        // Built only when all three lists are empty. The view is added next to brandListView and
        // registered as its empty view, so AdapterView controls its visibility, based on whether
        // the brand adapter is empty, until setCoupons fills the basic or cash list.
        if (brandCoupons.size() == 0&&basicCoupons.size() == 0&&cashCoupons.size() == 0) {
            View emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_coupon, null);
            ((TextView) emptyView.findViewById(R.id.txt_no_coupon)).setText("没有可以使用的优惠券");
            // The image and the get-coupon link in the empty layout are hidden, leaving only the
            // message text.
            emptyView.findViewById(R.id.img_no_coupon).setVisibility(View.GONE);
            emptyView.findViewById(R.id.txt_get_coupon).setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            ((ViewGroup) brandListView.getParent()).addView(emptyView);
            brandListView.setEmptyView(emptyView);
        }
        return rootView;
    }
    /**
     * Tips labels shown above each list, looked up in onCreateView.
     */
    private TextView basicTipsText;
    private TextView cashTipsText;
    private TextView brandTipsText;
    /**
     * Copies each argument into the fragment's own list rather than keeping the argument, so the
     * adapters' references stay valid. A null argument makes addAll throw.
     */
    public void setCoupons(ArrayList<Coupon> basicCoupons, ArrayList<Coupon> brandCoupons, ArrayList<Coupon>                      cashCoupons) {
        this.basicCoupons.clear();
        this.basicCoupons.addAll(basicCoupons);
        this.brandCoupons.clear();
        this.brandCoupons.addAll(brandCoupons);
        this.cashCoupons.clear();
        this.cashCoupons.addAll(cashCoupons);
        // Adapters are null until onCreateView runs. The copied data is still shown once they are
        // created over these lists.
        if (basicAdapter != null) {
            basicAdapter.notifyDataSetChanged();
        }
        if (brandAdapter != null) {
            brandAdapter.notifyDataSetChanged();
        }
        if (cashAdapter != null) {
            cashAdapter.notifyDataSetChanged();
        }
        // The empty view is only for when all three lists are empty.
        if (brandListView != null && brandListView.getEmptyView() != null
                && (this.basicCoupons.size() > 0 || this.cashCoupons.size() > 0)) {
            // The view is hidden before it is detached, because after setEmptyView(null) the list
            // no longer changes its visibility, and it would otherwise stay as last set.
            brandListView.getEmptyView().setVisibility(View.GONE);
            brandListView.setEmptyView(null);
        }
    }

    /**
     * listType decides which of the host's selection fields this adapter's rows compare against
     * and update.
     */
    class UsableCouponAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<Coupon> coupons;
        private int listType;

        public UsableCouponAdapter(Context context, ArrayList<Coupon> coupons, int listType) {
            this.inflater = LayoutInflater.from(context);
            this.coupons = coupons;
            this.listType = listType;
        }

        @Override
        public int getCount() {
            if (coupons == null) {
                return 0;
            } else {
                return coupons.size();
            }
        }

        @Override
        public Object getItem(int i) {
            if (coupons == null) {
                return null;
            } else {
                return coupons.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final UsableCouponViewHolder viewHolder;
            // With no recycled row available, a row is inflated and its children are cached in a
            // tagged holder. Otherwise the holder cached on the reused row is reused.
            if (view == null) {
                viewHolder = new UsableCouponViewHolder();
                view = inflater.inflate(R.layout.item_coupon, null);
                viewHolder.typeText = (TextView) view.findViewById(R.id.txt_type);
                viewHolder.priceText = (TextView) view.findViewById(R.id.txt_price);
                viewHolder.thresholdText = (TextView) view.findViewById(R.id.txt_threshold);
                viewHolder.occasionText = (TextView) view.findViewById(R.id.txt_occasion);
                viewHolder.timeText = (TextView) view.findViewById(R.id.txt_time);
                viewHolder.detailText = (TextView) view.findViewById(R.id.txt_detail);
                viewHolder.explainText = (TextView) view.findViewById(R.id.txt_explain);
                viewHolder.checkImage = (ImageView) view.findViewById(R.id.img_check);
                viewHolder.mainLayout = (LinearLayout) view.findViewById(R.id.ly_main);
                viewHolder.yenText = (TextView) view.findViewById(R.id.txt_￥);
                viewHolder.discountText = (TextView) view.findViewById(R.id.txt_discout);
                viewHolder.pointText = (TextView) view.findViewById(R.id.txt_point);
                view.setTag(viewHolder);
            } else {
                viewHolder = (UsableCouponViewHolder) view.getTag();
            }
            // getItem returns null only when the list is null. In that case no row view is
            // returned.
            final Coupon coupon = (Coupon) getItem(i);
            if (coupon == null) {
                view = null;
            } else {
                viewHolder.mainLayout.setBackgroundResource(R.drawable.coupon_dotted_line_v);
                viewHolder.typeText.setBackgroundResource(R.drawable.round_half_left_red_bg);
                String type = coupon.TypeName;
                if (TextUtils.isEmpty(type)) {
                    int couponType = coupon.CouponType;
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
                // Stacks the label as first character, second character, then the rest, each on
                // its own line. The label needs at least two characters, or substring throws.
                type = type.substring(0, 1) + "\n" + type.substring(1, 2) + "\n" + type.substring(2);
                viewHolder.typeText.setText(type);

                if (coupon.PreferentialType == 1) {
                    DecimalFormat df = new DecimalFormat(".0");
                    // For example, a CouponDiscount of 0.85 becomes "8.5", shown as "8" in
                    // priceText and ".5" plus the discount suffix in discountText. In a locale
                    // with a comma decimal separator there is no dot, and the whole string goes to
                    // priceText.
                    String price = String.format("%.1f", coupon.CouponDiscount * 10);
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
                } else {
                    viewHolder.yenText.setVisibility(View.VISIBLE);
                    viewHolder.discountText.setVisibility(View.GONE);
                    // For example, 12.5 becomes "12" and ".50", and 12.0 becomes "12" with an
                    // empty fraction, because ".0" is padded to ".00". Only one zero is ever
                    // added.
                    String price = String.valueOf(coupon.Price);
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
                 // A UseMoney of zero means there is no spending threshold. Otherwise the amount
                 // is placed in the threshold label.
                 if (coupon.UseMoney == 0) {
                        viewHolder.thresholdText.setText("任意金额可用");
                    } else {
                        viewHolder.thresholdText.setText("满￥" + coupon.UseMoney + "可用");
                    }

                viewHolder.occasionText.setText(coupon.Title);
                viewHolder.timeText.setText(coupon.StartDate + "-" + coupon.EndDate);
                // isOpen switches the row to the open background and shows SubTitle in
                // explainText. Otherwise the dotted background is kept and the explanation is
                // hidden.
                viewHolder.mainLayout.setBackgroundResource(coupon.isOpen ? R.drawable.coupon_open_line
                        : R.drawable.coupon_dotted_line_v);
                viewHolder.explainText.setVisibility(coupon.isOpen ? View.VISIBLE
                        : View.GONE);
                viewHolder.explainText.setText(coupon.SubTitle);
                viewHolder.detailText.setVisibility(View.GONE);
                // The check image is always shown in this list. Its selected state marks whether
                // this row is the host's current choice for this list type.
                viewHolder.checkImage.setVisibility(View.VISIBLE);
                if (listType == 0) {//基本券
                    if (activity.basicCoupon == null) {
                        viewHolder.checkImage.setSelected(false);
                    } else {
                        // Matches by ID, so a separate Coupon object with the same ID still counts
                        // as chosen. coupon.ID must not be null, or equals throws.
                        viewHolder.checkImage.setSelected(coupon.ID.equals(activity.basicCoupon.ID));
                    }
                } else if (listType == 1) {//品牌券
                    if (activity.coupon == null) {
                        viewHolder.checkImage.setSelected(false);
                    } else {
                        viewHolder.checkImage.setSelected(coupon.ID.equals(activity.coupon.ID));
                    }
                }else if (listType == 2) {//代金券
                    if (activity.cashCoupon == null) {
                        viewHolder.checkImage.setSelected(false);
                    } else {
                        viewHolder.checkImage.setSelected(coupon.ID.equals(activity.cashCoupon.ID));
                    }
                }
                // A new listener is made on every bind, capturing this row's coupon and holder.
                // Tapping the selected row clears the host field. Tapping any other row replaces
                // the field, so the previous choice in that list loses its mark on the redraw.
                viewHolder.checkImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (listType == 0) {//基本券
                            if (viewHolder.checkImage.isSelected()) {
                                activity.basicCoupon = null;
                            } else {
                                activity.basicCoupon = coupon;
                            }
                            // The redraw reruns getView for every visible row, which recomputes
                            // each check image's selected state from the host field.
                            basicAdapter.notifyDataSetChanged();
                        } else if (listType == 1) {//品牌券
                            if (viewHolder.checkImage.isSelected()) {
                                activity.coupon = null;
                            } else {
                                activity.coupon = coupon;
                            }
                            brandAdapter.notifyDataSetChanged();
                        } else if (listType == 2) {//代金券
                            if (viewHolder.checkImage.isSelected()) {
                                activity.cashCoupon = null;
                            } else {
                                activity.cashCoupon = coupon;
                            }
                            cashAdapter.notifyDataSetChanged();
                        }
                    }


                });
            }

            return view;
        }
    }

    /**
     * Caches one usable-coupon row's child views. It is created once per inflated row and kept as
     * that row's tag.
     */
    class UsableCouponViewHolder {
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
