/*
 * Lists flash-sale items for one tab inside a SeckillActivity, under a footer and an optional
 * background color. The activity passes data to setSeckills, which replaces the list the adapter
 * reads and refreshes the list view. The background color is applied only when the view is built.
 * For type 0, each row's look depends on the current time compared with the item's begin and end
 * times and on its remaining percent: sold out or ended rows are gray, rows not yet started are
 * blue, and running rows are red with a button that calls rushProduct. Rows of any other type get
 * the waiting label and blue progress styling.
 */
package com.beltara.jinhuobao.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.SeckillActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.ActivitiesResult.Seckill;
import com.beltara.jinhuobao.view.NestedListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The suppressed warning is about creating SimpleDateFormat without an explicit Locale, as
 * dateFormat does.
 */
@SuppressLint("SimpleDateFormat")
public class SeckillFragment extends Fragment {

    /**
     * Reassigned in onAttach, so it is set again after the system recreates the fragment through
     * the empty constructor.
     */
    private SeckillActivity activity;
    private View rootView;
    private NestedListView listView;
    private SeckillAdapter adapter;
    /**
     * A color string for Color.parseColor; it is read only in onCreateView.
     */
    private String backgroundColor;
    private ArrayList<Seckill> seckills = new ArrayList<>();
    /**
     * Static, so every instance shares one parser for begin_time and end_time.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Selects how getView draws rows: 0 gets the full time-based styling, and any other value gets
     * the simpler waiting style.
     */
    private int type;    // 0 秒杀

    public SeckillFragment() {
    }

