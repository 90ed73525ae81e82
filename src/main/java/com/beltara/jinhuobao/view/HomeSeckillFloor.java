/*
 * Builds a home-page floor from up to four items: a flash-sale panel on the left and, on the
 * right, a wide promotion above two side-by-side product cells, with a live countdown in the
 * flash-sale panel. setContent must get the items in order, because item 0 creates the right-hand
 * column, item 1 creates the row that items 2 and 3 go into, and items after index 3 are ignored.
 * setContent parses the sale times and calls AppUtils.syncServerTime with a tag naming the state;
 * setCheckTime or setCheckWait then starts a one-second ticker that advances currentMillis and
 * redraws the countdown until it runs out.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.HomeActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.HomePageResult.FloorInfo;
import com.beltara.jinhuobao.model.HomePageResult.FloorItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HomeSeckillFloor extends LinearLayout {

	private HomeActivity activity;
	private int rowHeight;
	private ImageView seckillImage, seckillMarkImage;
	private LinearLayout newProdRow, columnContainer;
	private TextView tipsText, timeText;

	/**
	 * Expects a date, a literal T, a time with milliseconds and a general time zone suffix; a
	 * string that does not match throws ParseException, which setContent only prints, leaving the
	 * countdown targets unset.
	 */
	private DateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSzzz");
	/**
	 * Kept as fields and reset with setTime on each tick rather than created anew.
	 */
	private Calendar nextBeginCalendar = Calendar.getInstance();
	private Calendar currentCalendar = Calendar.getInstance();
	private Calendar spareCalendar = Calendar.getInstance();
	private Calendar activityCalendar = Calendar.getInstance();

	private Handler handler = new Handler();

	/**
	 * Parsed by setContent and read by the countdowns: updateSeckillCountdown needs
	 * activityBeginDate and updateWaitCountdown needs nextBeginDate to have been parsed.
	 */
	private Date nextBeginDate, activityBeginDate, activityEndDate;
	/**
	 * currentMillis holds the current time in epoch millis. Each tick
	 * advances it by 1000, and it is compared against activityEndMillis or nextBeginMillis.
	 */
	private long currentMillis = 0l, nextBeginMillis, activityEndMillis;

	public HomeSeckillFloor(Context context) {
		super(context);
		this.activity = (HomeActivity) context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		// The weights 3 and 5 of the two panels added in setContent sum to this 8; the 1dp divider
		// between them has a fixed width and no weight.
		this.setWeightSum(8);
		// The floor is half the screen width tall, and the right column splits it into two rows of
		// rowHeight / 2.
		rowHeight = activity.screenWidth / 2;
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
		this.setBackgroundColor(activity.getResources().getColor(R.color.white));
	}

	public void setContent(final FloorInfo floorInfo) {

		for (int i = 0; i < floorInfo.floor_items.size(); i++) {
			final FloorItem info = floorInfo.floor_items.get(i);

			if (i == 0) {

				View seckill = LayoutInflater.from(activity).inflate(
						R.layout.item_seckill, null);
				LinearLayout.LayoutParams seckillLP = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT);
				seckillLP.weight = 3;
				seckill.setLayoutParams(seckillLP);
				seckillImage = (ImageView) seckill
						.findViewById(R.id.img_seckill);
				seckillMarkImage = (ImageView) seckill
						.findViewById(R.id.img_seckill_mark);
				tipsText = (TextView) seckill.findViewById(R.id.txt_next_tips);
				timeText = (TextView) seckill.findViewById(R.id.txt_next_time);

				String next_time = info.next_activity_beign_time;
				String activity_beign_time = info.activity_beign_time;
				String activity_endl_time = info.activity_end_time;
				AppUtils.loadBitmapWebp(activity, seckillImage, info.image);

				// "seckill-go" shows the in-progress mark, "seckill-browse" the upcoming mark, and
				// any other or empty status hides the mark, which the click handler reads as the
				// sale having ended.
				if (!TextUtils.isEmpty(info.buy_status)
						&& info.buy_status.equals("seckill-go")) {
					seckillMarkImage.setImageResource(R.drawable.seckill_ing);

					if (TextUtils.isEmpty(activity_endl_time)) {
						tipsText.setVisibility(INVISIBLE);
						timeText.setVisibility(INVISIBLE);
					} else {

						try {
							// With both begin and end times it counts down to the end; otherwise
							// it falls back to counting down to the next session's start.
							if (!TextUtils.isEmpty(activity_beign_time)
									&& !TextUtils
											.isEmpty(activity_endl_time)) {

								activityBeginDate = timeFormat
										.parse(activity_beign_time);
								activityEndDate = timeFormat
										.parse(activity_endl_time);
								activityEndMillis = activityEndDate.getTime();
								// Reached only when both times parse; on a ParseException no sync
								// call is made and the tips stay visible.
								AppUtils.syncServerTime(activity,
										"second_kill_ing");
							} else if (!TextUtils.isEmpty(next_time)) {
								nextBeginDate = timeFormat.parse(next_time);
								nextBeginMillis = nextBeginDate.getTime();
								AppUtils.syncServerTime(activity,
										"second_kill_wait");
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				} else if (!TextUtils.isEmpty(info.buy_status)
						&& info.buy_status.equals("seckill-browse")) {
					seckillMarkImage.setImageResource(R.drawable.seckill_more);
					if (TextUtils.isEmpty(next_time)) {
						tipsText.setVisibility(INVISIBLE);
						timeText.setVisibility(INVISIBLE);
					} else {
						try {
							nextBeginDate = timeFormat.parse(next_time);
							nextBeginMillis = nextBeginDate.getTime();
							AppUtils.syncServerTime(activity, "second_kill_wait");
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				} else {
					seckillImage.setBackgroundResource(R.drawable.seckill_wait);
					seckillMarkImage.setVisibility(View.GONE);
				}

				seckill.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The mark is GONE only for an unknown status, so the tap shows a toast
						// saying the current flash sale has ended and to come back later.
						if (seckillMarkImage.getVisibility() == View.GONE) {
							Toast.makeText(activity, "当前秒杀已结束，请待会再来",
									Toast.LENGTH_SHORT).show();
						} else {
							activity.onItemClick(info);
						}
					}
				});

				this.addView(seckill);

				View line1 = new View(activity);
				line1.setLayoutParams(new LinearLayout.LayoutParams(
						AppUtils.dpToPx(activity, 1),
						LinearLayout.LayoutParams.MATCH_PARENT));
				line1.setBackgroundColor(activity.getResources().getColor(
						R.color.line_gray));
				this.addView(line1);

				columnContainer = new LinearLayout(activity);
				LinearLayout.LayoutParams columnLP = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT);
				// Stacks item 1's row, a 1dp line and the row for items 2 and 3 vertically.
				columnLP.weight = 5;
				columnContainer.setLayoutParams(columnLP);
				columnContainer.setOrientation(VERTICAL);
				this.addView(columnContainer);
			} else if (i == 1) {

				View bestValue = LayoutInflater.from(activity).inflate(
						R.layout.item_best_value, null);

				LinearLayout.LayoutParams bestValueLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, rowHeight / 2);

				bestValue.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						activity.onItemClick(info);
					}
				});
				// columnContainer exists only if item 0 was handled first.
				columnContainer.addView(bestValue);
				bestValue.setLayoutParams(bestValueLP);

				TextView title = (TextView) bestValue
						.findViewById(R.id.txt_title);
				title.setText(info.title);

				if (!TextUtils.isEmpty(info.sub_title)) {
					String subTitle = info.sub_title;

					// Each space in the subtitle becomes a line break, so "A B" shows on two
					// lines.
					subTitle = subTitle.replace(" ", "\n");

					TextView subTitleTxt = (TextView) bestValue
							.findViewById(R.id.txt_sub_title);
					subTitleTxt.setText(subTitle);
				}

				ImageView cover = (ImageView) bestValue
						.findViewById(R.id.img_best_value);
				AppUtils.loadBitmapWebp(activity, cover, info.image);

				View line = new View(activity);
				line.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, AppUtils
								.dpToPx(activity, 1)));
				line.setBackgroundColor(activity.getResources().getColor(
						R.color.line_gray));
				columnContainer.addView(line);

				newProdRow = new LinearLayout(activity);
				LinearLayout.LayoutParams newProdRowLP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, rowHeight / 2);
				newProdRow.setLayoutParams(newProdRowLP);
				newProdRow.setOrientation(HORIZONTAL);
				// Two cells of weight 1 fill it; the 1dp divider after item 2 takes its fixed
				// width outside the weights.
				newProdRow.setWeightSum(2);
				columnContainer.addView(newProdRow);
			} else if (i == 2 || i == 3) {

				View newProd = LayoutInflater.from(activity).inflate(
						R.layout.item_new_prod, null);

				LinearLayout.LayoutParams newProdLP = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT);
				newProdLP.weight = 1;

				newProd.setLayoutParams(newProdLP);
				newProd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.onItemClick(info);
					}
				});
				newProdRow.addView(newProd);

				TextView title = (TextView) newProd
						.findViewById(R.id.txt_title);
				if (i == 3) {
					// Only the second cell's title gets this fixed color instead of the layout's.
					title.setTextColor(Color.parseColor("#F5485F"));
				}

				title.setText(info.title);

				if (!TextUtils.isEmpty(info.sub_title)) {

					String subTitle = info.sub_title;

					subTitle = subTitle.replace(" ", "\n");

					TextView subTitleTxt = (TextView) newProd
							.findViewById(R.id.txt_sub_title);
					subTitleTxt.setText(subTitle);
				}

				ImageView cover = (ImageView) newProd
						.findViewById(R.id.img_new_prod);
				AppUtils.loadBitmapWebp(activity, cover, info.image);

				if (i == 2) {
					View line2 = new View(activity);
					line2.setLayoutParams(new LinearLayout.LayoutParams(
							AppUtils.dpToPx(activity, 1),
							activity.screenWidth / 4));
					line2.setBackgroundColor(activity.getResources().getColor(
							R.color.line_gray));
					newProdRow.addView(line2);
				}
			}
		}
	}

	public void setCheckTime(long checkTime) {

		// Zero is treated as no time, so no ticker starts; the same holds in setCheckWait.
		if (checkTime != 0) {
			currentMillis = checkTime;
			handler.post(seckillTicker);
		}
	}

	/**
	 * Redraws first and only then schedules the next run and adds a second, so the first frame
	 * shows the time passed in; both tickers advance the same currentMillis.
	 */
	private Runnable seckillTicker = new Runnable() {
		@Override
		public void run() {

			boolean countdown = updateSeckillCountdown();
			if (countdown) {
				handler.postDelayed(this, 1000);// 循环发送 1 秒后执行自己 postDelayed()
												// 发送延时消息
				currentMillis += 1000;
			}
		}
	};

	private boolean updateSeckillCountdown() {

		boolean valid = true;

		activityCalendar.setTime(activityBeginDate);
		// The tip names the hour the running session began, e.g. a 20:00 start gives 距离20点场结束, the
		// time left in the 20 o'clock session.
		String first = "距离" + activityCalendar.get(Calendar.HOUR_OF_DAY)
				+ "点场结束";

		tipsText.setText(first);
		String countDownTime = formatDuration(currentMillis,
				activityEndMillis);
		// An empty result means currentMillis has passed the end: the texts hide and returning
		// false stops the ticker.
		if (TextUtils.isEmpty(countDownTime)) {
			tipsText.setVisibility(INVISIBLE);
			timeText.setVisibility(INVISIBLE);
			valid = false;
		} else {
			timeText.setText(countDownTime);
		}

		return valid;
	}

	public void setCheckWait(long checkTime) {

		if (checkTime != 0) {
			currentMillis = checkTime;
			handler.post(waitTicker);
		}
	}

	private Runnable waitTicker = new Runnable() {
		@Override
		public void run() {

			boolean countdown = updateWaitCountdown();
			if (countdown) {
				handler.postDelayed(this, 1000);// 循环发送 1 秒后执行自己 postDelayed()
												// 发送延时消息
				currentMillis += 1000;
			}
		}
	};

	private boolean updateWaitCountdown() {

		boolean valid = true;

		Date current = new Date(currentMillis);

		currentCalendar.setTime(current);

		nextBeginCalendar.setTime(nextBeginDate);

		String first = "距离";

		// Only day-of-month is compared; a start on another day adds the day, e.g. the 5th at
		// 10:00 reads 距离5日10点场, while a same-day start shows just the hour.
		if (nextBeginCalendar.get(Calendar.DAY_OF_MONTH) != currentCalendar
				.get(Calendar.DAY_OF_MONTH)) {
			first += nextBeginCalendar.get(Calendar.DAY_OF_MONTH) + "日";
		}

		first += nextBeginCalendar.get(Calendar.HOUR_OF_DAY) + "点场";

		tipsText.setText(first);

		String countDownTime = formatDuration(currentMillis, nextBeginMillis);
		if (TextUtils.isEmpty(countDownTime)) {
			tipsText.setVisibility(INVISIBLE);
			timeText.setVisibility(INVISIBLE);
			valid = false;
		} else {
			timeText.setText(countDownTime);
		}

		return valid;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without removing both runnables, the handler would keep rescheduling a ticker after the
		// view leaves the window.
		handler.removeCallbacks(seckillTicker);
		handler.removeCallbacks(waitTicker);
	}

	/**
	 * Returns "" once current passes expired and hh:mm:ss otherwise, with hours uncapped; 3725000
	 * ms left gives 3725 s, h=1, m=2, s=5, so "01:02:05", and equal times give "00:00:00".
	 */
	public String formatDuration(long current, long expired) {
		String countDownTime = "";
		if (current > expired) {
			countDownTime = "";
		} else {
			int allSeconds = (int) ((expired - current) / 1000);
			int h = allSeconds / 3600;
			int m = (allSeconds % 3600) / 60;
			int s = (allSeconds % 3600) % 60;

			countDownTime = (h == 0 ? "00" : h < 10 ? ("0" + h) : String.valueOf(h));
			countDownTime += ":";
			countDownTime += (m == 0 ? "00" : m < 10 ? ("0" + m) : String.valueOf(m));
			countDownTime += ":";
			countDownTime += (s == 0 ? "00" : s < 10 ? ("0" + s) : String.valueOf(s));
		}
		return countDownTime;
	}
}
