/*
 * Lets the user pick a delivery time for the order whose id arrives in the "orderId" extra: either
 * the default "soon" option, or one of seven upcoming days plus morning or afternoon. initViews
 * wires the buttons and calls buildDayButtons, which uses formatDate to step a shared Calendar
 * forward one day at a time and lays the day buttons out two per row. selectDay and onClick keep
 * the choice in selectedDay, selectedDateText and selectedPeriod, and the confirm button returns
 * it with RESULT_OK.
 */
package com.beltara.jinhuobao.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class SetSendTimeActivity extends BaseActivity {

    private TextView morningButton;
    private TextView afternoonButton;
    private TextView sureButton;
    private LinearLayout timeLayout;
    private LinearLayout contentLayout;
    /**
     * formatDate advances this calendar in place on every call, so it must be called once per day,
     * in increasing order.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * year, month, day and hour hold today's values in GMT+8, with month 1-based. formatDate later
     * moves year and month forward when the days cross into a new month or year, while day and
     * hour keep today's values.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    /**
     * The hyphenated date value of the chosen day, returned in the "day" extra. It is empty while
     * "soon" is selected.
     */
    private String selectedDay = "";
    private String selectedDateText = "";
    /**
     * -1 means no period chosen, 0 morning, 1 afternoon; returned in the "time" extra.
     */
    private int selectedPeriod = -1;
    private String orderId;
    /**
     * Number of days from today to the first offered day: 2 before 20:00, 3 from 20:00 on.
     */
    private int startOffset;
    private TextView soonButton;
    /**
     * Parallel lists: dayViews.get(i) is a clickable button and dayValues.get(i) is its saved
     * value. The hidden eighth day is in neither list.
     */
    private ArrayList<TextView> dayViews = new ArrayList<>();
    private ArrayList<String> dayValues = new ArrayList<>();
    /**
     * Each flag lets formatDate advance the month or the year at most once across the eight days.
     */
    private boolean dayRolledOver = false;
    private boolean yearRolledOver = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_set_sender_time;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_send_time;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        orderId = getIntent().getStringExtra("orderId");
        soonButton = (TextView) findViewById(R.id.txt_soon);
        // "soon" starts selected, so confirming without any other tap returns an empty day.
        soonButton.setSelected(true);
        soonButton.setOnClickListener(this);
        morningButton = (TextView) findViewById(R.id.txt_morning);
        morningButton.setOnClickListener(this);
        afternoonButton = (TextView) findViewById(R.id.txt_afternoon);
        afternoonButton.setOnClickListener(this);
        sureButton = (TextView) findViewById(R.id.txt_sure);
        sureButton.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.ly_main);
        timeLayout = (LinearLayout) findViewById(R.id.ly_time);
        buildDayButtons();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.txt_soon:
                // Switching back to "soon" clears every day and period choice and hides the
                // morning/afternoon row.
                for (int i = 0; i < dayViews.size(); i++) {
                    dayViews.get(i).setSelected(false);
                }
                timeLayout.setVisibility(View.GONE);
                soonButton.setSelected(true);
                morningButton.setSelected(false);
                afternoonButton.setSelected(false);
                selectedDay = "";
                selectedPeriod = -1;
                break;
            case R.id.txt_morning:
                morningButton.setSelected(true);
                afternoonButton.setSelected(false);
                selectedPeriod = 0;
                break;
            case R.id.txt_afternoon:
                morningButton.setSelected(false);
                afternoonButton.setSelected(true);
                selectedPeriod = 1;
                break;
            case R.id.txt_sure:
                // With "soon" selected only the empty day and the order id are returned.
                if (soonButton.isSelected()) {
                    Intent intent = new Intent();
                    intent.putExtra("day", selectedDay);
                    intent.putExtra("id", orderId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // A chosen day also needs a period; without one a toast is shown and the page
                    // stays open.
                    if (!TextUtils.isEmpty(selectedDay) && selectedPeriod == -1) {
                        showLongToast("您还没有选择送达时间");
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("day", selectedDay);
                        intent.putExtra("time", selectedPeriod);
                        intent.putExtra("id", orderId);
                        intent.putExtra("showDate", selectedDateText);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void buildDayButtons() {
        // After the zone is set, the fields read below are the current time in GMT+8.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        //20点以后起始日期推后一天
        if (hour < 20) {
            startOffset = 2;
        } else {
            startOffset = 3;
        }
        //做8天的日期按钮
        for (int i = startOffset; i < (startOffset + 8); i++) {
            if (i == startOffset) {
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                contentLayout.addView(layout);
            }
            String dateStr = formatDate(i);
            String dateSaved = dateStr.replace("年", "-").replace("月", "-").replace("日", "");
            // formatDate returns year年month月day号(星期X). With 年 and 月 replaced by hyphens, cutting
            // one character before "(" also drops 号, leaving year-month-day joined by hyphens.
            String saveValue = dateSaved.substring(0, dateSaved.indexOf("(") - 1);
            TextView day = new TextView(this);
            day.setBackground(getResources().getDrawable(R.drawable.bg_evaluation));
            day.setTextColor(getResources().getColor(R.color.txt_light_gray));
            day.setPadding(AppUtils.dpToPx(this, 10.0F), AppUtils.dpToPx(this, 5.0F), AppUtils.dpToPx(this, 10.0F), AppUtils.dpToPx(this, 5.0F));
            day.setTextSize(14.0F);
            day.setGravity(Gravity.CENTER);
            // The button shows everything after 年: month, day and weekday.
            day.setText(dateStr.substring(dateStr.indexOf("年") + 1));
            LinearLayout.LayoutParams dayLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            dayLayoutParams.weight = 1.0F;
            dayLayoutParams.leftMargin = AppUtils.dpToPx(this, 5.0F);
            dayLayoutParams.rightMargin = AppUtils.dpToPx(this, 5.0F);
            day.setLayoutParams(dayLayoutParams);
            //取最后一天隐藏，以防出现某行只有一天
            if (i == (startOffset + 7)) {
                day.setVisibility(View.INVISIBLE);
            } else {
                day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectDay((TextView) view);
                    }
                });
                dayViews.add(day);
                dayValues.add(saveValue);
            }
            boolean added = false;
            // Each day goes into the first row, from child index 1 on, that holds exactly one
            // view. If there is none, a new row with a 10dp top margin is appended, so days fill
            // rows two at a time.
            for (int i2 = 1; i2 < contentLayout.getChildCount(); i2++) {
                LinearLayout linearLayout = (LinearLayout) contentLayout.getChildAt(i2);
                if (linearLayout.getChildCount() == 1) {
                    linearLayout.addView(day);
                    added = true;
                    break;
                }
            }
            if (!added) {
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = AppUtils.dpToPx(this, 10.0F);
                layout.setLayoutParams(layoutParams);
                contentLayout.addView(layout);
                layout.addView(day);
            }
        }
    }

    //选择指定日期
    private void selectDay(final TextView view) {
        // Picking a day turns off "soon", shows the morning/afternoon row and deselects every
        // other day.
        soonButton.setSelected(false);
        view.setSelected(true);
        timeLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < dayViews.size(); i++) {
            if (view == dayViews.get(i)) {
                selectedDay = dayValues.get(i);
                selectedDateText = view.getText().toString();
            } else {
                dayViews.get(i).setSelected(false);
            }
        }
        //14点以后第一个日期不能选上午
        if (dayViews.get(0).getText().toString().equals(selectedDateText) && hour >= 14) {
            morningButton.setVisibility(View.GONE);
            if (selectedPeriod == 0) {
                morningButton.setSelected(false);
                selectedPeriod = -1;
            }
        } else {
            morningButton.setVisibility(View.VISIBLE);
        }
    }

    private String formatDate(int i) {
        // The first call moves the calendar startOffset days ahead of today, and each later call
        // one more day. Calendar is lenient by default, so a day number past the month's end rolls
        // into the next month.
        if (i != startOffset) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        } else {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + startOffset);
        }
        int dayr = calendar.get(Calendar.DAY_OF_MONTH);
        String weekday = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                weekday = "天";
                break;
            case Calendar.MONDAY:
                weekday = "一";
                break;
            case Calendar.TUESDAY:
                weekday = "二";
                break;
            case Calendar.WEDNESDAY:
                weekday = "三";
                break;
            case Calendar.THURSDAY:
                weekday = "四";
                break;
            case Calendar.FRIDAY:
                weekday = "五";
                break;
            case Calendar.SATURDAY:
                weekday = "六";
                break;
            default:
                break;
        }
        //加一个月
        if (day > dayr && !dayRolledOver) {
            month++;
            dayRolledOver = true;
        }
        //增加一年
        if (month > 12 && !yearRolledOver) {
            month = 1;
            year++;
            yearRolledOver = true;
        }
        String monthStr = month < 10 ? "0" + month : month + "";
        String dayStr = dayr < 10 ? "0" + dayr : dayr + "";
        // Month and day are zero-padded to two digits; the weekday is one character after 星期.
        return "" + year + "年" + monthStr + "月" + dayStr + "号(星期" + weekday + ")";
    }
}
