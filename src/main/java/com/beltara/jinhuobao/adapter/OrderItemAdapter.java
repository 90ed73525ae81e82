/*
 * Lists the products of an order, one row each with name, cover image, unit price, quantity and,
 * for bundles, a nested line per sub-product. Rows keep their views in a tagged ItemHolder so each
 * inflated row is looked up only once. Products of type 4 and 5 get a label and a zero price in
 * place of their own. The given list is held by reference, not copied.
 */
package com.beltara.jinhuobao.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.Product;
import com.beltara.jinhuobao.model.SubProduct;

import java.util.ArrayList;

public class OrderItemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Product> products;
	
	public OrderItemAdapter(Context context, ArrayList<Product> products){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.products = products;
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty adapter.
		return products == null? 0:products.size();
	}

	@Override
	public Object getItem(int position) {
		return products == null? null:products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if(null == convertView){
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.item_od_prod, null);
			holder.title = (TextView) convertView.findViewById(R.id.txt_name);
			holder.subtitle = (TextView) convertView.findViewById(R.id.txt_count);
			holder.price = (TextView) convertView.findViewById(R.id.txt_price);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.container = (LinearLayout) convertView.findViewById(R.id.ly_package);
			holder.action = (TextView) convertView.findViewById(R.id.txt_gift);
			convertView.setTag(holder);
		}else{
			holder = (ItemHolder) convertView.getTag();
		}
		
		Product item = (Product) getItem(position);
		// A null entry in the list yields no view for that row.
		if(item == null)
			return null;
		
		holder.title.setText(item.name);
		AppUtils.loadBitmapWebp(context, holder.icon, item.cover);
		// product_type 4 is a gift, 5 a prize; both are free
		if(item.product_type == 4){
			holder.action.setVisibility(View.VISIBLE);
			holder.action.setText("赠品");
			// The price reads "￥0/unit" whatever item.price holds.
			holder.price.setText("￥0/" + item.unit);
		}else if(item.product_type == 5) {
			holder.action.setVisibility(View.VISIBLE);
			holder.action.setText("奖品");
			holder.price.setText("￥0/" + item.unit);
		}else{
			// The label is hidden again here because the row may be a recycled gift or prize row.
			holder.action.setVisibility(View.GONE);
			holder.price.setText("￥" + item.price + "/" + item.unit);
		}
		holder.subtitle.setText("x" + item.quantity);
	
		// removeAllViews clears lines left in a recycled row; without it, the lines of earlier
		// bundles would pile up.
		if(item.sub_products != null && item.sub_products.size() > 0){
			holder.container.setVisibility(View.VISIBLE);
			holder.container.removeAllViews();
			
			for(SubProduct sub : item.sub_products){
				// Reuses the cart package line layout, but its price field shows the sub-product
				// count, such as "x2", right-aligned in mainRed, and its count field is hidden.
				LinearLayout sublayout = (LinearLayout) inflater.inflate(R.layout.item_cart_package, null);
				((TextView)sublayout.findViewById(R.id.txt_cart_package_name)).setText(sub.name);
				TextView priceText = (TextView)sublayout.findViewById(R.id.txt_cart_package_price); 
				priceText.setText("x" + sub.number);
				priceText.setGravity(Gravity.RIGHT);
				priceText.setTextColor(context.getResources().getColor(R.color.mainRed));
				sublayout.findViewById(R.id.txt_cart_package_count).setVisibility(View.GONE);
				holder.container.addView(sublayout);
			}
		}else{
			// Hidden when there are no sub-products, so a recycled bundle row does not keep its
			// old lines.
			holder.container.setVisibility(View.GONE);
		}
	
		return convertView;
	}
}
