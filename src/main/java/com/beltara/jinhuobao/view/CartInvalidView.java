/*
 * Shows the cart's invalid entries in a nested list inside an inflated floor layout, and sends
 * delete requests back to the hosting CartActivity. setCartsInfo copies the entries into the
 * view's own list and binds a fresh InvalidCartAdapter. The adapter's getView fills each recycled
 * row through a CartInvalidViewHolder. A row's delete icon calls deleteCarts with that entry's id,
 * and the remove-all text calls deleteInvalidCarts, so the activity owns every change to the data.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.CartActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.CartsResult.Carts;

import java.util.ArrayList;

public class CartInvalidView extends LinearLayout implements View.OnClickListener{
	public NestedListView invalidList;
	public TextView removeInvalidText;
	private CartActivity activity;
	private ArrayList<Carts> carts = new ArrayList<Carts>();

	private int viewHeight = 0;
	private InvalidCartAdapter adapter;

	public CartInvalidView(Context context) {
		super(context);
		// The cast means this view can only be built with a CartActivity as its context; any other
		// context throws ClassCastException here.
		activity = (CartActivity) context;
		LayoutInflater cartInvalidInflater = LayoutInflater.from(context);
		View cartInvalidFloor = cartInvalidInflater.inflate(
				R.layout.floor_cart_invalid, null);
		addView(cartInvalidFloor);

		// Lookups run on the inflated floor, which is this view's only child.
		invalidList = (NestedListView) cartInvalidFloor
				.findViewById(R.id.nested_lst);

		removeInvalidText = (TextView) cartInvalidFloor
				.findViewById(R.id.txt_remove_invalid);
		removeInvalidText.setOnClickListener(this);

	}

	//refresh the carts list
	public void setCartsInfo(ArrayList<Carts> products) {
		// Replaces the shown list, so a second call shows only the new entries. A new adapter is
		// set each time.
		carts.clear();
		carts.addAll(products);
		adapter = new InvalidCartAdapter(activity, carts);
		invalidList.setAdapter(adapter);
	}

	/**
	 * Reads the list it is given. setCartsInfo passes the view's own carts list, so the adapter
	 * and the view share one list.
	 */
	class InvalidCartAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<Carts> carts;

		InvalidCartAdapter(Context context, ArrayList<Carts> carts) {
			inflater = LayoutInflater.from(context);
			this.carts = carts;
		}

		@Override
		public int getCount() {
			return carts == null ? 0 : carts.size();
		}

		@Override
		public Object getItem(int position) {
			return carts == null ? 0 : carts
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CartInvalidViewHolder holder;
			// A new row is inflated only when the list has none to recycle; the holder stored in
			// its tag saves the findViewById calls on later binds.
			if (convertView == null) {
				holder = new CartInvalidViewHolder();
				convertView = inflater.inflate(R.layout.item_catrs_invalid, null);
				holder.picImage = (ImageView) convertView.findViewById(R.id.img_cart_pic);
				holder.reasonText = (TextView) convertView.findViewById(R.id.txt_invalid_reason);
				holder.nameText = (TextView) convertView.findViewById(R.id.txt_cart_name);
				holder.specText = (TextView) convertView.findViewById(R.id.txt_cart_specification);
				holder.priceText = (TextView) convertView.findViewById(R.id.txt_cart_price);
				holder.deleteImage = (ImageView) convertView.findViewById(R.id.img_invalid_delete);
				holder.bottomLine = convertView.findViewById(R.id.line_bottom);  //the line below
				holder.giftText = (TextView) convertView.findViewById(R.id.txt_gift);
				holder.checkImage = (ImageView) convertView.findViewById(R.id.chk_prod);
				convertView.setTag(holder);
			} else {
				holder = (CartInvalidViewHolder) convertView.getTag();
			}

			final Carts cart = (Carts) getItem(position);

			if (cart == null) {
				convertView = null;
			} else {
				AppUtils.loadBitmapWebp(activity, holder.picImage, cart.product_img);//refresh the product image
				holder.nameText.setText(cart.product_name);//refresh the product name
				holder.specText.setText("");//clear the specification

				String price = "";
				price = "￥" + cart.product_price + "/" + cart.product_unit;
				//更新价格
				holder.priceText.setText(price);

				// INVISIBLE keeps the check box's space so a normal row stays aligned, while a
				// gift row removes it with GONE and shows the gift label instead.
				if (cart.isGift) {  //gift
					holder.checkImage.setVisibility(View.GONE);
					holder.giftText.setVisibility(View.VISIBLE);
				} else {  //not gift
					holder.checkImage.setVisibility(View.INVISIBLE);
					holder.giftText.setVisibility(View.GONE);
				}

				// Off-shelf wins over the other reasons; an entry that is neither off-shelf nor
				// out of stock gets the general invalid text.
				if (cart.off_the_shelf) {
					holder.reasonText.setText("商品已下架");
				} else if (!cart.isOOS) { //not out of stock
					holder.reasonText.setText("商品已失效");
				} else {
					holder.reasonText.setText("该商品缺货");
				}

				// A new listener is set on each bind so that a recycled row deletes the entry it
				// now shows, not the one it was first built for.
				holder.deleteImage.setOnClickListener(new OnClickListener() {
					//delete one invalid item
					@Override
					public void onClick(View v) {
						activity.deleteCarts(cart.id);
					}
				});

				// Hides the divider under the last row only: with 4 entries, position 3 hides it
				// and positions 0 to 2 show it.
				holder.bottomLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

			}
			return convertView;
		}
	}

	class CartInvalidViewHolder {
		ImageView checkImage, picImage, deleteImage;  //check box//square pic
		TextView reasonText, nameText, specText, priceText, giftText;//failure reason + product name + specification + price + gift tips
		View bottomLine;//the line below
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_remove_invalid:
			activity.deleteInvalidCarts();
			break;
		}
	}

	/**
	 * Caches the first non-zero measured height. Called before layout it returns 0 and measures
	 * again on the next call; later size changes are not picked up.
	 */
	public int getViewHeight() {
		if (viewHeight == 0) {
			viewHeight = getMeasuredHeight();
		}
		return viewHeight;
	}

}
