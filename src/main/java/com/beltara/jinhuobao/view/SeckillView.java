/*
 * Hosts a two-page ViewPager of SeckillFragment pages, page 0 for today's sessions and page 1 for
 * tomorrow's, and needs a SeckillActivity as its context. Page changes are passed to the
 * activity's tabs, and setCurrentPage moves the pager the other way. setViewPageData reorders
 * today's sessions in place, hands both lists to the fragments and sizes the pager to fit the
 * longer list.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.SeckillActivity;
import com.beltara.jinhuobao.adapter.IndexPagerAdapter;
import com.beltara.jinhuobao.coupon.SeckillFragment;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.ActivitiesResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SeckillView extends LinearLayout {
	private SeckillActivity activity;
	private ViewPager viewPager;
	private IndexPagerAdapter pagerAdapter;
	/**
	 * Parses begin_time and end_time. A string that doesn't match this pattern makes its session
	 * skipped by the sort, so it stays among the running ones.
	 */
	private static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public SeckillView(Context context) {
		super(context);
		activity=(SeckillActivity)context;
		View seckillFloor=LayoutInflater.from(activity).inflate(R.layout.floor_second_kill_viewpager,null);
		viewPager=(ViewPager)seckillFloor.findViewById(R.id.viewpager);
		pagerAdapter=new IndexPagerAdapter(activity.getSupportFragmentManager(),2,activity);
		viewPager.setAdapter(pagerAdapter);
		// onPageSelected passes the page position to the activity's selected tab.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				activity.updatePageTabs(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
				
			}
		});
		
		addView(seckillFloor);
	}
	
	//商品数据
	public void setViewPageData(ActivitiesResult.Activities data){
		// Sessions are split three ways. Running ones stay at the front and not-yet-started ones
		// follow. Ended ones go last, whether sold out (percent at or below 0) or past end_time.
		ArrayList<ActivitiesResult.Seckill> todayProuductsEnd=new ArrayList<ActivitiesResult.Seckill>();
		ArrayList<ActivitiesResult.Seckill> todayProuductsBefore=new ArrayList<ActivitiesResult.Seckill>();
		// Going backwards keeps removal from disturbing entries not yet visited, and fills each
		// side list in reverse. The re-adding loops below reverse again, so every group keeps its
		// order: [A ended, B running, C upcoming] becomes [B, C, A].
		for (int index = data.today_products.size()-1; index >= 0; index--) {
			ActivitiesResult.Seckill seckill=data.today_products.get(index);
			//当前时间早于场次开始时间的场次排到列表后面
			Date currentDate=new Date();
			Calendar currentDateCalendar=Calendar.getInstance();
			currentDateCalendar.setTime(currentDate);
			Calendar startCalendar=Calendar.getInstance();
			Calendar endCalendar=Calendar.getInstance();
			try {
				startCalendar.setTime(dateFormat.parse(seckill.begin_time));
			} catch (ParseException e) {
				e.printStackTrace();
				continue;
			}
				//如果这场活动没开始
			if (currentDateCalendar.getTimeInMillis() < startCalendar.getTimeInMillis()) {
				todayProuductsBefore.add(seckill);
				data.today_products.remove(seckill);
				continue;
			} else {
				//如果这场活动已经开始但是结余百分比为0
				if (seckill.percent <= 0) {
					todayProuductsEnd.add(seckill);
					data.today_products.remove(seckill);
				} else {
					// end_time is parsed only for started sessions that still have stock left.
					try {
						endCalendar.setTime(dateFormat.parse(seckill.end_time));
					} catch (ParseException e) {
						e.printStackTrace();
						continue;
					}
					if (currentDateCalendar.getTimeInMillis() >= endCalendar.getTimeInMillis()) {
						todayProuductsEnd.add(seckill);
						data.today_products.remove(seckill);
					}
				}
				
				
			}
		}
		for (int index = todayProuductsBefore.size()-1; index >=0; index--) {
			data.today_products.add(todayProuductsBefore.get(index));
		}
		for (int index = todayProuductsEnd.size()-1; index >=0; index--) {
			data.today_products.add(todayProuductsEnd.get(index));
		}
		
		
		SeckillFragment todayFragment = (SeckillFragment) pagerAdapter.getItem(0);
		if (null != todayFragment){
			todayFragment.setSeckills(data.background_color, data.today_products);
		}
		
		SeckillFragment tommorowFragment = (SeckillFragment) pagerAdapter.getItem(1);
		if (null != tommorowFragment){
			tommorowFragment.setSeckills(data.background_color, data.tomorrow_products);
		}
		int seckillViewHeight;
		// The height allows one 170dp slot per session of the longer day plus one spare: 3 today
		// and 5 tomorrow give 6 × 170dp.
		if(data.today_products.size() > data.tomorrow_products.size()){
			seckillViewHeight = (data.today_products.size()+1) * AppUtils.dpToPx(activity, 170);
		}else{
			seckillViewHeight = (data.tomorrow_products.size()+1) * AppUtils.dpToPx(activity, 170);
		}
		LayoutParams seckillParams = new LayoutParams(LayoutParams.MATCH_PARENT, seckillViewHeight);
		viewPager.setLayoutParams(seckillParams);
		
	}
	//设置当前显示的nPage
	public void setCurrentPage(int nPage) {
		viewPager.setCurrentItem(nPage);
		
	}

}
