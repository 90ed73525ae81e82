/*
 * Shows one category of the user's coupons in a list, with pull-to-refresh and near-end paging
 * both handed to MyCouponsActivity through loadFirstPage and loadNextPage. The activity answers by
 * calling setCoupons with the full list, which refills the list the adapter reads and closes any
 * pending refresh or page load through finishLoading. The category number, kept in the fragment
 * arguments, picks the row style. Category 0 gets a coloured row with an expandable description
 * and a "新到" or "将到期" badge, and any other value gets a greyed row. The badges compare parsed
 * coupon dates with a reference time held by the activity.
 */
package com.beltara.jinhuobao.coupon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.MyCouponsActivity;
import com.beltara.jinhuobao.model.MyCouponsResult;
import com.beltara.jinhuobao.data.AppUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CouponListFragment extends Fragment {

    /**
     * Set by the two-argument constructor and again in onAttach, so it is present after
     * recreation; the context must be a MyCouponsActivity or the cast throws.
     */
    private MyCouponsActivity activity;

    /**
     * The single list instance the adapter reads; setCoupons refills it in place and never
     * replaces it.
     */
    private ArrayList<MyCouponsResult.Coupon> coupons = new ArrayList<>(); // 优惠券

    private CouponAdapter adapter;

    private ListView listView;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * 0 selects the coloured style; every other value gives a greyed row, with detail text set
     * only for 1 and 2.
     */
    private int couponType;

    /**
     * Becomes true on the first setCoupons call, even when that list is empty.
     */
    public boolean hasLoaded = false;

    /**
     * Set when a next-page request goes out and cleared by finishLoading, so scrolling keeps at
     * most one page request pending.
     */
    private boolean loadingMore = false;

    /**
     * create_time is parsed with slashes and end_date with dots; both formatters are reused for
     * every row.
     */
    private DateFormat dateFormat = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss");
    private DateFormat dateFormatDot = new SimpleDateFormat(
            "yyyy.MM.dd HH:mm:ss");

    private View emptyView;

    /**
     * Used by the system when it restores the fragment; the type comes back from the arguments and
     * the activity from onAttach.
     */
    public CouponListFragment() {
    }

    /**
     * Storing the type in the arguments lets onCreate read it back when the system recreates the
     * fragment through the empty constructor.
     */
    public CouponListFragment(Context context, int couponType) {
        this.activity = (MyCouponsActivity) context;
        this.couponType = couponType;
        Bundle arguments = new Bundle();
        arguments.putInt("couponType", couponType);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Restored fragments get their activity only here, since the empty constructor sets none.
        this.activity = (MyCouponsActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding couponType, as set by the two-argument constructor or handed
        // back by the system on restore.
        couponType = getArguments().getInt("couponType");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.listview, container, false);
        listView = (ListView) layout.findViewById(R.id.list_view);
        // The adapter receives the same list reference, so changes made by setCoupons show after
        // notifyDataSetChanged.
        adapter = new CouponAdapter(coupons);
        listView.setAdapter(adapter);

        emptyView = layout.findViewById(R.id.ly_empty_coupon);
        // Reflects any data that arrived through setCoupons before the view existed.
        emptyView.setVisibility(coupons.size() == 0 ? View.VISIBLE : View.GONE);

        refreshLayout = (PtrClassicFrameLayout) layout.findViewById(R.id.refresh_header);
        refreshLayout.setLastUpdateTimeRelateObject(this);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // The activity's reply comes back through setCoupons, which ends the refresh
                // animation.
                activity.loadFirstPage(couponType);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
                // The library's default rule decides: a pull starts only when the content cannot
                // scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view2);
            }
        });
        return layout;
    }

    /**
     * May run before the view exists; with no adapter yet the data is only stored, and
     * onCreateView displays it later.
     */
    public void setCoupons(ArrayList<MyCouponsResult.Coupon> coupons) {
        this.hasLoaded = true;
        this.coupons.clear();
        this.coupons.addAll(coupons);
        if (adapter != null) {
            emptyView.setVisibility(this.coupons.size() == 0 ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        }
        // Always called, so a pending page load or pull-refresh is closed even when the list comes
        // back unchanged.
        finishLoading();
    }

    public void finishLoading() {
        loadingMore = false;
        // Before onCreateView there is no refresh layout, and only the flag is reset.
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Counts the items below the last visible row: with 20 in total, 10 first and 8
            // visible, 2 remain and the next page is requested. A list shorter than the screen, or
            // an empty one, leaves none below and also triggers a request.
            if (totalItemCount - (firstVisibleItem + visibleItemCount) < 3 && !loadingMore) {
                activity.loadNextPage(couponType);
                loadingMore = true;
            }
        }
    };

    /**
     * Paging by scroll is active only while the caller enables it; before onCreateView the call
     * has no effect.
     */
    public void setScrollListenerEnabled(boolean enabled) {
        if (listView != null) {
            listView.setOnScrollListener(enabled ? scrollListener : null);
        }
    }

    /**
     * Returns the absolute difference in whole hours, whatever the argument order, truncated: 90
     * minutes gives 5,400,000 ms, 5,400 s and so 1 hour.
     */
    public int hoursBetween(Calendar cal1, Calendar cal2) {
        Calendar left, right;
        if (cal1.after(cal2)) {
            left = cal2;
            right = cal1;
        } else {
            left = cal1;
            right = cal2;
        }
        long ms = right.getTimeInMillis() - left.getTimeInMillis();
        int s = (int) (ms / 1000);
        return s / 3600;
    }

    class CouponAdapter extends BaseAdapter {

        /**
         * This initializer runs when the adapter is built in onCreateView, after onAttach has set
         * the activity.
         */
        private LayoutInflater inflater = LayoutInflater
                .from(activity);
        private ArrayList<MyCouponsResult.Coupon> coupons;

        public CouponAdapter(ArrayList<MyCouponsResult.Coupon> coupons) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The first inflation looks up every subview once and stores them in the tag, and
            // recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.item_coupon, null);
                holder.typeText = (TextView) convertView.findViewById(R.id.txt_type);
                holder.priceText = (TextView) convertView.findViewById(R.id.txt_price);
                holder.thresholdText = (TextView) convertView.findViewById(R.id.txt_threshold);
                holder.occasionText = (TextView) convertView.findViewById(R.id.txt_occasion);
                holder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
                holder.detailText = (TextView) convertView.findViewById(R.id.txt_detail);
                holder.explainText = (TextView) convertView.findViewById(R.id.txt_explain);
                holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.ly_main);
                holder.yenText = (TextView) convertView.findViewById(R.id.txt_￥);
                holder.discountText = (TextView) convertView.findViewById(R.id.txt_discout);
                holder.countText = (TextView) convertView.findViewById(R.id.txt_count);
                holder.pointText = (TextView) convertView.findViewById(R.id.txt_point);
                holder.tipsText = (TextView) convertView.findViewById(R.id.txt_tips);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MyCouponsResult.Coupon coupon = (MyCouponsResult.Coupon) getItem(position);
            // A null entry yields a null row view.
            if (coupon == null) {
                convertView = null;
            } else {
                String type = coupon.type_name;
                // The server's type_name wins; otherwise the numeric type maps to a name, with 0
                // and 1 both giving the general coupon and unknown values the generic name.
                if (TextUtils.isEmpty(type)) {
                    switch (coupon.type) {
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
                // couponType is fixed for the fragment, so a recycled row always re-enters the
                // same branch, and the grey colours set in the other branch never need resetting
                // here.
                if (couponType == 0) {
                    holder.typeText.setBackgroundResource(R.drawable.round_half_left_red_bg);

                    // Stacks the name vertically, one character per line for the first two and the
                    // rest on the third: "品类券" becomes "品\n类\n券". The name needs at least two
                    // characters.
                    String typeText = type.substring(0, 1) + "\n" + type.substring(1, 2) + "\n" + type.substring(2);
                    holder.typeText.setText(typeText);
                    if (coupon.preferential_type == 1) {

                        // 折扣券
                        holder.discountText.setVisibility(View.VISIBLE);
                        holder.yenText.setVisibility(View.GONE);
                        holder.pointText.setVisibility(View.GONE);

                        // The discount fraction becomes a one-decimal 折 value: 0.85 gives "8.5",
                        // shown as a large "8" and a small ".5折".
                        String percent = String.format("%.1f", coupon.discount*10);
                        if (percent.contains(".")) {
                            holder.priceText.setText(percent.substring(0, percent.indexOf(".")));
                            holder.discountText.setText(percent.substring(percent.indexOf(".")) + "折");
                        } else {
                            // Without a dot the whole value is shown large, with only 折 in the
                            // small text.
                            holder.discountText.setText("折");
                            holder.priceText.setText(percent);
                        }

                        holder.pointText.setVisibility(View.GONE);
                        // A count of 3 shows "3张", and single coupons hide the badge.
                        if (coupon.count > 1) {
                            holder.countText.setVisibility(View.VISIBLE);
                            holder.countText.setText(coupon.count + "张");
                            holder.countText.setSelected(true);
                        } else {
                            holder.countText.setVisibility(View.GONE);
                        }
                    } else {
                        String price = coupon.price;
                        // "12.5" shows a large "12" and a small ".50" after padding; "12.00" keeps
                        // the small view visible but empty, and "12" hides it.
                        if (price.contains(".")) {
                            holder.priceText.setText(price.substring(0, price.indexOf(".")));
                            String point = price.substring(price.indexOf("."));
                            if (point.length() < 3) {
                                point = point + "0";
                            }
                            holder.pointText.setText(point.equals(".00") ? "" : point);
                            holder.pointText.setVisibility(View.VISIBLE);
                        } else {
                            holder.pointText.setVisibility(View.GONE);
                            holder.priceText.setText(coupon.price);
                        }

                        holder.yenText.setVisibility(View.VISIBLE);
                        holder.discountText.setVisibility(View.GONE);
                        holder.countText.setVisibility(View.GONE);
                    }
                    // A threshold of 0 means any amount; 100 shows "满￥100可用".
                    if (coupon.activity_price == 0) {
                        holder.thresholdText.setText("任意金额可用");
                    } else {
                        holder.thresholdText.setText("满￥" + coupon.activity_price + "可用");
                    }
                    holder.occasionText.setText(coupon.title);
                    holder.timeText.setText(coupon.start_date + "-" + coupon.end_date);
                    // The open state lives on the coupon model rather than the view, so it follows
                    // the coupon through row recycling.
                    holder.detailText.setSelected(coupon.isOpen);
                    Drawable drawable;
                    // The overload taking a theme exists from API 21; older devices use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= 21) {
                        drawable = getResources().getDrawable(R.drawable.arrow_gray_v, null);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.arrow_gray_v);
                    }
                    // setCompoundDrawables draws with the drawable's current bounds, so they are
                    // first set to its minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.detailText.setCompoundDrawables(null, null, drawable, null);
                    holder.detailText.setCompoundDrawablePadding(AppUtils.dpToPx(activity, 5));
                    holder.explainText.setText(coupon.sub_title);
                    holder.mainLayout.setBackgroundResource(coupon.isOpen ? R.drawable.coupon_open_line : R.drawable.coupon_dotted_line_v);
                    holder.explainText.setVisibility(coupon.isOpen ? View.VISIBLE : View.GONE);
                    holder.detailText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Flips the stored flag and redraws the list, which rebinds the
                            // background and explanation visibility for this coupon.
                            if (coupon.isOpen) {
                                coupon.isOpen = false;
                                adapter.notifyDataSetChanged();
                            } else {
                                coupon.isOpen = true;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });

                    // 到期，新到
                    if (!TextUtils.isEmpty(coupon.create_time)) {
                        // Each date starts at the current time, and one that fails to parse keeps
                        // that value because the exception is ignored.
                        Date start = new Date(), compare = new Date(), end = new Date();
                        // The reference time is the activity's couponTime when it is nonzero, and
                        // the current time otherwise.
                        if (activity.couponTime != 0) {
                            compare.setTime(activity.couponTime);
                        }
                        try {
                            start = dateFormat.parse(coupon.create_time);
                            // end_date carries only the day, so it is extended to the last second
                            // of that day.
                            end = dateFormatDot.parse(coupon.end_date + " 23:59:59");
                        } catch (Exception e) {

                        }
                        Calendar calStart = Calendar.getInstance();
                        Calendar calCompare = Calendar.getInstance();
                        Calendar calEnd = Calendar.getInstance();
                        calStart.setTime(start);
                        calCompare.setTime(compare);
                        calEnd.setTime(end);
                        // "新到" wins over "将到期": a coupon created 48 hours from the reference time
                        // is new, while one created 10 days earlier that ends 50 hours away is
                        // about to expire. Both checks use the absolute gap, so either side of the
                        // reference time counts.
                        if (hoursBetween(calStart, calCompare) < 72) {
                            holder.tipsText.setVisibility(View.VISIBLE);
                            holder.tipsText.setBackgroundResource(R.drawable.rounded_corner_red);
                            holder.tipsText.setText("新到");
                        } else if (hoursBetween(calCompare, calEnd) < 72) {
                            holder.tipsText.setVisibility(View.VISIBLE);
                            holder.tipsText.setBackgroundResource(R.drawable.rounded_corner_yellow);
                            holder.tipsText.setText("将到期");
                        } else {
                            holder.tipsText.setVisibility(View.GONE);
                        }
                    } else {
                        holder.tipsText.setVisibility(View.GONE);
                    }

                } else {
                    // The greyed style keeps the same layout but uses grey colours and the invalid
                    // background, with no expand toggle.
                    holder.typeText.setBackground(getResources().getDrawable(R.drawable.round_half_left_gray_bg));

                    String typeText = type.substring(0, 1) + "\n" + type.substring(1, 2) + "\n" + type.substring(2);
                    holder.typeText.setText(typeText);
                    holder.priceText.setTextColor(getResources().getColor(R.color.txt_light_gray));
                    holder.yenText.setTextColor(getResources().getColor(R.color.txt_light_gray));
                    holder.pointText.setTextColor(getResources().getColor(R.color.txt_light_gray));
                    if (coupon.preferential_type == 1) {

                        // 折扣券
                        holder.discountText.setVisibility(View.VISIBLE);
                        holder.discountText.setTextColor(getResources().getColor(R.color.txt_light_gray));
                        holder.yenText.setVisibility(View.GONE);

                        String percent = String.format("%.1f", coupon.discount*10);
                        if (percent.contains(".")) {
                            holder.priceText.setText(percent.substring(0, percent.indexOf(".")));
                            holder.discountText.setText(percent.substring(percent.indexOf(".")) + "折");

                        } else {
                            holder.discountText.setText("折");
                            holder.priceText.setText(percent);
                        }

                        holder.pointText.setVisibility(View.GONE);
                        // The count badge is never shown on greyed rows.
                        holder.countText.setVisibility(View.GONE);
                    } else {
                        String price = coupon.price;
                        if (price.contains(".")) {
                            holder.priceText.setText(price.substring(0, price.indexOf(".")));
                            String point = price.substring(price.indexOf("."));
                            if (point.length() < 3) {
                                point = point + "0";
                            }
                            holder.pointText.setText(point.equals(".00") ? "" : point);
                            holder.pointText.setVisibility(View.VISIBLE);
                        } else {
                            holder.pointText.setVisibility(View.GONE);
                            holder.priceText.setText(coupon.price);
                        }

                        holder.yenText.setVisibility(View.VISIBLE);
                        holder.discountText.setVisibility(View.GONE);
                        holder.countText.setVisibility(View.GONE);
                    }
                    if (coupon.activity_price == 0) {
                        holder.thresholdText.setText("任意金额可用");
                    } else {
                        holder.thresholdText.setText("满￥" + coupon.activity_price + "可用");
                    }
                    holder.thresholdText.setTextColor(getResources().getColor(R.color.txt_light_gray));
                    holder.occasionText.setText(coupon.title);
                    holder.occasionText.setTextColor(getResources().getColor(R.color.txt_light_gray));
                    holder.timeText.setText(coupon.start_date + "-" + coupon.end_date);
                    holder.explainText.setText(coupon.sub_title);
                    holder.mainLayout.setBackgroundResource(R.drawable.coupon_invalid);
                    // The explanation stays hidden here whatever isOpen holds.
                    holder.explainText.setVisibility(View.GONE);
                    // Type 1 clears the detail text, type 2 shows frozen for status 0 and expired
                    // otherwise, and other types keep the text the row already had.
                    if (couponType == 1) {
                        holder.detailText.setText("");
                    } else if (couponType == 2) {
                        holder.detailText.setText(coupon.status == 0 ? "已冻结" : "已过期");
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Holds the row's subviews after one lookup, so rebinding a recycled row skips findViewById.
     */
    class ViewHolder {
        private LinearLayout mainLayout;
        private TextView typeText;
        private TextView priceText, yenText;
        private TextView discountText;
        private TextView countText, pointText;
        private TextView tipsText;
        private TextView thresholdText;
        private TextView occasionText;
        private TextView timeText;
        private TextView detailText;
        private TextView explainText;
    }
}
