/*
 * Shows a paged product list for the shop whose id arrives in the "sid" extra, and lets the user
 * put items in the cart or change their cart quantity. initViews wires the list, the
 * pull-to-refresh handler and an adapter over the shared products list, then loadProducts sends
 * request 1004 for the current page. onRequestSuccess appends or replaces rows and turns scroll
 * paging on or off, while onRequestFailure only rolls the page back. Tapping an in-stock row opens
 * a ProductDetailDialog. Its refresh callback calls updateCartNum, which sends request 1008 to add
 * the item or 1007 to change the quantity. onRequestSuccessWithParams then broadcasts the new cart
 * total, updates the row's cart_num and closes the dialog.
 */
package com.beltara.jinhuobao.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.adapter.ProductListAdapter;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.AddToCartParams;
import com.beltara.jinhuobao.model.Product;
import com.beltara.jinhuobao.model.ProductsParams;
import com.beltara.jinhuobao.model.ProductsResult;
import com.beltara.jinhuobao.model.UpdateNumParams;
import com.beltara.jinhuobao.model.UpdateNumResult;
import com.beltara.jinhuobao.view.ProductDetailDialog;
import com.beltara.jinhuobao.view.Refreshable;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 公告详情
 */
public class NoticeActivity extends BaseActivity {
    private PtrClassicFrameLayout refreshLayout;
    private String shopId;
    private ProductListAdapter adapter;
    private ListView listView;
    /**
     * Page to request next. Pull-to-refresh resets it to 1, and the scroll listener advances it
     * before each further load, because loadProducts reads it. A further load that fails or is
     * refused takes it back, so the next scroll asks for the same page again.
     */
    private int page = 1;
    /**
     * True from the moment a scroll-triggered load is sent until a 1004 response or failure
     * arrives, so further scrolling does not send duplicate requests; pull-to-refresh does not set
     * it.
     */
    private boolean loading = false;
    /**
     * The adapter is built over this same list, so it is changed in place and then
     * notifyDataSetChanged is called rather than being replaced.
     */
    private ArrayList<Product> products = new ArrayList<>();
    /**
     * The most recently opened dialog; its refresh callback reads buyCount from it, and a
     * successful cart request dismisses it.
     */
    private ProductDetailDialog cartDialog;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads the next page when fewer than three rows remain below the visible ones; for
            // example 20 rows with 15 first and 3 visible leaves 2, so page goes up and a request
            // is sent.
            if (totalItemCount - (firstVisibleItem + visibleItemCount) < 3 //剩余三个即加载下一页
                    && !loading) {
                page++;
                loadProducts();
                loading = true;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_notice;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_notice;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.lst);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes products directly, because the adapter shows that list in
                // order; an out-of-stock item gets a toast instead of the dialog.
                if (products.get(position).isOOS) {
                    showShortToast("正在补货中");
                    return;
                }
                showCartDialog(products.get(position));
            }
        });
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // Page 1 makes the response handler clear the list before adding the results.
                page = 1;
                loadProducts();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View contentView, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, contentView, header);
            }
        });

        // Read before the first loadProducts call, which puts it into the request's sid field.
        shopId = getIntent().getStringExtra("sid");
        adapter = new ProductListAdapter(NoticeActivity.this, products, 2);
        listView.setAdapter(adapter);

        loadProducts();
    }

    private void loadProducts() {
        ProductsParams productsParams = new ProductsParams();
        // All filters are empty strings; only the shop id and the page change between requests.
        productsParams.q = "";
        productsParams.fid = "";
        productsParams.sid = shopId;
        productsParams.brand_id = "";
        productsParams.company_id = "";
        productsParams.page = page;
        productsParams.sort = "";

        sendRequest(1004, productsParams);
    }

    @Override
    protected void onRequestSuccess(Object result, int requestCode) {
        super.onRequestSuccess(result, requestCode);
        switch (requestCode) {
            case 1004:
                // The refresh header is closed on every 1004 response, whether the load came from
                // a pull or from scrolling.
                refreshLayout.refreshComplete();
                ProductsResult response = (ProductsResult) result;
                if (response.status.equals("ok")) {
                    if (page == 1) {
                        products.clear();
                    }
                    products.addAll(response.data.products);
                    adapter.notifyDataSetChanged();
                    // Scroll paging is attached only after a first page arrives, and an empty
                    // later page detaches it, so paging stops at the end until a refresh attaches
                    // it again.
                    if (page == 1) {
                        listView.setOnScrollListener(scrollListener);
                    } else {
                        if (response.data.products.size() <= 0) {
                            listView.setOnScrollListener(null);
                        }
                    }
                } else if (page > 1) {
                    page--;
                }
                loading = false;
                break;
        }
    }

    @Override
    protected void onRequestFailure(int requestCode) {
        super.onRequestFailure(requestCode);
        switch (requestCode) {
            case 1004:
                refreshLayout.refreshComplete();
                if (page > 1) {
                    page--;
                }
                loading = false;
                break;
        }
    }

    /**
     * isAdd picks the endpoint: 1008 creates a cart entry and 1007 sets the quantity of an
     * existing one; num is the new count in either case.
     */
    public void updateCartNum(Product product, int num, boolean isAdd) {
        if (!isAdd) {
            UpdateNumParams updateParams = new UpdateNumParams();
            updateParams.auth_token = AppConfig.authToken;
            updateParams.num = num;
            updateParams.id = product.id;
            sendRequestWithParams(1007, updateParams);
        } else {
            AddToCartParams cartParams = new AddToCartParams();
            cartParams.auth_token = AppConfig.authToken;
            cartParams.cart.ProductID = product.id;
            cartParams.cart.Number = num;
            sendRequestWithParams(1008, cartParams);
        }
    }

    @Override
    protected void onRequestSuccessWithParams(Object result, int requestCode, Object params) {
        super.onRequestSuccessWithParams(result, requestCode, params);
        switch (requestCode) {
            case 1007: {
                UpdateNumResult response = (UpdateNumResult) result;
                if (response.status.equals("ok")) {
                    // params is the request object sent earlier, so its product id and quantity
                    // say which row to update locally.
                    UpdateNumParams updateParams = (UpdateNumParams) params;
                    broadcastCartCount(response.data.num);
                    updateCartCount(updateParams.id, updateParams.num);
                    if (cartDialog != null && cartDialog.isShowing()) {
                        cartDialog.dismiss();
                    }
                }
                break;
            }
            case 1008: {
                UpdateNumResult response = (UpdateNumResult) result;
                if (response.status.equals("ok")) {
                    AddToCartParams addParams = (AddToCartParams) params;
                    broadcastCartCount(response.data.num);
                    updateCartCount(addParams.cart.ProductID, addParams.cart.Number);
                    if (cartDialog != null && cartDialog.isShowing()) {
                        cartDialog.dismiss();
                    }
                }
                break;
            }
        }
    }

    /**
     * Updates only the first product with a matching id and refreshes the list; with no match
     * nothing changes.
     */
    private void updateCartCount(String productId, int num) {
        for (Product product : products) {
            if (product.id.equals(productId)) {
                product.cart_num = num;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void showCartDialog(final Product product) {
        cartDialog = new ProductDetailDialog(NoticeActivity.this, new Refreshable() {
            @Override
            public void refresh() {
                // A product with cart_num 0 is added through 1008 with buyCount; one with cart_num
                // 3, for example, has its quantity set through 1007.
                updateCartNum(product, cartDialog.buyCount, product.cart_num == 0);
            }

            @Override
            public void reset() {

            }
        });
        cartDialog.show();
        cartDialog.showProduct(product, product.cart_num);
    }
}
