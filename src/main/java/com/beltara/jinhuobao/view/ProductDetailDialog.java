/*
 * Shows one product in a full-width dialog anchored to the bottom of the screen and lets the user
 * choose an order quantity. One of showProduct, showHomeProduct or showActivityProduct fills the
 * views and stores either product or activityProduct. The plus, minus and add-to-cart handlers
 * then check the quantity against that item's minimum order, its purchase limit (only while logged
 * in and when positive) and its stock. A quantity that passes stays in buyCount, and the caller
 * learns of it through Refreshable.refresh, together with productId. The show methods write to
 * views found in onCreate, so they must run after the dialog has been shown.
 */
package com.beltara.jinhuobao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltara.jinhuobao.JHBApplication;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.data.RoundedCornerTransform;
import com.beltara.jinhuobao.model.ActivitiesResult;
import com.beltara.jinhuobao.model.HomePageResult;
import com.beltara.jinhuobao.model.Product;

import java.io.IOException;

public class ProductDetailDialog extends Dialog implements View.OnClickListener {

    /**
     * Id of the item last passed to a show method, read by the caller once refresh fires.
     */
    public String productId = "";
    /**
     * Quantity parsed on add to cart; it is assigned before the checks run.
     */
    public int buyCount;
    private Context context;
    /**
     * The quantity rules use product whenever it is set, and activityProduct otherwise.
     */
    private Product product;
    private ActivitiesResult.Product activityProduct;
    private EditText countEdit;
    private TextView nameText, specText, priceText, adviceText, detailText, addToCartText, maxBuyText;
    private ImageView closeView, addView, minusView, picView;
    private Refreshable callback;
    private View detailLayout;

    public ProductDetailDialog(Context context, Refreshable callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_prod_detail);
        nameText = (TextView) findViewById(R.id.txt_prod_name);
        specText = (TextView) findViewById(R.id.txt_prod_specifications);
        priceText = (TextView) findViewById(R.id.txt_prod_price);
        adviceText = (TextView) findViewById(R.id.txt_prod_advice);
        detailText = (TextView) findViewById(R.id.txt_prod_detail);
        maxBuyText = (TextView) findViewById(R.id.txt_max_buy);
        addToCartText = (TextView) findViewById(R.id.txt_add_to_cart);
        addToCartText.setOnClickListener(this);
        countEdit = (EditText) findViewById(R.id.edt_prod_count);
        picView = (ImageView) findViewById(R.id.img_prod_pic);
        addView = (ImageView) findViewById(R.id.img_add);
        addView.setOnClickListener(this);
        minusView = (ImageView) findViewById(R.id.img_minus);
        minusView.setOnClickListener(this);
        closeView = (ImageView) findViewById(R.id.img_prod_close);
        closeView.setOnClickListener(this);
        detailLayout = findViewById(R.id.ly_prod_detail);

