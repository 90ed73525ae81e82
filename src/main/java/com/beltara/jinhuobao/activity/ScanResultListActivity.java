/*
 * Lists products in one of two modes chosen from the launching intent. When a ScanProdResult
 * arrives under "data", its matches and then its recommendations are copied into products, and
 * tapping a row opens ProductDetailActivity directly. When no result is passed and "type" is 0,
 * the list is filled from a 1047 request, a title button sends 1049 through a confirmation dialog
 * to empty it, and tapping a row first sends 1048 for that product before the detail screen opens.
 * ResultAdapter and the click listeners all read the same products list, so a row position is an
 * index into it.
 */
package com.beltara.jinhuobao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.Product;
import com.beltara.jinhuobao.model.ScanHistoryListResult;
import com.beltara.jinhuobao.model.ScanProdParams;
import com.beltara.jinhuobao.model.ScanProdResult;
import com.beltara.jinhuobao.view.ConfirmDialog;
import com.beltara.jinhuobao.view.Refreshable;

import java.util.ArrayList;

public class ScanResultListActivity extends BaseActivity {
    private ListView listView;
    private ScanProdResult scanResult;
    private ResultAdapter resultAdapter;
    /**
     * Shared by the adapter and both item click listeners. It is filled once from the scan result,
     * appended to on each successful 1047 answer, and emptied when 1049 succeeds.
     */
    private ArrayList<Product> products = new ArrayList<>();
    /**
     * Holds -1 when the intent has no "type" extra. The value 0 selects the history setup here and
     * the image and time fields in getView.
     */
    private int scanType;
    private ConfirmDialog messageDialog;
    private View emptyView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_scan_list;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_scan_result;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.lst);
        // Decides the mode: a non-null scan result takes the first branch, whatever the value of
        // scanType.
        scanResult = (ScanProdResult) getIntent().getSerializableExtra("data");
        scanType = getIntent().getIntExtra("type", -1);
        emptyView = findViewById(R.id.ly_no_find);
        if (scanResult != null) {
            addScanResults();
            // The empty notice depends only on direct matches, so it stays visible even when
            // recommendations fill the list below it.
            if (scanResult.data.products == null || scanResult.data.products.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            resultAdapter = new ResultAdapter();
            listView.setAdapter(resultAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ScanResultListActivity.this, ProductDetailActivity.class);
                    intent.putExtra("product", products.get(position));
                    startActivity(intent);
                }
            });
        } else if (scanType == 0) {
            emptyView.setVisibility(View.GONE);
            ImageView btnDelete = (ImageView) findViewById(R.id.img_title_right);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setBackgroundResource(R.drawable.delete);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only refresh does work here: it sends the 1049 request, and the list is
                    // cleared only once that answer comes back ok.
                    messageDialog = new ConfirmDialog(ScanResultListActivity.this, new Refreshable() {
                        @Override
                        public void reset() {

                        }

                        @Override
                        public void refresh() {
                            sendRequest(1049, null);
                        }
                    });
                    messageDialog.show();
                    messageDialog.setTips("确认清空历史记录吗？");
                }
            });

            View emptyTipView = findViewById(R.id.ly_empty);
            // In this mode the list's own empty view covers the case where the history is empty,
            // instead of ly_no_find, which was hidden above.
            listView.setEmptyView(emptyTipView);
            sendRequest(1047, null);
        }
    }

    /**
     * Appends matches first and recommendations after them. Only the first recommended product is
     * flagged, so the like label appears once, on the row where the recommendations begin. The
     * flag is written into the object taken from the intent.
     */
    private void addScanResults() {
        if (scanResult.data.products != null) {
            products.addAll(scanResult.data.products);
        }
        if (scanResult.data.recommends != null && scanResult.data.recommends.size() > 0) {
            scanResult.data.recommends.get(0).isRecommend = true;
            products.addAll(scanResult.data.recommends);
        }
    }

    /**
     * Marks the request as coming from history and sends the flags as the string "true". The
     * answer is handled in the 1048 case below.
     */
    private void fetchProductDetail(Product product) {
        showLoading(this);
        ScanProdParams params = new ScanProdParams();
        params.ID = product.id;
        params.FromHistories = "true";
        params.MoreThanOne = "true";
        sendRequest(1048, params);
    }

    @Override
    protected void onRequestSuccess(Object result, int requestType) {
        super.onRequestSuccess(result, requestType);
        switch (requestType) {
            // Each ok answer appends its data, then builds a new adapter and click listener. In
            // history mode a tap goes through fetchProductDetail rather than opening the detail
            // screen directly.
            case 1047: {
                ScanHistoryListResult historyListResult = (ScanHistoryListResult) result;
                if (historyListResult.status.equals("ok")) {
                    if (historyListResult.data != null) {
                        products.addAll(historyListResult.data);
                        resultAdapter = new ResultAdapter();
                        listView.setAdapter(resultAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                fetchProductDetail(products.get(position));
                            }
                        });
                    }
                } else {
                    showShortToast(historyListResult.message);
                }
            }
            break;
            case 1049: {
                DefaultResult defaultResult = (DefaultResult) result;
                if (defaultResult.status.equals("ok")) {
                    // Clearing the shared list and then notifying the adapter makes getCount
                    // return 0, so the list's empty view takes over.
                    products.clear();
                    if (resultAdapter != null)
                        resultAdapter.notifyDataSetChanged();
                } else {
                    showShortToast(defaultResult.message);
                }
            }
            break;
            case 1048: {
                ScanProdResult scanProdResult = (ScanProdResult) result;
                if (scanProdResult.status.equals("ok")) {
                    // The product is passed to ProductDetailActivity under "product", as in scan
                    // mode.
                    if (scanProdResult.data != null && scanProdResult.data.products.size()>0) {
                        Intent intent = new Intent(this,ProductDetailActivity.class);
                        intent.putExtra("product", scanProdResult.data.products.get(0));
                        startActivity(intent);
                    }
                }
            }
            break;
        }
    }

    /**
     * An inner class, so it reads the activity's products and scanType directly. The row id is
     * simply the position.
     */
    class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated only when no view is recycled. Recycled rows get their views
            // back through the tag, which avoids repeated findViewById calls.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(ScanResultListActivity.this).inflate(R.layout.item_scan_res_lst, null);
                holder.imageView = (ImageView) view.findViewById(R.id.img_prod_pic);
                holder.nameView = (TextView) view.findViewById(R.id.txt_prod_name);
                holder.proprietaryView = (TextView) view.findViewById(R.id.txt_proprietary);
                holder.priceView = (TextView) view.findViewById(R.id.txt_prod_price);
                holder.timeView = (TextView) view.findViewById(R.id.txt_time);
                holder.likeView = (TextView) view.findViewById(R.id.txt_gusee_you_like);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Product product = (Product) getItem(position);
            // History rows load image and show create_time. Other rows load image_url and leave
            // timeView at its layout default.
            if (scanType == 0) {
                AppUtils.loadBitmapWebp(ScanResultListActivity.this, holder.imageView, product.image);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(product.create_time);
            } else {
                AppUtils.loadBitmapWebp(ScanResultListActivity.this, holder.imageView, product.image_url);
            }
            holder.proprietaryView.setVisibility(View.GONE);
            holder.nameView.setText(product.name);
            holder.likeView.setVisibility(product.isRecommend ? View.VISIBLE : View.GONE);
            // For example, a product_price of 12.5 with unit "box" gives "￥12.5/box". Then
            // indexOf('/') is 5, so the span [0,5) colours "￥12.5" red and leaves "/box"
            // uncoloured.
            String text = "￥" + product.product_price + "/" + product.unit;
            SpannableStringBuilder stylePrice =
                    new SpannableStringBuilder(text);
            int index = text.indexOf('/');
            stylePrice.setSpan(new ForegroundColorSpan(Color.rgb(230, 46, 70)), 0, index,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceView.setText(stylePrice);
            return view;
        }
    }

    /**
     * Caches one row's child views, stored on the row through setTag.
     */
    class ViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView proprietaryView;
        public TextView priceView;
        public TextView likeView;
        public TextView timeView;
    }
}
