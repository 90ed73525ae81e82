/*
 * Pages count coupon fragments built in the constructor: page 0 is a UsableCouponFragment and each
 * later page a CouponListFragment2, neither given its index. The public fragments list keeps them
 * in page order, and getItem returns the one at a position.
 */
package com.beltara.jinhuobao.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.beltara.jinhuobao.coupon.CouponListFragment2;
import com.beltara.jinhuobao.coupon.UsableCouponFragment;

import java.util.ArrayList;

public class MixedPagerAdapter extends FragmentPagerAdapter{
	public ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	int count;
	private Context context;
	
	public MixedPagerAdapter(FragmentManager fm, int count, Context mContext) {
		super(fm);
		context = mContext;
		this.count = count;
		initFragments();
	}

	private void initFragments(){
		for(int i = 0; i < count; i++){
			// Only index 0 differs, so a count of 3 gives a usable-coupon page followed by two
			// list pages.
			if(i == 0){
				UsableCouponFragment fragment = new UsableCouponFragment(context);
				fragments.add(fragment);
			}else{
				CouponListFragment2 fragment = new CouponListFragment2(context);
				fragments.add(fragment);
			}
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