        // Anchored to the bottom edge at full width once the layout is set.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_prod_close:
                dismiss();
                break;
            case R.id.img_minus:
                // Empty text counts as 0. Example: with minimum 5 and text "5", the new value is
                // 4, so a toast names the minimum and the text stays at 5.
                int count = Integer.parseInt(TextUtils.isEmpty(countEdit.getText().toString()) ? "0" : countEdit.getText().toString()) - 1;
                if (product != null) {
                    if (count < product.min_buy_count) {
                        showToast("起订数量：" + product.min_buy_count);
                        break;
                    }
                } else if (count < activityProduct.min_buy_count) {
                    showToast("起订数量：" + activityProduct.min_buy_count);
                    break;
                }
                countEdit.setText(""+count);
                placeCursorAtEnd();
                break;
            case R.id.img_add:
                // The limit is checked before the stock, so when both are exceeded only the limit
                // is named. Example: logged in with limit 10, text "10" gives 11 and is refused;
                // with no limit and stock "8", text "8" gives 9 and is refused.
                count = Integer.parseInt(TextUtils.isEmpty(countEdit.getText().toString()) ? "0" : countEdit.getText().toString()) + 1;
                if (product != null) {
                    if (JHBApplication.getInstance().isLogin && product.max_sale_amount > 0 && count > product.max_sale_amount) {
                        showToast("限购数量：" + product.max_sale_amount);
                        break;
                    } else if (!TextUtils.isEmpty(product.stock) && count > Integer.parseInt(product.stock)) {
                        showToast("库存仅剩：" + Integer.parseInt(product.stock));
                        break;
                    }
                } else {
                    if (JHBApplication.getInstance().isLogin && activityProduct.max_sale_amount_day > 0 && count > activityProduct.max_sale_amount_day) {
                        showToast("限购数量：" + activityProduct.max_sale_amount_day);
                        break;
                    } else if (!TextUtils.isEmpty(activityProduct.stock) && (count > Integer.parseInt(activityProduct.stock))) {
                        showToast("库存仅剩：" + Integer.parseInt(activityProduct.stock));
                        break;
                    }
                }
                countEdit.setText(""+count);
                placeCursorAtEnd();
                break;
            case R.id.txt_add_to_cart:
                // Empty text gives 0, which is refused before the other checks run.
                buyCount = Integer.parseInt(TextUtils.isEmpty(countEdit.getText().toString()) ? "0" : countEdit.getText().toString());
                if (buyCount == 0) {
                    showToast("请填写订购数量");
                    break;
                }
                // Same order as the stepper: minimum, then purchase limit while logged in, then
                // stock; the first failed check shows its toast and stops.
                if (product != null) {
                    if ((buyCount < product.min_buy_count)) {
                        showToast("起订数量：" + product.min_buy_count);
                        break;
                    } else if (JHBApplication.getInstance().isLogin && (product.max_sale_amount > 0 && buyCount > product.max_sale_amount)) {
                        showToast("限购数量：" + product.max_sale_amount);
                        break;
                    } else if (!TextUtils.isEmpty(product.stock) && (buyCount > Integer.parseInt(product.stock))) {
                        showToast("库存仅剩：" + Integer.parseInt(product.stock));
                        break;
                    }
                } else {
                    if ((buyCount < activityProduct.min_buy_count)) {
                        showToast("起订数量：" + activityProduct.min_buy_count);
                        break;
                    } else if (JHBApplication.getInstance().isLogin && (activityProduct.max_sale_amount_day > 0 && buyCount > activityProduct.max_sale_amount_day)) {
                        showToast("限购数量：" + activityProduct.max_sale_amount_day);
                        break;
                    } else if (!TextUtils.isEmpty(activityProduct.stock) && (buyCount > Integer.parseInt(activityProduct.stock))) {
                        showToast("库存仅剩：" + Integer.parseInt(activityProduct.stock));
                        break;
                    }
                }
                // Only a quantity that passed every check reaches the callback; the dialog stays
                // open here.
                callback.refresh();
                break;
        }
    }

    private void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private void placeCursorAtEnd() {
        // Puts the cursor after the last digit, so further typing continues after the number.
        countEdit.setSelection(countEdit.getText().toString().length());
    }

    public void showProduct(Product product, int cartCount) {
        this.product = product;
        this.productId = product.id;
        // The cover URL gets a query asking for a WebP rendition; Glide caches it on disk, rounds
        // its corners and shows it without a fade.
        Glide.with(context).load(product.cover + "?imageView2/0/format/webp").asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new RoundedCornerTransform(context)).dontAnimate().into(picView);
        nameText.setText(product.name);
        specText.setText("");
        String priceStr = "￥"+product.price+"/"+product.unit;
        SpannableStringBuilder priceSpan = new SpannableStringBuilder(priceStr);
        // Only the part before the slash is coloured red; for "￥12.5/box" the span covers the
        // first five characters.
        priceSpan.setSpan(new ForegroundColorSpan(Color.rgb(230, 46, 70)), 0, priceStr.indexOf('/'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(priceSpan);
        // Type 1 items list their sub-products one per line as name*number followed by unit, e.g.
        // name "Cola", number 2 and unit "can" give "Cola*2can".
        if (product.type == 1) {
            detailLayout.setVisibility(View.VISIBLE);
            String detailStr = "";
            for (int i = 0; i < product.sub_products.size(); i++) {
                String spec = product.sub_products.get(i).name + "*" + product.sub_products.get(i).number + product.sub_products.get(i).unit;
                detailStr = i == 0 ? spec : detailStr + "\n" + spec;
            }
            detailText.setText(detailStr);
        }
        // The limit label is filled only for a logged-in user with a positive limit, matching the
        // checks in onClick.
        if (JHBApplication.getInstance().isLogin && product.max_sale_amount > 0) {
            maxBuyText.setText("限购:"+product.max_sale_amount);
        }
        // Starting quantity is the cart count if positive, else the minimum order if above 1, else
        // 1; e.g. cartCount 0 and minimum 6 give 6, and minimum 0 gives 1.
        countEdit.setText("" + (cartCount > 0 ? cartCount : (product.min_buy_count > 1 ? product.min_buy_count : 1)));
        placeCursorAtEnd();
    }

    public void showHomeProduct(HomePageResult.HomeProduct product, int cartCount) {
        try {
            // Full product data is parsed from the home item's JSON; if parsing fails, the method
            // returns before touching any view or productId.
            this.product = AppUtils.jsonToObj(product.list_attrs_json, Product.class);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        this.productId = product.id;
        // Cover, sub-products and limit come from the parsed Product, while name, price, unit and
        // minimum come from the home item.
        Glide.with(context).load(this.product.cover + "?imageView2/0/format/webp").asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new RoundedCornerTransform(context)).dontAnimate().into(picView);
        nameText.setText(product.name);
        specText.setText("");
        String priceStr = "￥"+product.product_price+"/"+product.unit;
        SpannableStringBuilder priceSpan = new SpannableStringBuilder(priceStr);
        priceSpan.setSpan(new ForegroundColorSpan(Color.rgb(230, 46, 70)), 0, priceStr.indexOf('/'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(priceSpan);
        // Here sub-products are shown whenever the parsed list is non-empty, whatever the product
        // type.
        if (this.product.sub_products != null && this.product.sub_products.size() > 0) {
            detailLayout.setVisibility(View.VISIBLE);
            String detailStr = "";
            for (int i = 0; i < this.product.sub_products.size(); i++) {
                String spec = this.product.sub_products.get(i).name + "*" + this.product.sub_products.get(i).number + this.product.sub_products.get(i).unit;
                detailStr = i == 0 ? spec : detailStr + "\n" + spec;
            }
            detailText.setText(detailStr);
        }
        if (JHBApplication.getInstance().isLogin && this.product.max_sale_amount > 0) {
            maxBuyText.setText("限购:"+this.product.max_sale_amount);
        }
        countEdit.setText("" + (cartCount > 0 ? cartCount : (product.min_buy_count > 1 ? product.min_buy_count : 1)));
        placeCursorAtEnd();
    }

    /**
     * Activity items show no sub-product list; their limit is the per-day value, and the starting
     * quantity comes from cart_num instead of a passed count.
     */
    public void showActivityProduct(ActivitiesResult.Product product) {
        this.activityProduct = product;
        this.productId = product.id;
        Glide.with(context).load(this.activityProduct.cover_url + "?imageView2/0/format/webp").asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new RoundedCornerTransform(context)).dontAnimate().into(picView);
        nameText.setText(product.name);
        specText.setText("");
        String priceStr = "￥"+this.activityProduct.price+"/"+this.activityProduct.unit;
        SpannableStringBuilder priceSpan = new SpannableStringBuilder(priceStr);
        priceSpan.setSpan(new ForegroundColorSpan(Color.rgb(230, 46, 70)), 0, priceStr.indexOf('/'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(priceSpan);
        if (JHBApplication.getInstance().isLogin && this.activityProduct.max_sale_amount_day > 0) {
            maxBuyText.setText("限购:"+this.activityProduct.max_sale_amount_day);
        }
        countEdit.setText("" + (this.activityProduct.cart_num > 0 ? this.activityProduct.cart_num
                : (this.activityProduct.min_buy_count > 1 ? this.activityProduct.min_buy_count : 1)));
        placeCursorAtEnd();
    }
}
