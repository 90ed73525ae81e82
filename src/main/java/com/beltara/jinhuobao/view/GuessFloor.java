/*
 * Shows a floor of product cards in a grid inflated from a layout. setGuessProd takes the products
 * of the floor's first item and attaches an adapter, showProducts swaps in another adapter, and
 * setGuessProdMore appends a further page to the stored list. Taps look up the product in
 * whichever adapter is current and open the activity's product dialog.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.HomeActivity;
import com.beltara.jinhuobao.adapter.HomeProductAdapter;
import com.beltara.jinhuobao.model.HomePageResult.FloorInfo;
import com.beltara.jinhuobao.model.HomePageResult.HomeProduct;

import java.util.ArrayList;

public class GuessFloor extends LinearLayout{

	private HomeActivity activity;
	private NestedGridView gridView;
	
	private ArrayList<HomeProduct> products;
	private HomeProductAdapter adapter;
	
	private String floorId;

	public GuessFloor(Context context) {
		super(context);
		activity = (HomeActivity) context;
		
		View v = LayoutInflater.from(activity).inflate(R.layout.floor_home_guess, null);
		gridView = (NestedGridView)v.findViewById(R.id.grid_guess);
		this.addView(v);
		
	}
	
	public void setGuessProd(FloorInfo floorInfo) {
		
		// Stored before the item check, so getDataId returns the id even for a floor with no
		// items.
		this.floorId = floorInfo.id;
		
		if(floorInfo.floor_items.size() > 0){
			
			// Only the first floor item is used; with no items, products and adapter stay unset,
			// so setGuessProdMore needs a non-empty floor first.
			products = floorInfo.floor_items.get(0).products;
			adapter = new HomeProductAdapter(activity, products, 5);
			gridView.setAdapter(adapter);
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The adapter field is read at tap time, so after showProducts a tap resolves
					// against the new adapter.
					HomeProduct product = (HomeProduct) adapter.getItem(position);
					activity.showProductDialog(product, 5);
				}
			});
		}
	}

	/**
	 * Sets a fresh adapter for newProducts; it becomes the adapter that later pages are added to.
	 */
	public void showProducts(ArrayList<HomeProduct> newProducts) {
		adapter = new HomeProductAdapter(activity, newProducts, 5);
		gridView.setAdapter(adapter);
	}
	
	public void setGuessProdMore(ArrayList<HomeProduct> guessList) {
		products.addAll(guessList);
		adapter.setItems(products);
		adapter.notifyDataSetChanged();
	}

	public String getDataId() {
		return floorId;
	}

}
