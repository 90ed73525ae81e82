/*
 * Pages count MyOrdersFragment instances, all built in the constructor, each given the context and
 * its own page index. getItem returns the fragment at a position, and the public fragments list
 * lets callers reach each page's fragment directly.
 */
package com.beltara.jinhuobao.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.beltara.jinhuobao.coupon.MyOrdersFragment;

import java.util.ArrayList;

public class ProductPagerAdapter extends FragmentPagerAdapter{
	public ArrayList<MyOrdersFragment> fragments = new ArrayList<MyOrdersFragment>();

	int count;
	private Context context;
	
	public ProductPagerAdapter(FragmentManager fm, int count, Context mContext) {
		super(fm);
		context = mContext;
		this.count = count;
		initFragments();
	}

	private void initFragments(){
		for(int i = 0; i < count; i++){
			MyOrdersFragment fragment = new MyOrdersFragment(context, i);
			fragments.add(fragment);
		}
	}
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Fragment getItem(int position) {
			return fragments.get(position);
	}
}
