/*
 * Runs a product search screen that switches between a search page, showing hot and history
 * keyword tags from a 1033 request, and a result page, listing products from paged 1004 requests.
 * A search comes from the title's right text, a tag tap or pull-to-refresh, and each reads the
 * keyword from searchEdit. The fields page and loading are shared by the scroll listener,
 * searchProducts and the 1004 handlers, while pageStatus decides what the back and keyword views
 * do. Cart changes from ProductDetailDialog go out as 1007 or 1008 with their params, and those
 * params are read back on success to update the matching product's cart_num.
 */
package com.beltara.jinhuobao.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.adapter.ProductListAdapter;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.AddToCartParams;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.Product;
import com.beltara.jinhuobao.model.ProductsParams;
import com.beltara.jinhuobao.model.ProductsResult;
import com.beltara.jinhuobao.model.SearchTagsResult;
import com.beltara.jinhuobao.model.UpdateNumParams;
import com.beltara.jinhuobao.model.UpdateNumResult;
import com.beltara.jinhuobao.view.ProductDetailDialog;
import com.beltara.jinhuobao.view.Refreshable;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {
    private ImageView backButton;
    private ImageView clearSearchButton;
    private EditText searchEdit;
    private TextView searchContentView;
    private LinearLayout hotLayout;
    private LinearLayout historyLayout;
    private ImageView clearHistoryButton;
    private LinearLayout searchLayout;
    private View resultLayout;
    private PtrClassicFrameLayout refreshLayout;
    private View emptyView;
    private ListView productList;
    private ProductListAdapter productAdapter;
    private TextView rightText;
    /**
     * page is 1-based. Every new search resets it to 1, and the scroll listener raises it by one
     * per request. A later page that fails or is refused lowers it again, so the next scroll asks
     * for the same page.
     */
    private int page = 1;
    private String keyword;
    /**
     * This flag stops onScroll from firing a burst of page requests. It is set after a page
     * request and cleared when 1004 is answered or fails.
     */
    private boolean loading = false;
    private ArrayList<Product> products = new ArrayList<>();
    /**
     * Set only by showResultPage and showSearchPage. onClick reads it to choose between finishing
     * the activity, returning to the search page, or starting a search.
     */
    private PAGE_STATUS pageStatus = PAGE_STATUS.SEARCH;
    /**
     * Created anew in each showCartDialog call. It is dismissed after a successful 1007 or 1008
     * answer if it is still showing.
     */
    private ProductDetailDialog cartDialog;

    private enum PAGE_STATUS {
        SEARCH,
        SEARCH_RESULT
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.img_title_back);
        backButton.setOnClickListener(this);
        clearSearchButton = (ImageView) findViewById(R.id.img_search_delete);
        // INVISIBLE keeps the button's space in the layout. The text watcher below toggles it to
        // VISIBLE whenever the field is non-empty.
        clearSearchButton.setVisibility(View.INVISIBLE);
        clearSearchButton.setOnClickListener(this);
        clearHistoryButton = (ImageView) findViewById(R.id.img_delete);
        clearHistoryButton.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.txt_title_right);
        rightText.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() != 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        hotLayout = (LinearLayout) findViewById(R.id.ly_hot);
        historyLayout = (LinearLayout) findViewById(R.id.ly_history);
        searchLayout = (LinearLayout) findViewById(R.id.ly_search);
        resultLayout = findViewById(R.id.ly_search_result);
        emptyView = findViewById(R.id.ly_empty);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always restarts from page 1. The 1004 handler then replaces the list
                // instead of appending to it.
                page = 1;
                searchProducts();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        productList = (ListView) findViewById(R.id.lst_products);
        // The adapter holds this same products list, so handlers mutate the list and then call
        // notifyDataSetChanged instead of passing new data.
        productAdapter = new ProductListAdapter(this, products, 1);
        productList.setAdapter(productAdapter);
        updateEmptyView();
        searchContentView = (TextView) findViewById(R.id.txt_search_content);
        searchContentView.setOnClickListener(this);
        loadSearchTags();
    }

    private void loadSearchTags() {
        sendRequest(1033, null);
    }

    @Override
    protected void onRequestFailure(int requestCode) {
        switch (requestCode) {
            // A failed page request undoes the scroll listener's page++ and clears loading, so the
            // next scroll near the bottom asks for the same page again. Page 1 is never lowered.
            case 1004:
                refreshLayout.refreshComplete();
                if (page > 1)
                    page--;
                loading = false;
                break;
            case 1033:
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's state, so it is run both when tags fail to
                // load and when they load ok.
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    @Override
    protected void onRequestSuccess(Object result, int requestType) {
        super.onRequestSuccess(result, requestType);
        switch (requestType) {
            case 1004: {
                refreshLayout.refreshComplete();
                ProductsResult productsResult = (ProductsResult) result;
                // An ok answer on page 1 replaces the list, and later pages append. The scroll
                // listener is attached on page 1 and removed when a later page comes back empty.
                // For example, if page 3 returns no products, paging stops until a new search
                // attaches the listener again.
                if (productsResult.status.equals("ok")) {
                    showResultPage();
                    if (page == 1)
                        products.clear();
                    products.addAll(productsResult.data.products);
                    productAdapter.notifyDataSetChanged();
                    updateEmptyView();
                    if (page == 1) {
                        productList.setOnScrollListener(scrollListener);
                    } else if (productsResult.data.products.size() <= 0) {
                        productList.setOnScrollListener(null);
                    }
                } else {
                    if (page > 1)
                        page--;
                    showShortToast(productsResult.message);
                }
                loading = false;
            }
            break;
            case 1033: {
                SearchTagsResult tagsResult = (SearchTagsResult) result;
                if (tagsResult.status.equals("ok")) {
                    // Type 0 fills hotLayout and type 1 fills historyLayout. Both are rebuilt from
                    // scratch on every 1033 answer.
                    renderTags(tagsResult.hot_keyword_names, 0);
                    renderTags(tagsResult.keyword_search_histories, 1);
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            break;
            case 1034: {
                DefaultResult defaultResult = (DefaultResult) result;
                if (defaultResult.status.equals("ok")) {
                    // Only the history tag views are removed. The hot tags stay as they are.
                    historyLayout.removeAllViews();

                } else {
                    showShortToast(defaultResult.message);
                }
            }
            break;
        }
    }

    private void updateEmptyView() {
        if (products.size() <= 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    /**
     * Locks the edit field and shows the keyword as a clickable label. A click on that label runs
     * the same back logic as the back button.
     */
    private void showResultPage() {
        pageStatus = PAGE_STATUS.SEARCH_RESULT;
        resultLayout.setVisibility(View.VISIBLE);
        searchEdit.setEnabled(false);
        searchContentView.setVisibility(View.VISIBLE);
        searchContentView.setText(keyword);
    }

    private void showSearchPage() {
        pageStatus = PAGE_STATUS.SEARCH;
        resultLayout.setVisibility(View.GONE);
        // Emptying the field also fires the text watcher, which hides the clear button. The
        // product list itself is left as it is, only hidden.
        searchEdit.setText("");
        searchEdit.setEnabled(true);
        searchContentView.setText("");
        searchContentView.setVisibility(View.GONE);
    }

    /**
     * Lays the tags out as a wrapping flow of horizontal rows. Each tag goes into the first
     * existing row whose children's widths plus its own fit within maxWidth, otherwise into a new
     * row with a 10dp top margin.
     */
    private void renderTags(ArrayList<String> tags, int type) {
        LinearLayout layout;
        if (type == 0) {
            layout = hotLayout;
        } else {
            layout = historyLayout;
        }
        layout.removeAllViews();
        final int maxWidth = layout.getMeasuredWidth() - AppUtils.dpToPx(this, 70);
        for (int i = 0; i < tags.size(); i++) {
            // The first row is created up front with no top margin, so the row search below always
            // has at least one row to try.
            if (i == 0) {
                LinearLayout tagLayout = new LinearLayout(this);
                tagLayout.setOrientation(LinearLayout.HORIZONTAL);
                tagLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.addView(tagLayout);
            }
            final TextView tagView = new TextView(this);
            tagView.setBackground(getResources().getDrawable(R.drawable.bg_evaluation));
            tagView.setTextColor(getResources().getColor(R.color.txt_light_gray));
            tagView.setPadding(AppUtils.dpToPx(this, 10), AppUtils.dpToPx(this, 5), AppUtils.dpToPx(this, 10), AppUtils.dpToPx(this, 5));
            tagView.setTextSize(16);
            tagView.setText(tags.get(i));
            LinearLayout.LayoutParams params;
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = AppUtils.dpToPx(this, 5);
            params.rightMargin = AppUtils.dpToPx(this, 5);
            tagView.setLayoutParams(params);
            // A tag tap copies its text into the edit field, moves the caret to the end and starts
            // a fresh search from page 1.
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEdit.setText(tagView.getText().toString());
                    searchEdit.setSelection(searchEdit.getText().toString().length());
                    page = 1;
                    searchProducts();
                }
            });
            // put the tag into the first row that still has room, otherwise start a new row
            boolean alreadyAddedToScroll = false;
            // Rows are checked in order, so a short tag can still fill a gap left in an earlier
            // row. Widths are natural sizes measured with UNSPECIFIED specs, and the 5dp side
            // margins are not included. For example, with a maxWidth of 600px, a row holding
            // 250+300px cannot take an 80px tag, because 630 > 600.
            int childCount = layout.getChildCount();
            for (int j = 0; j < childCount; j++) {
                LinearLayout linearLayout = (LinearLayout) layout.getChildAt(j);
                int w = 0, h = 0;
                int allLayoutWidth = 0;
                int cc = linearLayout.getChildCount();
                for (int k = 0; k < cc; k++) {
                    w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    linearLayout.getChildAt(k).measure(w, h);
                    int width = linearLayout.getChildAt(k).getMeasuredWidth();
                    allLayoutWidth += width;
                }
                w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                tagView.measure(w, h);
                int columnWidth = tagView.getMeasuredWidth();
                if ((allLayoutWidth + columnWidth) <= maxWidth) {
                    linearLayout.addView(tagView);
                    alreadyAddedToScroll = true;
                    break;
                }
            }
            if (!alreadyAddedToScroll) {
                LinearLayout tagLayout = new LinearLayout(this);
                tagLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.topMargin = AppUtils.dpToPx(this, 10);
                tagLayout.setLayoutParams(params1);
                layout.addView(tagLayout);
                tagLayout.addView(tagView);
            }
        }
    }

    /**
     * lastPosition counts the rows below the visible window. For example, with 20 items, first
     * visible 12 and 6 visible, it is 2, which is under 3, so the next page is requested unless
     * one is already loading.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int lastPosition = totalItemCount - (firstVisibleItem + visibleItemCount);
            if (lastPosition < 3) {
                if (!loading) {
                    page++;
                    searchProducts();
                    loading = true;
                }
            }

        }
    };

    /**
     * The keyword is read again from the field on every call, so later pages use whatever text the
     * field holds. An empty field sends nothing.
     */
    private void searchProducts() {
        keyword = searchEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)) return;
        ProductsParams params = new ProductsParams();
        params.q = keyword;
        params.fid = "";
        params.sid = "";
        params.brand_id = "";
        params.company_id = "";
        params.page = page;
        params.sort = "";
        sendRequest(1004, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
            case R.id.txt_search_content:
                // On the search page this leaves the activity. On the result page it returns to
                // the search page and requests the tags again.
                if (pageStatus == PAGE_STATUS.SEARCH) {
                    finish();
                } else {
                    showSearchPage();
                    loadSearchTags();
                }
                break;
            case R.id.img_search_delete:
                showSearchPage();
                break;
            case R.id.img_delete:
                sendRequest(1034, null);
                break;
            case R.id.txt_title_right:
                // Searching from the right text works only on the search page, because the field
                // is disabled on the result page.
                if (pageStatus == PAGE_STATUS.SEARCH) {
                    page = 1;
                    searchProducts();
                }
                break;
        }
    }

    /**
     * When isAdd is false, the product's count is set to num with 1007. When isAdd is true, num
     * items are added with 1008. Both send through sendRequestWithParams, so the handler gets
     * these params back to know which product and count to apply.
     */
    public void updateCart(final Product product, int num, boolean isAdd) {
        if (!isAdd) {
            UpdateNumParams params = new UpdateNumParams();
            params.auth_token = AppConfig.authToken;
            params.num = num;
            params.id = product.id;
            sendRequestWithParams(1007, params);
        } else {
            AddToCartParams addToCartParams = new AddToCartParams();
            addToCartParams.auth_token = AppConfig.authToken;
            addToCartParams.cart.ProductID = product.id;
            addToCartParams.cart.Number = num;
            sendRequestWithParams(1008, addToCartParams);
        }
    }

    @Override
    protected void onRequestSuccessWithParams(Object result, int requestType, Object params) {
        super.onRequestSuccessWithParams(result, requestType, params);
        switch (requestType) {
            case 1007: {
                UpdateNumResult updateNumResult = (UpdateNumResult) result;
                if (updateNumResult.status.equals("ok")) {
                    UpdateNumParams updateNumParams = (UpdateNumParams) params;
                    // The cart total shown elsewhere comes from the server's num, while the
                    // product's own cart_num is set to the count that was requested.
                    broadcastCartCount(updateNumResult.data.num);
                    updateCartNum(updateNumParams.id, updateNumParams.num);
                    if (cartDialog != null && cartDialog.isShowing())
                        cartDialog.dismiss();
                }
            }
            break;
            case 1008: {
                UpdateNumResult updateNumResult = (UpdateNumResult) result;
                if (updateNumResult.status.equals("ok")) {
                    AddToCartParams addToCartParams = (AddToCartParams) params;
                    broadcastCartCount(updateNumResult.data.num);
                    updateCartNum(addToCartParams.cart.ProductID, addToCartParams.cart.Number);
                    if (cartDialog != null && cartDialog.isShowing())
                        cartDialog.dismiss();
                }
            }
            break;
        }
    }

    /**
     * Only the first product with a matching id is updated. If no product matches, nothing changes
     * and no refresh happens.
     */
    private void updateCartNum(String id, int num) {
        for (Product product : products) {
            if (product.id.equals(id)) {
                product.cart_num = num;
                productAdapter.notifyDataSetChanged();
                updateEmptyView();
                break;
            }
        }
    }

    public void showCartDialog(final Product product) {
        cartDialog = new ProductDetailDialog(this, new Refreshable() {
            @Override
            public void reset() {

            }

            @Override
            public void refresh() {
                // The choice is made when the dialog's refresh fires: a product with cart_num 0 is
                // added through 1008, and any other product has its count replaced through 1007.
                // Either way the count is whatever buyCount holds at that moment.
                updateCart(product, cartDialog.buyCount, product.cart_num == 0);
            }
        });
        cartDialog.show();
        cartDialog.showProduct(product, product.cart_num);
    }
}
