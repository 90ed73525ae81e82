/*
 * Lists products for one of three screens picked by mode: 0 a ProductsActivity, 1 a
 * SearchActivity, any other value a NoticeActivity. Each row shows an image, a name, a
 * struck-through original price for types 1 and 3, a red price, an out-of-stock state, a
 * minimum-buy hint and a cart count. getView writes product.isOOS, which the click handlers later
 * read, and may lower a cart count that exceeds stock. The add, minus and row clicks all go back
 * to the owning activity, either to change the cart or to open a dialog.
 */
package com.beltara.jinhuobao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.beltara.jinhuobao.activity.NoticeActivity;
import com.beltara.jinhuobao.activity.ProductsActivity;
import com.beltara.jinhuobao.activity.SearchActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.Product;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {
    /**
     * The constructor casts the context according to mode, so it must be the matching activity or
     * a ClassCastException follows; only that mode's activity field is set and the other two stay
     * null.
     */
    private int mode = 0;
    private ProductsActivity productsActivity;
    private LayoutInflater inflater;
    /**
     * The caller's list is held by reference, not copied.
     */
    private ArrayList<Product> products;
    private SearchActivity searchActivity;
    private NoticeActivity noticeActivity;

    public ProductListAdapter(Context context, ArrayList<Product> products, int mode) {
        this.mode = mode;
        if (this.mode == 0) {
            productsActivity = (ProductsActivity) context;
        } else if (this.mode == 1) {
            searchActivity = (SearchActivity) context;
        } else {
            noticeActivity = (NoticeActivity) context;
        }
        inflater = LayoutInflater.from(context);
        this.products = products;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products == null ? null : products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductItemHolder holder;
        if (null == convertView) {
            holder = new ProductItemHolder();
            convertView = inflater.inflate(R.layout.item_product, null);
            holder.picture = (ImageView) convertView.findViewById(R.id.img_prod_pic);
            holder.eventText = (TextView) convertView.findViewById(R.id.txt_event);
            holder.oosText = (TextView) convertView.findViewById(R.id.txt_oos);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_prod_name);
            holder.oldPriceText = (TextView) convertView.findViewById(R.id.txt_prod_old_price);
            holder.priceText = (TextView) convertView.findViewById(R.id.txt_prod_price);
            holder.countText = (TextView) convertView.findViewById(R.id.txt_prod_count);
            holder.minBuyText = (TextView) convertView.findViewById(R.id.txt_prod_min_buy);
            holder.addImage = (ImageView) convertView.findViewById(R.id.img_prod_add);
            holder.minusImage = (ImageView) convertView.findViewById(R.id.img_prod_minus);
            holder.proprietaryText = (TextView) convertView.findViewById(R.id.txt_proprietary);
            convertView.setTag(holder);
        } else {
            // Any recycled view is taken to come from this adapter with its holder tag.
            holder = (ProductItemHolder) convertView.getTag();
        }

        final Product product = (Product) getItem(position);
        // A null entry yields no view for its row.
        if (null == product)
            return null;

        if (mode == 0)
            AppUtils.loadBitmapWebp(productsActivity, holder.picture, product.cover);
        else if (mode == 1)
            AppUtils.loadBitmapWebp(searchActivity, holder.picture, product.cover);
        else if (mode == 2)
            AppUtils.loadBitmapWebp(noticeActivity, holder.picture, product.cover);
        holder.nameText.setText(product.name);

        // Types 1 and 3 show the original price struck through beside the current one.
        if (product.type == 1 || product.type == 3) {
            holder.oldPriceText.setVisibility(View.VISIBLE);
            holder.oldPriceText.setText("￥" + product.original_price + "/" + product.unit);
            holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.oldPriceText.setVisibility(View.GONE);
        }
        // The proprietary label is always hidden in this adapter.
        holder.proprietaryText.setVisibility(View.GONE);

        String priceString = "￥" + product.price + "/" + product.unit;
        SpannableStringBuilder style = new SpannableStringBuilder(priceString);
        // For "￥9.9/bag" the red span covers "￥9.9", everything before the first '/'.
        style.setSpan(new ForegroundColorSpan(Color.rgb(230, 46, 70)), 0, priceString.indexOf('/'),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.priceText.setText(style);

        // a product without a stock value counts as 9999 in stock
        int stock = 9999;
        // A stock string that is not a plain integer makes Integer.parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(product.stock))
            stock = Integer.parseInt(product.stock);

        // A product is out of stock when stock is zero or below the minimum buy count, for example
        // stock 4 with a minimum of 6.
        if (stock < product.min_buy_count || stock == 0)
            product.isOOS = true;
        else
            product.isOOS = false;

        final int stockCount = stock;
        if (product.cart_num > 0) {
            // A cart count above stock is lowered to the stock only when stock exceeds the
            // minimum. With cart 10, stock 8 and minimum 6 it becomes 8; with stock 5 and minimum
            // 6 the cart is left alone.
            if (product.cart_num > stockCount && stockCount > product.min_buy_count) {
                // Modes 0 and 1 call the activity's updateCart, mode 2 calls NoticeActivity's
                // updateCartNum, always without animation.
                if (mode == 0)
                    productsActivity.updateCart(product, stockCount, false);
                else if (mode == 1)
                    searchActivity.updateCart(product, stockCount, false);
                else if (mode == 2)
                    noticeActivity.updateCartNum(product, stockCount, false);
            }
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(String.valueOf(product.cart_num));
            holder.minusImage.setVisibility(View.VISIBLE);
            holder.minBuyText.setVisibility(View.GONE);
        } else {
            holder.countText.setVisibility(View.GONE);
            // The hidden count holds "0", which the add handler reads as an empty cart.
            holder.countText.setText("0");
            holder.minusImage.setVisibility(View.GONE);
            if (product.min_buy_count > 1) {
                holder.minBuyText.setVisibility(View.VISIBLE);
                // With a minimum of 6 and unit "box" this reads "6box" followed by the
                // minimum-order text.
                holder.minBuyText.setText(product.min_buy_count + product.unit + "起送");
            } else
                holder.minBuyText.setVisibility(View.GONE);
        }

        // The out-of-stock state overrides the count, minus and minimum views set above, hiding
        // them even for a product already in the cart.
        if (product.isOOS) {
            holder.oosText.setVisibility(View.VISIBLE);
            holder.eventText.setVisibility(View.GONE);
            holder.minBuyText.setVisibility(View.GONE);
            holder.countText.setVisibility(View.GONE);
            holder.minusImage.setVisibility(View.GONE);
        } else {
            holder.oosText.setVisibility(View.GONE);
            if (TextUtils.isEmpty(product.corner_mark)) {
                holder.eventText.setVisibility(View.GONE);
            } else {
                holder.eventText.setVisibility(View.VISIBLE);
                holder.eventText.setText(product.corner_mark);
            }
        }

        // Listeners are set again on every bind because the holder's views are reused for other
        // products.
        holder.minusImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The shown count equals cart_num as bound above, since the minus button is only
                // visible when that is positive.
                int currCount = Integer.parseInt(holder.countText.getText().toString());

                // With a minimum of 6 the count goes 7 -> 6, then 6 -> 0; a count below the
                // minimum is passed on unchanged.
                if (currCount > product.min_buy_count) {
                    currCount--;
                } else if (currCount == product.min_buy_count) {
                    currCount = 0;
                }

                if (mode == 0)
                    productsActivity.updateCart(product, currCount, false);
                else if (mode == 1)
                    searchActivity.updateCart(product, currCount, false);
                else if (mode == 2)
                    noticeActivity.updateCartNum(product, currCount, false);
            }
        });

        holder.addImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the product is out of stock, the add button only shows a toast.
                if (product.isOOS) {
                    Toast.makeText(mode == 0 ? productsActivity : mode == 1 ? searchActivity : noticeActivity, "补货中",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                int currCount = TextUtils.isEmpty(holder.countText.getText().toString()) ? 0 : Integer.parseInt(holder.countText
                        .getText().toString());
                boolean animated = currCount == 0;
                // The first add jumps to the minimum buy count, and each later add raises it by
                // one.
                if (currCount == 0 && product.min_buy_count > 1)
                    currCount = product.min_buy_count;
                else
                    currCount++;

                // The check uses the stock captured when the row was bound; above it, a toast
                // shows the remaining stock and the cart is not changed.
                if (currCount > stockCount) {
                    Toast.makeText(mode == 0 ? productsActivity : mode == 1 ? searchActivity : noticeActivity, "库存仅剩："
                            + stockCount, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The daily limit max_sale_amount_day applies only to a logged-in user and only
                // when it is positive.
                if (JHBApplication.getInstance().isLogin && product.max_sale_amount_day > 0) {
                    if (currCount > product.max_sale_amount_day) {
                        Toast.makeText(mode == 0 ? productsActivity : mode == 1 ? searchActivity : noticeActivity,
                                "限购数量:" + product.max_sale_amount_day, Toast.LENGTH_SHORT).show();
                        return;
                    }

                }

                if (mode == 0)
                    productsActivity.updateCart(product, currCount, animated);
                else if (mode == 1)
                    searchActivity.updateCart(product, currCount, animated);
                else if (mode == 2)
                    noticeActivity.updateCartNum(product, currCount, animated);
            }
        });

        // Tapping the row opens a quantity dialog in mode 0 and a cart dialog in modes 1 and 2;
        // higher modes only get the out-of-stock toast.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (product.isOOS) {
                    Toast.makeText(mode == 0 ? productsActivity : mode == 1 ? searchActivity : noticeActivity, "补货中",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                if (mode == 0)
                    productsActivity.showQuantityDialog(product);
                else if (mode == 1)
                    searchActivity.showCartDialog(product);
                else if (mode == 2)
                    noticeActivity.showCartDialog(product);
            }
        });

        return convertView;
    }
}
