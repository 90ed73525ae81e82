/*
 * Feeds a home-page list or grid of HomeProduct cells. Each cell shows a name, an image, a price
 * with its amount in red, a cart count and an optional corner marker. The type picks the cell
 * layout, and type 4 also appends one extra row with its own layout after the items. The add and
 * minus buttons read the count shown in the cell and work out a new quantity from the minimum buy
 * count, plus the purchase limit for add. They pass that quantity and this adapter's type to the
 * owning HomeActivity's updateCart.
 */
package com.beltara.jinhuobao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltara.jinhuobao.JHBApplication;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.HomeActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.HomePageResult.HomeProduct;
import com.beltara.jinhuobao.model.Product;

import java.io.IOException;
import java.util.ArrayList;

public class HomeProductAdapter extends BaseAdapter {
	/**
	 * The constructor casts its context to HomeActivity, so only that activity can create this
	 * adapter; any other context throws ClassCastException.
	 */
	private HomeActivity activity;
	private LayoutInflater inflater;
	/**
	 * The constructor copies the given list's elements, so later changes to the caller's list are
	 * not seen; setItems instead keeps the caller's list itself.
	 */
	private ArrayList<HomeProduct> items = new ArrayList<HomeProduct>();
	/**
	 * Picks the cell layout and whether the extra row exists, and is also passed on to every
	 * updateCart call.
	 */
	private int type;
	
	public HomeProductAdapter(Context context, ArrayList<HomeProduct> data, int type){
		activity = (HomeActivity) context;
		inflater = LayoutInflater.from(activity);
		items.addAll(data);
		this.type = type;
	}
	
	@Override
	public int getCount() {
		// the hot list (type 4) ends with an extra "more" item
		return type == 4? (items.size() + 1):items.size();
	}

	@Override
	public Object getItem(int position) {
		// Position items.size() is the extra trailing row of the type 4 list, which has no item
		// behind it.
		return position == items.size()? null:items.get(position);
	}

	/**
	 * A null list is ignored and the current items stay.
	 */
	public void setItems(ArrayList<HomeProduct> list){
		if(list != null)
			items = list;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The trailing extra row is inflated anew on each call and gets no holder tag.
		if(position == items.size()){
			convertView = inflater.inflate(R.layout.item_hot_more, null);
		}else{
			ProductGridHolder holder;
			if(null == convertView){
				convertView = inflater.inflate(type==4? R.layout.item_hot_v:R.layout.item_guess_v, null);
				holder = new ProductGridHolder();
				holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
				holder.typeImage = (ImageView) convertView.findViewById(R.id.img_type);
				holder.priceText = (TextView) convertView.findViewById(R.id.txt_prod_price);
				holder.countText = (TextView) convertView.findViewById(R.id.txt_prod_count);
				holder.addImage = (ImageView) convertView.findViewById(R.id.img_prod_add);
				holder.minusImage = (ImageView) convertView.findViewById(R.id.img_prod_minus);
				holder.markerText = (TextView) convertView.findViewById(R.id.txt_marker);
				convertView.setTag(holder);
			}else{
				holder = (ProductGridHolder) convertView.getTag();
				// A recycled view that carries no holder, such as the trailing extra row, is
				// replaced by a freshly inflated product cell.
				if(holder == null){
					convertView = inflater.inflate(type==4? R.layout.item_hot_v:R.layout.item_guess_v, null);
					holder = new ProductGridHolder();
					holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
					holder.typeImage = (ImageView) convertView.findViewById(R.id.img_type);
					holder.priceText = (TextView) convertView.findViewById(R.id.txt_prod_price);
					holder.countText = (TextView) convertView.findViewById(R.id.txt_prod_count);
					holder.addImage = (ImageView) convertView.findViewById(R.id.img_prod_add);
					holder.minusImage = (ImageView) convertView.findViewById(R.id.img_prod_minus);
					holder.markerText = (TextView) convertView.findViewById(R.id.txt_marker);
					convertView.setTag(holder);
				}
			}
			
			// The item is non-null here because position is below items.size().
			final HomeProduct item = (HomeProduct) getItem(position);
			holder.titleText.setText(item.name);
			AppUtils.loadBitmapWebp(activity, holder.typeImage, item.product_image);
			
			String prefix = "￥";
			String priceString = prefix + item.product_price + "/" + item.unit;
			SpannableStringBuilder style = new SpannableStringBuilder(priceString);
			// For "￥12.5/box" the red span runs from index 0 up to the first '/', colouring
			// "￥12.5" and leaving "/box" plain.
			style.setSpan(new ForegroundColorSpan(Color.rgb(230, 46, 70)), 0, priceString.indexOf('/'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.priceText.setText(style);
			
			// The minus button and count appear only when the item is already in the cart; the add
			// handler then reads an empty count text as zero.
			holder.minusImage.setVisibility(item.cart_num > 0? View.VISIBLE:View.GONE);
			holder.countText.setVisibility(item.cart_num > 0? View.VISIBLE:View.GONE);
			holder.countText.setText(item.cart_num > 0? String.valueOf(item.cart_num):"");
			
			if(!TextUtils.isEmpty(item.corner_mark)){
				holder.markerText.setVisibility(View.VISIBLE);
				holder.markerText.setText(item.corner_mark);
			}else{
				holder.markerText.setVisibility(View.GONE);
			}
			
			// Final copy so the click listeners can read this cell's count text when clicked.
			final ProductGridHolder clickHolder = holder;
			holder.addImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The count comes from the text on screen, not from item.cart_num.
					int currCount = TextUtils.isEmpty(clickHolder.countText.getText().toString())? 0:Integer.parseInt(clickHolder.countText.getText().toString());
					// The add is animated only when the item first enters the cart.
					boolean animated = currCount == 0;
					// The first add jumps straight to the minimum buy count; with a minimum of 6
					// the count goes 0 -> 6, and later adds go 6 -> 7.
					if(currCount == 0 && item.min_buy_count > 1)
						currCount = item.min_buy_count;
					else
						currCount++;
					
					try {
						// The purchase limit is parsed from the JSON in list_attrs_json; if
						// parsing throws IOException the limit check is skipped and the cart is
						// still updated.
						Product p = AppUtils.jsonToObj(item.list_attrs_json, Product.class);
						// The limit applies only to a logged-in user with a positive
						// max_sale_amount; above it a toast shows the limit and the cart is left
						// unchanged.
						if (JHBApplication.getInstance().isLogin && p.max_sale_amount > 0) {
							if (currCount > p.max_sale_amount) {
								Toast.makeText(activity, "限购数量:" + p.max_sale_amount, Toast.LENGTH_SHORT).show();
								return;
							}

						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					activity.updateCart(item, currCount, animated, type);
				}
			});
			
			holder.minusImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The count text is a number here because the minus button is only visible
					// when cart_num is positive.
					int currCount = Integer.parseInt(clickHolder.countText.getText().toString());
					
					// Stepping down at the minimum removes the item: with a minimum of 6 the count
					// goes 7 -> 6, then 6 -> 0. A count below the minimum is passed on unchanged.
					if(currCount > item.min_buy_count)
						currCount--;
					else if(currCount == item.min_buy_count)
						currCount = 0;
					
					activity.updateCart(item, currCount, false, type);
				}
			});
		}
		
		return convertView;
	}
}
