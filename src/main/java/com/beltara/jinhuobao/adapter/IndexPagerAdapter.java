/*
 * Pages count SeckillFragment instances, all built in the constructor, each given the context and
 * its own page index. getItem returns the fragment at a position, and the public fragments list
 * lets callers reach each page's fragment directly.
 */
package com.beltara.jinhuobao.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.beltara.jinhuobao.coupon.SeckillFragment;

import java.util.ArrayList;

public class IndexPagerAdapter extends FragmentPagerAdapter{
	public ArrayList<SeckillFragment> fragments = new ArrayList<SeckillFragment>();

	int count;
	private Context context;
	
	public IndexPagerAdapter(FragmentManager fm, int count, Context mContext) {
		super(fm);
		context = mContext;
		this.count = count;
		initFragments();
	}

	private void initFragments(){
		for(int i = 0; i < count; i++){
			SeckillFragment fragment = new SeckillFragment(context, i);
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
