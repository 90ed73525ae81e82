/*
 * Lays out a floor's items as a grid of image-and-title cells whose column count comes from the
 * floor data. setGridView sets columns and spacing, copies the items into a list shared with the
 * inner adapter, and routes a tap on a cell to the activity with the item at that position. The
 * adapter chooses a cell layout by column count and caches its views in a holder attached to each
 * recycled view.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.HomeActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.HomePageResult.FloorInfo;
import com.beltara.jinhuobao.model.HomePageResult.FloorItem;

import java.util.ArrayList;

public class HomeGridFloor extends LinearLayout{

	private HomeActivity activity;
	private NestedGridView gridView;
	
	/**
	 * Read by the adapter and the click listener; setGridView appends to it rather than replacing
	 * it, so a second call shows both floors' items.
	 */
	private ArrayList<FloorItem> items = new ArrayList<FloorItem>();
	private GridAdapter adapter;
	
	private int columnCount;
	
	
	public HomeGridFloor(Context context) {
		super(context);
		activity = (HomeActivity) context;
		gridView = new NestedGridView(activity);
		LinearLayout.LayoutParams gridLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Leaves a 10dp gap above the grid, which gets full width and wrap-content height.
		gridLP.topMargin = AppUtils.dpToPx(activity, 10);
		gridView.setLayoutParams(gridLP);
		this.addView(gridView);
	}

	public void setGridView(FloorInfo floorInfo) {
		// getView also reads this count to pick the cell layout, so it is set before the adapter
		// is attached.
		this.columnCount = floorInfo.squareworkshop;
		gridView.setNumColumns(this.columnCount);
		// Two- and four-column grids get 3dp gaps; any other count, for example 3, gets 1dp.
		if(this.columnCount == 2 || this.columnCount == 4){
			gridView.setHorizontalSpacing(AppUtils.dpToPx(activity, 3));
			gridView.setVerticalSpacing(AppUtils.dpToPx(activity, 3));
		}else{
			gridView.setHorizontalSpacing(AppUtils.dpToPx(activity, 1));
			gridView.setVerticalSpacing(AppUtils.dpToPx(activity, 1));
		}
		this.items.addAll(floorInfo.floor_items);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes items directly because the adapter's getItem reads the same
				// list.
				activity.onItemClick(items.get(position));
			}
		});
	}
	
	class GridAdapter extends BaseAdapter{
		
		LayoutInflater inflater;
		
		public GridAdapter(){
			inflater = LayoutInflater.from(activity);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if(convertView == null){
				
				// Item layouts exist for 3 and 4 columns; any other count takes the 2-column one.
				// The layout is picked when a view is first inflated and is reused through the
				// holder.
				if(columnCount == 3){
					convertView = inflater.inflate(R.layout.item_grid_h, null);
				}else if(columnCount == 4){
					convertView = inflater.inflate(R.layout.item_grid_v, null);
				}else{
					convertView = inflater.inflate(R.layout.item_grid_h_2, null);
				}
				holder = new ViewHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
				holder.typeImage = (ImageView) convertView.findViewById(R.id.img_type);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Title and image are rebound on every call, since a recycled view still shows its
			// previous item.
			FloorItem item = (FloorItem)getItem(position);
			holder.titleText.setText(item.title);
			AppUtils.loadBitmapWebp(activity, holder.typeImage, item.image);
			return convertView;
		}
		
		class ViewHolder{
			ImageView typeImage;
			TextView titleText;
		}
		
	}
	
	

}