    /**
     * The type is also put into the arguments, because onCreate reads it back from there after the
     * system recreates the fragment.
     */
    public SeckillFragment(Context context, int type) {
        this.activity = (SeckillActivity) context;
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (SeckillActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that hold type, as the two-argument constructor sets them.
        type = getArguments().getInt("type");
    }

    /**
     * Clears the list object from the previous call, then keeps a reference to the caller's list.
     * getCount and getItem read this field on every call, so notifyDataSetChanged is enough to
     * show the new rows. Before the view exists, only the fields are stored.
     */
    public void setSeckills(String backgroundColor, ArrayList<Seckill> seckills) {
        this.seckills.clear();
        this.seckills = seckills;
        this.backgroundColor = backgroundColor;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_second_kill, container, false);

        listView = (NestedListView) rootView.findViewById(R.id.list);

        // The footer is added before setAdapter, which older platform versions require for header
        // and footer views.
        View footView = inflater.inflate(R.layout.foot_second_kill, null);
        listView.addFooterView(footView);
        adapter = new SeckillAdapter();
        listView.setAdapter(adapter);


        // An empty or null color leaves the layout's own background. Color.parseColor throws
        // IllegalArgumentException for a string it doesn't recognise.
        if (!TextUtils.isEmpty(backgroundColor)) {
            rootView.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        return rootView;
    }

    /**
     * Stored as the row view's tag, so recycled rows reuse their child views without searching for
     * them again.
     */
    class SeckillViewHolder {
        private ImageView prodImage, progressTop, progressBg;
        private ImageView topBg, bottomBg;
        private TextView hourTens, hourOnes;
        private TextView minuteTens, minuteOnes;
        private TextView colonText, changText;
        private LinearLayout changLayout;
        private TextView prodNameText, prodSpecText;
        private TextView priceText, oldPriceText, progressText;
        private TextView getButton;

    }

    class SeckillAdapter extends BaseAdapter {
        /**
         * Created when onCreateView builds the adapter, after onAttach has set activity.
         */
        private LayoutInflater inflater = LayoutInflater.from(activity);

        public SeckillAdapter() {}

        @Override
        public int getCount() {
            return seckills.size();
        }

        @Override
        public Object getItem(int position) {
            return seckills.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            SeckillViewHolder holder;

            if (v == null) {
                holder = new SeckillViewHolder();

                v = inflater.inflate(R.layout.item_second_kill, null);
                holder.topBg =  (ImageView) v.findViewById(R.id.img_bg_top);
                holder.bottomBg = (ImageView) v.findViewById(R.id.img_bg_bottom);

                holder.changLayout = (LinearLayout) v.findViewById(R.id.ly_chang);

                holder.hourTens = (TextView) v.findViewById(R.id.txt_hour_1);
                holder.hourOnes = (TextView) v.findViewById(R.id.txt_hour_2);
                holder.minuteTens = (TextView) v.findViewById(R.id.txt_min_1);
                holder.minuteOnes = (TextView) v.findViewById(R.id.txt_min_2);

                holder.changText = (TextView) v.findViewById(R.id.txt_chang);
                holder.colonText = (TextView) v.findViewById(R.id.txt_colon);

                holder.prodImage = (ImageView) v.findViewById(R.id.img_prod);
                holder.prodNameText = (TextView) v.findViewById(R.id.txt_prod_name);
                holder.prodSpecText = (TextView) v.findViewById(R.id.txt_prod_specifications);
                holder.priceText = (TextView) v.findViewById(R.id.txt_price);
                holder.oldPriceText = (TextView) v.findViewById(R.id.txt_old_price);
                holder.progressBg = (ImageView) v.findViewById(R.id.img_progress_bg);
                holder.progressTop = (ImageView) v.findViewById(R.id.img_progress_top);
                holder.progressText = (TextView) v.findViewById(R.id.txt_progress);
                holder.getButton = (TextView) v.findViewById(R.id.txt_get);

                v.setTag(holder);

            } else {
                holder = (SeckillViewHolder) v.getTag();
            }

            // Each seckill is a final local so that the rush listener keeps the item this row
            // showed when it was bound.
            final Seckill seckill = (Seckill) getItem(position);

            if (type == 0) {
                AppUtils.loadBitmapWebp(activity, holder.prodImage, seckill.cover_url);

                Date now = new Date();
                Calendar nowCal = Calendar.getInstance();
                nowCal.setTime(now);
                Calendar beginCal = Calendar.getInstance();
                Calendar endCal = Calendar.getInstance();
                // If either time fails to parse, the error is only logged and that calendar keeps
                // the current time.
                try {
                    beginCal.setTime(dateFormat.parse(seckill.begin_time));
                    endCal.setTime(dateFormat.parse(seckill.end_time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // This check runs first, so a sold-out item (percent 0 or less) or one past its
                // end_time turns gray whatever its begin time.
                if (seckill.percent <= 0 ||  nowCal.getTimeInMillis() >= endCal.getTimeInMillis()) {
                    holder.getButton.setBackgroundResource(R.drawable.round_seckill_gray_bg_20);
                    holder.getButton.setText("完");
                    // The listener is cleared because a recycled row may still carry a rush
                    // listener from a running item.
                    holder.getButton.setOnClickListener(null);
                    holder.progressBg.setImageResource(R.drawable.rounded_corner_gray_7);
                    holder.progressTop.setVisibility(View.GONE);
                    holder.progressText.setTextColor(activity.getResources().getColor(R.color.txt_light_gray));
                    holder.progressText.setText("剩余0%");
                    holder.hourTens.setBackgroundResource(R.drawable.round_seckill_gray_bg);
                    holder.hourOnes.setBackgroundResource(R.drawable.round_seckill_gray_bg);
                    holder.minuteTens.setBackgroundResource(R.drawable.round_seckill_gray_bg);
                    holder.minuteOnes.setBackgroundResource(R.drawable.round_seckill_gray_bg);

                    holder.changText.setTextColor(activity.getResources().getColor(R.color.txt_light_gray));
                    holder.colonText.setTextColor(activity.getResources().getColor(R.color.txt_dark_gray));
                    holder.changLayout.setBackgroundResource(R.drawable.round_seckill_gray_bg_3);

                    holder.topBg.setBackgroundResource(R.drawable.gray_top);
                    holder.bottomBg.setBackgroundResource(R.drawable.gray_bottom);

                } else {

                    // An item that hasn't reached begin_time shows a full blue bar and 剩余100%,
                    // with no listener.
                    if (nowCal.getTimeInMillis() < beginCal.getTimeInMillis()) {
                        holder.getButton.setBackgroundResource(R.drawable.round_seckill_blue_bg_20);
                        holder.getButton.setText("待");
                        holder.getButton.setOnClickListener(null);
                        holder.progressBg.setImageResource(R.drawable.rounded_corner_blue_7);
                        holder.progressTop.setVisibility(View.VISIBLE);
                        // Replaces any narrower bar width that a recycled row kept from a running
                        // item.
                        holder.progressTop.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                        holder.progressTop.setImageResource(R.drawable.rounded_corner_blue_full_7);
                        holder.progressText.setTextColor(activity.getResources().getColor(R.color.second_kill_blue));
                        holder.progressText.setText("剩余100%");

                    } else {
                        holder.getButton.setBackgroundResource(R.drawable.round_seckill_red_bg_20);
                        holder.getButton.setText("抢");
                        holder.progressBg.setImageResource(R.drawable.rounded_corner_red_7);
                        holder.progressTop.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams params = null;
                        // Above 98 the bar fills the whole track. Otherwise its width is the
                        // percent in dp, capped at 95 dp: 40 gives 40 dp, and 97 gives 95 dp.
                        if (seckill.percent > 98) {
                            holder.progressTop.setImageResource(R.drawable.rounded_corner_red_full_7);
                            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                        } else {
                            holder.progressTop.setImageResource(R.drawable.rounded_corner_red_half_7);
                            params = new FrameLayout.LayoutParams(AppUtils.dpToPx(activity, seckill.percent > 95 ? 95 : seckill.percent), FrameLayout.LayoutParams.MATCH_PARENT);
                        }
                        // A 1 dp margin on every side keeps the bar inside the track.
                        int margin = AppUtils.dpToPx(activity, 1);
                        params.setMargins(margin, margin, margin, margin);
                        holder.progressTop.setLayoutParams(params);
                        holder.progressText.setTextColor(activity.getResources().getColor(R.color.mainRed));
                        holder.progressText.setText("剩余" + seckill.percent + "%");

                        // Only running items get a working button; it passes the item's id to the
                        // activity.
                        holder.getButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.rushProduct(seckill.id);
                            }
                        });
                    }

                    // Running and not-started items share the red digit tiles and the yellow
                    // frame.
                    holder.hourTens.setBackgroundResource(R.drawable.round_seckill_red_bg);
                    holder.hourOnes.setBackgroundResource(R.drawable.round_seckill_red_bg);
                    holder.minuteTens.setBackgroundResource(R.drawable.round_seckill_red_bg);
                    holder.minuteOnes.setBackgroundResource(R.drawable.round_seckill_red_bg);
                    holder.changText.setTextColor(activity.getResources().getColor(R.color.mainRed));
                    holder.colonText.setTextColor(activity.getResources().getColor(R.color.mainRed));
                    holder.changLayout.setBackgroundResource(R.drawable.round_seckill_yellow_bg_3);

                    holder.topBg.setBackgroundResource(R.drawable.yellow_top);
                    holder.bottomBg.setBackgroundResource(R.drawable.yellow_bottom);
                }

                holder.prodNameText.setText(seckill.name);
                holder.prodSpecText.setText("");
                // 设置价格
                String priceStr = "￥" + seckill.price + "/" + seckill.unit;
                SpannableStringBuilder style = new SpannableStringBuilder(
                        priceStr);
                style.setSpan(new ForegroundColorSpan(Color.rgb(230, 46, 70)),
                        0, priceStr.indexOf('/'),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.priceText.setText(style);
                holder.oldPriceText.setText("￥" + seckill.original_price + "/"
                        + seckill.unit);
                // Draws the original price with a line through it.
                holder.oldPriceText.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);

                // In the yyyy-MM-dd HH:mm:ss format, characters 11 and 12 are the two hour digits,
                // so 09:30:00 shows 0 and 9. The minute tiles are not set here.
                holder.hourTens.setText(seckill.begin_time.substring(11, 12));
                holder.hourOnes.setText(seckill.begin_time.substring(12, 13));

            } else {
                AppUtils.loadBitmapWebp(activity, holder.prodImage, seckill.cover_url);

                // The label is set, but no listener is touched in this branch.
                holder.getButton.setText("待");
                holder.prodNameText.setText(seckill.name);
                holder.prodSpecText.setText("");
                // 设置价格
                String priceStr = "￥" + seckill.price + "/" + seckill.unit;
                SpannableStringBuilder style = new SpannableStringBuilder(priceStr);
                style.setSpan(new ForegroundColorSpan(Color.rgb(230, 46, 70)),
                        0, priceStr.indexOf('/'),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.priceText.setText(style);
                holder.oldPriceText.setText("￥" + seckill.original_price + "/" + seckill.unit);
                holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                // Only the images and text color change here; the bar's layout params and
                // visibility are left as they are.
                holder.progressBg.setImageResource(R.drawable.rounded_corner_blue_7);
                holder.progressTop.setImageResource(R.drawable.rounded_corner_blue_full_7);
                holder.progressText.setTextColor(activity.getResources().getColor(R.color.second_kill_blue));
                holder.progressText.setText("剩余100%");

                // The same hour digits are read from begin_time as in the type 0 branch.
                holder.hourTens.setText(seckill.begin_time.substring(11, 12));
                holder.hourOnes.setText(seckill.begin_time.substring(12, 13));

            }

            return v;
        }

    }


}
