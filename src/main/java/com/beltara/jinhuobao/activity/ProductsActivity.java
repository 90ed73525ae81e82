/*
 * Runs a product catalogue screen with three parts: a left column of expandable product types and
 * their children, a product list that refreshes on pull and loads more pages as the user scrolls,
 * and a brand panel plus a sort toggle that filter and order that list. The selected type, child,
 * brands and sort order live in shared fields. requestProducts packs these fields into a
 * ProductsParams and sends action 1004. Results come back by action number: 1003 loads the types,
 * 1004 replaces or extends the products, and 1005 loads the brands. Cart changes use actions 1007
 * and 1008, and their results update the cart count of the matching product.
 */
package com.beltara.jinhuobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.adapter.ProductListAdapter;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.AddToCartParams;
import com.beltara.jinhuobao.model.BrandsResult;
import com.beltara.jinhuobao.model.Product;
import com.beltara.jinhuobao.model.ProductBrand;
import com.beltara.jinhuobao.model.ProductsParams;
import com.beltara.jinhuobao.model.ProductsResult;
import com.beltara.jinhuobao.model.ProductsType;
import com.beltara.jinhuobao.model.ProductsTypeChild;
import com.beltara.jinhuobao.model.ProductsTypeResult;
import com.beltara.jinhuobao.model.UpdateNumParams;
import com.beltara.jinhuobao.model.UpdateNumResult;
import com.beltara.jinhuobao.view.ProductDetailDialog;
import com.beltara.jinhuobao.view.Refreshable;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProductsActivity extends BaseActivity {

    private TextView messageCountText;
    private View        searchView;
    private ImageView   scanButton;
    private View        messageView;

    /**
     * Read once in initViews from the default display. The type column and its rows are sized as
     * fractions of this width.
     */
    private int							screenWidth;
    private TextView					areaText;
    private ExpandableListView			typeList;
    private TypeAdapter					typeAdapter;
    private ArrayList<ProductsType>		productTypes = new ArrayList<ProductsType>();
    /**
     * Becomes false when the user taps the group that is already selected and expanded, which
     * collapses it. While it is false, no group or child is drawn highlighted. Tapping any other
     * group sets it true again.
     */
    private boolean						typeExpanded = true;
    /**
     * Sent as fid with each product request. An empty string means no type has been chosen yet.
     */
    private String						selectedTypeId = "";
    /**
     * Sent as sid with each product request and used to fetch brands. Setting it before the types
     * arrive lets the 1003 result find its group through selectChild.
     */
    private String						selectedChildId = "";
    /**
     * Group position that typeList keeps expanded. It is kept across type reloads, and the 1003
     * result falls back to 0 when the new list is shorter.
     */
    private int							selectedTypeIndex = 0;

    private View						brandButton;
    private TextView					brandText;
    private View						sortButton;
    private TextView					sortText;
    private ImageView                   shadowView;
    private View						brandPanel;
    private TextView					allBrandText;
    private TextView					okBrandText;
    private ListView					brandList;
    private BrandAdapter				brandAdapter;
    private ArrayList<ProductBrand>		brands = new ArrayList<ProductBrand>();
    /**
     * Maps brand id to brand name for each brand ticked in the panel. The keys become brand_id
     * through buildBrandIds. It is cleared when the panel is closed other than through OK, and on
     * each type selection and each resume.
     */
    private HashMap<String, String>     selectedBrands = new HashMap<String, String>();
    /**
     * Either "" or "desc". The sort button flips it, and it is sent as sort.
     */
    private String						sortOrder = "";
    /**
     * Rebuilt from selectedBrands by buildBrandIds just before each product request.
     */
    private String						brandIds = "";

    private PtrClassicFrameLayout 	    refreshLayout;
    private ListView					productList;
    private ProductListAdapter			productAdapter;
    private ArrayList<Product>			products = new ArrayList<Product>();
    /**
     * Page number of the last product request, counting from 1. REFRESH resets it to 1, MORE adds
     * one, and a failed MORE takes that one back.
     */
    private int							page = 1;
    /**
     * Starts true, so the scroll listener cannot ask for a second page until the first product
     * result or failure clears it.
     */
    private boolean						loading = true;			// true while a product page request is pending
    /**
     * Set by each caller before requestProducts. It decides whether page is reset or advanced, and
     * whether the 1004 result replaces the list or is appended to it.
     */
    private LIST_GET_TYPE				loadType = LIST_GET_TYPE.REFRESH;

    /**
     * Holds only the latest dialog opened by showQuantityDialog. A successful 1007 or 1008 result
     * dismisses it if it is still showing.
     */
    private ProductDetailDialog         quantityDialog;

    /**
     * When true, onResume skips reloading the products. selectChild sets it back to false.
     */
    public  boolean						skipReload = false;

    private View						emptyView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_prod;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {}

        // i is the first visible position, i1 the number of visible rows and i2 the total count.
        // Example: 20 items, first visible 15, 4 visible gives 20 - 19 = 1, which is below 3, so
        // the next page is requested. The listener is installed only after a successful refresh
        // and removed when a MORE page comes back empty.
        @Override
        public void onScroll( AbsListView absListView, int i, int i1, int i2 ) {
            // load the next page when fewer than 3 items remain below the visible ones
            if( i2 - (i+i1 ) < 3 && !loading ){
                loadType = LIST_GET_TYPE.MORE;
                requestProducts();
                loading = true;
            }
        }
    };

    @Override
    protected void initViews() {
        messageCountText = (TextView) findViewById(R.id.txt_message_count);
        // The badge hides at zero, shows "9+" above nine and otherwise shows the exact count.
        // onResume repeats this logic so the count stays current.
        if( AddressFlags.unreadNoticeCount == 0 ){
            messageCountText.setVisibility( View.GONE );
        }else if( AddressFlags.unreadNoticeCount > 9 ){
            messageCountText.setVisibility( View.VISIBLE );
            messageCountText.setText( "9+" );
        }else{
            messageCountText.setVisibility( View.VISIBLE );
            messageCountText.setText( ""+AddressFlags.unreadNoticeCount );
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point newPoint = new Point();
        display.getSize(newPoint);
        screenWidth = newPoint.x;

        areaText = (TextView) findViewById( R.id.txt_area );
        areaText.setText( AppConfig.countyName );
        areaText.setOnClickListener(this);

        typeList = (ExpandableListView) findViewById( R.id.exp_prod_type );
        typeList.setGroupIndicator(null);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) typeList.getLayoutParams();
        // The type column takes a quarter of the screen width, for example 270 px on a 1080 px
        // screen.
        params.width = screenWidth/4;
        typeList.setLayoutParams( params );
        // Types are requested before the adapter is attached. The adapter wraps the same
        // productTypes list, so the later clear and addAll in the 1003 branch become visible once
        // the adapter is notified.
        sendRequest(1003, null);
        typeAdapter = new TypeAdapter(this, productTypes);
        typeList.setAdapter(typeAdapter);

        productList = (ListView) findViewById(R.id.lst_products);
        refreshLayout = (PtrClassicFrameLayout)findViewById( R.id.refresh_header );
        // A pull always reloads from page 1. The library's default check allows the pull only when
        // the list content can be pulled down.
        refreshLayout.setPtrHandler( new PtrHandler() {
            @Override
            public void onRefreshBegin( PtrFrameLayout ptrFrameLayout ) {
                loadType = LIST_GET_TYPE.REFRESH;
                requestProducts();
            }

            @Override
            public boolean checkCanDoRefresh( PtrFrameLayout ptrFrameLayout, View view, View view1 ) {
                return PtrDefaultHandler.checkContentCanBePulledDown( ptrFrameLayout, view, view1 );
            }
        } );
        // The adapter is given the products list itself. Every change to that list here is
        // followed by notifyDataSetChanged.
        productAdapter = new ProductListAdapter( this, products, 0);
        productList.setAdapter(productAdapter);
        emptyView = findViewById(R.id.ly_empty);
        updateEmptyView();

        brandButton = findViewById( R.id.ly_brand );
        brandButton.setOnClickListener(this);
        sortButton = findViewById( R.id.ly_sort );
        sortButton.setOnClickListener(this);
        brandText = (TextView) findViewById( R.id.txt_brand );
        sortText = (TextView) findViewById( R.id.txt_sort );

        brandPanel = findViewById(R.id.ly_brand_float);
        brandList = (ListView) findViewById( R.id.lst_brand );
        shadowView = (ImageView) findViewById( R.id.img_shadow );
        shadowView.setOnClickListener(this);
        // This local emptyView shadows the field, which keeps the product placeholder. The brand
        // placeholder is added to the brand list's parent so setEmptyView can switch it on when no
        // brands are loaded.
        View emptyView = LayoutInflater.from(this).inflate( R.layout.empty_brand, null );
        emptyView.setVisibility(View.GONE);
        ((ViewGroup)brandList.getParent()).addView(emptyView);
        brandList.setEmptyView(emptyView);
        allBrandText = (TextView) findViewById( R.id.txt_brand_all );
        allBrandText.setOnClickListener(this);
        okBrandText = (TextView) findViewById( R.id.txt_brand_ok );
        okBrandText.setOnClickListener(this);
        brandAdapter = new BrandAdapter(this, brands);
        brandList.setAdapter(brandAdapter);

        searchView = findViewById(R.id.ly_search);
        searchView.setOnClickListener(this);
        scanButton = (ImageView) findViewById(R.id.img_scan);
        scanButton.setOnClickListener(this);
        messageView = findViewById(R.id.ly_message);
        messageView.setOnClickListener(this);
        IntentFilter filter = new IntentFilter("android.intent.action.ChangeArea");
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(areaChangeReceiver, filter);
    }

    // shows the empty placeholder when there are no products
    private void updateEmptyView() {
        if (products.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the product list failure is handled. A failed MORE load takes its page back, and
     * clearing loading lets a later scroll request that page again.
     */
    @Override
    protected void onRequestFailure(int actionType) {
        switch (actionType) {
            case 1004: // product list
                // Ends the pull-to-refresh animation on failure as well as on success, so the
                // header does not stay in its refreshing state.
                refreshLayout.refreshComplete();
                if (loadType == LIST_GET_TYPE.MORE) {
                    page--;
                }
                loading = false;
                break;
        }
    }

    @Override
    protected void onRequestSuccess(Object result, int actionType) {
        super.onRequestSuccess(result, actionType);
        switch (actionType) {
            case 1003: // product types
                ProductsTypeResult typeResult = (ProductsTypeResult) result;
                // Any status other than "ok" only shows the server message. The types and the
                // selection stay as they were.
                if (typeResult.status.equals("ok")) {
                    productTypes.clear();
                    productTypes.addAll(typeResult.data);
                    // If the kept index is still in range, the same group stays selected. A child
                    // id that is already set is resolved through selectChild; otherwise the
                    // group's first child is chosen. After an area change, selectedChildId is
                    // empty, so the first child of the kept group is selected.
                    if (productTypes != null && productTypes.size() > selectedTypeIndex) {
                        selectedTypeId = productTypes.get(selectedTypeIndex).id;
                        if (!TextUtils.isEmpty(selectedChildId)) {
                            selectChild(selectedChildId);
                        } else {
                            if (productTypes.get(selectedTypeIndex).children != null && productTypes.get(selectedTypeIndex).children.size() > 0) {
                                selectedChildId = productTypes.get(selectedTypeIndex).children.get(0).id;
                            }
                            selectTypeIndex(selectedTypeIndex);
                        }
                    } else {
                        // If the kept index is past the end of the new list, selection falls back
                        // to the first type and its first child.
                        if (productTypes != null && productTypes.size() <= selectedTypeIndex) {
                            if (productTypes.size() > 0) {
                                selectedTypeId = productTypes.get(0).id;
                                if (productTypes.get(0).children != null && productTypes.get(0).children.size() > 0) {
                                    selectedChildId = productTypes.get(0).children.get(0).id;
                                }
                            }
                            selectTypeIndex(0);
                        }
                    }
                } else {
                    showShortToast(typeResult.message);
                }
                break;

            case 1004: // product list
                // Releases the pull header whether the status is ok or not.
                refreshLayout.refreshComplete();
                ProductsResult productsResult = (ProductsResult) result;
                if (productsResult.status.equals("ok")) {
                    // REFRESH replaces the whole list, while MORE appends the new page after the
                    // products already shown.
                    if (loadType == LIST_GET_TYPE.REFRESH) {
                        products.clear();
                    }
                    products.addAll(productsResult.data.products);
                    productAdapter.notifyDataSetChanged();
                    updateEmptyView();
                    if (loadType == LIST_GET_TYPE.REFRESH) {
                        // After a refresh, the list jumps back to the top and the scroll listener
                        // is installed again, because an earlier empty MORE page may have removed
                        // it.
                        productList.setSelection(0);
                        productList.setOnScrollListener(scrollListener);
                    } else {
                        // An empty MORE page means there is no more data, so paging stops until
                        // the next refresh installs the listener again.
                        if (productsResult.data.products.size() <= 0) {
                            productList.setOnScrollListener(null);
                        }
                    }
                    // The sort and brand labels are redrawn after each successful load, because
                    // the filters used for the request may have changed.
                    updateSortView();
                    updateBrandView();
                } else {
                    // A status other than "ok" takes back the page increment, the same way
                    // onRequestFailure does.
                    if (loadType == LIST_GET_TYPE.MORE) {
                        page--;
                    }
                    showShortToast(productsResult.message);
                }
                // Cleared for both ok and not-ok statuses, so scrolling can request pages again.
                loading = false;
                break;

            case 1005: // product brands
                BrandsResult brandsResult = (BrandsResult)result;
                if( brandsResult.status.equals("ok") ){
                    brands.clear();
                    brands.addAll( brandsResult.data.product_brands );
                    brandAdapter.notifyDataSetChanged();
                    // The panel opens only after the brands arrive. Tapping the brand button just
                    // sends the request.
                    brandPanel.setVisibility(View.VISIBLE);
                    updateBrandView();

                }else{
                    showShortToast(brandsResult.message);
                }
                break;

        }
    }

    /**
     * "desc" gets the red style and any other value gets the white and gray default. The label
     * text follows the same two cases.
     */
    private void updateSortView() {
        if (sortOrder.equals("desc")) {
            sortButton.setBackgroundResource(R.drawable.rounded_corner_red_5);
            sortText.setTextColor(getResources().getColor(R.color.mainRed));
            sortText.setText("\u6392\u5e8f\uff1a\u9500\u91cf");
        } else {
            sortButton.setBackgroundResource(R.drawable.rounded_corner_white_5);
            sortText.setTextColor( getResources().getColor(R.color.txt_light_gray) );
            sortText.setText("\u6392\u5e8f\uff1a\u9ed8\u8ba4");
        }
    }

    /**
     * The arrow points up while the panel is open and down while it is closed. Any ticked brand
     * gives the red style and shows one brand name; with none ticked, the gray style is used.
     */
    private void updateBrandView(){
        boolean isShow = brandPanel.getVisibility() == View.VISIBLE;
        for( Iterator it = selectedBrands.entrySet().iterator(); it.hasNext(); ){
            if( isShow ){
                Drawable drawable= getResources().getDrawable(R.drawable.arrow_up_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                brandText.setCompoundDrawables(null, null, drawable, null);
            }else{
                Drawable drawable= getResources().getDrawable(R.drawable.arrow_down_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                brandText.setCompoundDrawables(null, null, drawable, null);
            }
            // The loop returns on its first entry, so it works as "take one entry if the map is
            // not empty". HashMap order decides which name is shown, not the order in which brands
            // were ticked.
            String name = ((Map.Entry)it.next()).getValue().toString();
            brandButton.setBackgroundResource(R.drawable.rounded_corner_red_5);
            brandText.setTextColor(getResources().getColor(R.color.mainRed));
            brandText.setText( "\u54c1\u724c\uff1a" + name + "\u7b49" );
            return;
        }
        if( isShow ){
            Drawable drawable= getResources().getDrawable(R.drawable.arrow_up_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            brandText.setCompoundDrawables(null, null, drawable, null);
        }else{
            Drawable drawable= getResources().getDrawable(R.drawable.arrow_down_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            brandText.setCompoundDrawables(null, null, drawable, null);
        }
        brandButton.setBackgroundResource(R.drawable.rounded_corner_white_5);
        brandText.setTextColor(getResources().getColor(R.color.txt_light_gray));
        brandText.setText("\u54c1\u724c\uff1a\u5168\u90e8");
    }

    private void requestProducts() {
        // Example: with pages 1 to 3 loaded, a MORE request sends page 4, and a refresh sends page
        // 1.
        if (loadType == LIST_GET_TYPE.REFRESH) {
            page = 1;
        } else {
            page++;
        }
        // Done before building the params so brand_id matches the current ticks.
        buildBrandIds();
        ProductsParams params = new ProductsParams();
        // Search text and company filter are sent empty, so only type, child, brand and sort
        // narrow this list.
        params.q = "";
        params.fid = selectedTypeId;
        params.sid = selectedChildId;
        params.brand_id = brandIds;
        params.company_id = "";
        params.page = page;
        params.sort = sortOrder;
        sendRequest(1004, params);
    }

    /**
     * Joins the selected brand ids with commas. Example: keys "12" and "5" give "12,5" or "5,12",
     * depending on HashMap order. An empty map gives "".
     */
    private void buildBrandIds(){
        brandIds = "";
        Iterator it = selectedBrands.entrySet().iterator();
        if( it.hasNext() ){
            brandIds = ((Map.Entry)it.next()).getKey().toString();
        }
        while( it.hasNext() ){
            Map.Entry entry = (Map.Entry)it.next();
            brandIds += "," + entry.getKey().toString();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.txt_area:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://choosecountyonly")).open();
                break;

            case R.id.ly_search:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://search")).open();
                break;

            case R.id.img_scan:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://capture")).open();
                break;

            case R.id.ly_message:
                intent = new Intent(this, MyMessageActivity.class);
                startActivity( intent );
                // Opening the messages screen sets the shared unread count to zero and hides the
                // badge here.
                AddressFlags.unreadNoticeCount = 0;
                messageCountText.setText( "0" );
                messageCountText.setVisibility( View.GONE );
                break;

            case R.id.ly_brand:
                // If the panel is open, it closes and its unconfirmed ticks are dropped without a
                // reload. If it is closed, brands for the current child are requested, and the
                // 1005 result opens the panel.
                if( brandPanel.getVisibility() == View.VISIBLE ){
                    brandPanel.setVisibility( View.GONE );
                    selectedBrands.clear();
                    updateBrandView();
                }else {
                    sendRequest(1005, selectedChildId);
                }
                break;

            case R.id.ly_sort:
                // An open panel is closed and its ticks are dropped first. Brands confirmed
                // earlier with OK are kept when the panel was already closed, so the reload keeps
                // that filter.
                if( brandPanel.getVisibility() == View.VISIBLE ){
                    brandPanel.setVisibility( View.GONE );
                    selectedBrands.clear();
                    updateBrandView();
                }
                if (sortOrder.equals("desc")) {
                    sortOrder = "";
                } else {
                    sortOrder = "desc";
                }
                // The sort change reloads from page 1 with the new order.
                loadType = LIST_GET_TYPE.REFRESH;
                requestProducts();
                break;

            case R.id.img_shadow:
                // Tapping the shadow behind the panel acts like closing it with the brand button:
                // the ticks are dropped and nothing is reloaded.
                brandPanel.setVisibility( View.GONE );
                selectedBrands.clear();
                updateBrandView();
                break;

            case R.id.txt_brand_all:
                // With no brands loaded, this only closes the panel and redraws the label.
                // Otherwise it removes the brand filter and reloads, and the 1004 result redraws
                // the label.
                if( brands.size() == 0 ){
                    brandPanel.setVisibility( View.GONE );
                    updateBrandView();
                }else{
                    brandPanel.setVisibility( View.GONE );
                    selectedBrands.clear();
                    loadType = LIST_GET_TYPE.REFRESH;
                    requestProducts();
                }
                break;

            case R.id.txt_brand_ok:
                // OK reloads with the ticked brands. With no brands loaded, it only closes the
                // panel.
                if( brands.size() == 0 ){
                    brandPanel.setVisibility( View.GONE );
                }else{
                    brandPanel.setVisibility( View.GONE );
                    loadType = LIST_GET_TYPE.REFRESH;
                    requestProducts();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until the types have arrived, because the first product load comes from the
        // 1003 result. After that, each resume drops the brand filter and refreshes page 1 unless
        // skipReload is set.
        if( productTypes.size() > 0 ){
            loadType = LIST_GET_TYPE.REFRESH;
            selectedBrands.clear();
            if( !skipReload ) {
                requestProducts();
            }
            if( AddressFlags.unreadNoticeCount == 0 ){
                messageCountText.setVisibility( View.GONE );
            }else if( AddressFlags.unreadNoticeCount > 9 ){
                messageCountText.setVisibility( View.VISIBLE );
                messageCountText.setText( "9+" );
            }else{
                messageCountText.setVisibility( View.VISIBLE );
                messageCountText.setText( ""+AddressFlags.unreadNoticeCount );
            }
        }
    }

    /**
     * This is the shared way to select a type. Callers set selectedTypeId and selectedChildId
     * first; this method closes the brand panel, switches which group is expanded, clears the
     * brand filter and reloads page 1.
     */
    private void selectTypeIndex( int idx ){
        if( brandPanel.getVisibility() == View.VISIBLE ){
            brandPanel.setVisibility( View.GONE );
        }
        // Redraws the group rows so the highlight follows the selectedTypeId set by the caller.
        typeAdapter.notifyDataSetChanged();
        if( idx != selectedTypeIndex ){
            // Only the previously expanded group is collapsed, so at most one group opened here
            // stays expanded.
            typeList.collapseGroup( selectedTypeIndex );
            selectedTypeIndex = idx;

        }
        typeList.expandGroup(selectedTypeIndex, true);

        loadType = LIST_GET_TYPE.REFRESH;
        selectedBrands.clear();
        updateBrandView();
        requestProducts();
    }

    /**
     * isNew chooses the request. 1008 adds the product with a count, and 1007 sets the quantity of
     * a product already in the cart by id. Both send the auth token, and the params object comes
     * back with the result.
     */
    public void updateCart( Product product, int num, boolean isNew ) {
        if( !isNew ) {
            UpdateNumParams updateParams = new UpdateNumParams();
            updateParams.auth_token = AppConfig.authToken;
            updateParams.num = num;
            updateParams.id = product.id;
            sendRequestWithParams(1007, updateParams);
        }else{
            AddToCartParams addParams = new AddToCartParams();
            addParams.auth_token = AppConfig.authToken;
            addParams.cart.ProductID = product.id;
            addParams.cart.Number = num;
            sendRequestWithParams(1008, addParams);
        }
    }

    @Override
    protected void onRequestSuccessWithParams( Object result, int actionType, Object params ) {
        super.onRequestSuccessWithParams(result, actionType, params);
        UpdateNumParams updateParams;
        AddToCartParams addParams;

        switch ( actionType ) {
            case 1007: // cart quantity update
                UpdateNumResult updateResult = (UpdateNumResult) result;
                if( updateResult.status.equals( "ok" ) ){
                    updateParams = (UpdateNumParams) params;
                    broadcastCartCount( updateResult.data.num );
                    updateProductCount( updateParams.id, updateParams.num );
                    if( quantityDialog != null && quantityDialog.isShowing() ) {
                        quantityDialog.dismiss();
                    }
                }
                break;

            case 1008: // add to cart
                updateResult = (UpdateNumResult) result;
                if( updateResult.status.equals( "ok" ) ){
                    addParams = (AddToCartParams) params;
                    broadcastCartCount( updateResult.data.num );
                    updateProductCount( addParams.cart.ProductID, addParams.cart.Number );
                    if( quantityDialog != null && quantityDialog.isShowing() ) {
                        quantityDialog.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * Updates only the first product whose id matches, then stops. With no match, nothing changes.
     */
    private void updateProductCount( String productId, int cart_num ){
        for (Product product : products) {
            if (product.id.equals( productId )) {
                product.cart_num = cart_num;
                productAdapter.notifyDataSetChanged();
                updateEmptyView();
                break;
            }
        }
    }

    /**
     * Creates a new dialog on each call and replaces the field. Its refresh callback reads the
     * field's buyCount when it runs.
     */
    public void showQuantityDialog( final Product product ) {
        quantityDialog = new ProductDetailDialog(this, new Refreshable() {
            @Override
            public void refresh() {
                // A cart_num of 0 means the product is not in the cart yet, so the request is an
                // add. Example: cart_num 0 and buyCount 3 send 1008 with Number 3; cart_num 2
                // sends 1007 with num 3.
                updateCart( product, quantityDialog.buyCount, product.cart_num == 0 );
            }

            @Override
            public void reset() {}
        });
        quantityDialog.show();
        quantityDialog.showProduct( product, product.cart_num );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(areaChangeReceiver);
    }

    private BroadcastReceiver areaChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent) {
            if( intent.getAction().equals( "android.intent.action.ChangeArea" )) {
                // Clearing the child makes the coming 1003 result pick the first child of the kept
                // group, instead of searching the new types for the old child.
                selectedChildId = "";

                sendRequest(1003, null);

                areaText.setText( AppConfig.countyName );
            }
        }
    };

    /**
     * Searches every group for the child id and selects the group that contains it. If no group
     * has it, the current group stays selected and its first child is chosen. Before the types are
     * loaded, it only stores the id for the 1003 result to resolve later.
     */
    public void selectChild( String childId) {
        skipReload = false;
        this.selectedChildId = childId;
        if( productTypes.size() > 0 ){
            for(int i = 0; i < productTypes.size(); i++ ){
                ProductsType type = productTypes.get( i );
                for( ProductsTypeChild child: type.children ){
                    if( child.id.equals( selectedChildId ) ){
                        this.selectedTypeId = type.id;
                        selectTypeIndex(i);
                        return;
                    }
                }
            }
            this.selectedTypeId = productTypes.get(selectedTypeIndex).id;
            if( productTypes.get(selectedTypeIndex).children != null && productTypes.get(selectedTypeIndex).children.size() > 0 ) {
                selectedChildId = productTypes.get(selectedTypeIndex).children.get(0).id;
            }
            selectTypeIndex(selectedTypeIndex);
        }
    }

    private enum LIST_GET_TYPE {
        REFRESH, MORE;
    }

    /**
     * Draws the shared productTypes list. Highlighting and clicks read and write the activity's
     * selection fields directly.
     */
    class TypeAdapter extends BaseExpandableListAdapter {
        private Context    context;
        private LayoutInflater 	inflater;
        private ArrayList<ProductsType> types;

        public TypeAdapter(Context context, ArrayList<ProductsType> types) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.types = types;
        }

        @Override
        public int getGroupCount() {
            return types == null ? 0 : types.size();
        }

        @Override
        public int getChildrenCount( int i ) {
            // Indexes past the end count as having no children. Indexes in range read children
            // without a null check.
            return types.size() <= i ? 0 : types.get(i).children.size();
        }

        @Override
        public Object getGroup( int i ) {
            return types != null && types.size() > i ? types.get(i) : null;
        }

        @Override
        public Object getChild( int i, int j ) {
            return types != null && types.size() > i && types.get(i).children.size() > j ? types.get(i).children.get(j) : null;
        }

        @Override
        public long getGroupId( int i ) {
            // Positions are used as ids, which is why hasStableIds returns false.
            return i;
        }

        @Override
        public long getChildId( int i, int j ) {
            return j;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView( final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupViewHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.exp_prod_head, null);
                // Group rows are a quarter of the width wide and an eighth of the width tall. On a
                // 1080 px screen this gives 270 by 135.
                convertView.setLayoutParams( new AbsListView.LayoutParams( screenWidth/4, screenWidth/8) );
                groupHolder.headerBg = convertView.findViewById( R.id.ly_exp_head_bg );
                groupHolder.titleText = (TextView) convertView.findViewById(R.id.txt_type_head);
                groupHolder.arrowImage = (ImageView) convertView.findViewById(R.id.img_type_arrow);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupViewHolder) convertView.getTag();
            }
            final ProductsType type = (ProductsType)getGroup( groupPosition );
            if ( type == null) {
                convertView = null;
            } else {
                groupHolder.titleText.setText( type.name );
                // A group is highlighted only while it is selected and typeExpanded is true. A
                // group collapsed by the user is drawn plain.
                if( typeExpanded && type.id.equals( selectedTypeId ) ){
                    groupHolder.headerBg.setBackgroundColor( getResources().getColor( R.color.pink ) );
                    groupHolder.arrowImage.setImageResource( R.drawable.arrow_down_gray );
                }else{
                    groupHolder.headerBg.setBackgroundColor( getResources().getColor( R.color.light_gray ) );
                    groupHolder.arrowImage.setImageResource( R.drawable.arrow_right_gray );
                }
                convertView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        // Tapping the selected, expanded group only collapses it and does not
                        // reload. Tapping any other group selects it with its first child, or with
                        // none if it has no children, and reloads.
                        if( typeExpanded && type.id.equals( selectedTypeId ) ){
                            typeExpanded = false;
                            typeList.collapseGroup( selectedTypeIndex );
                            groupHolder.headerBg.setBackgroundColor( getResources().getColor( R.color.light_gray ) );
                            groupHolder.arrowImage.setImageResource( R.drawable.arrow_right_gray );
                        }else{
                            typeExpanded = true;
                            selectedTypeId = type.id;
                            if( type.children.size() > 0 ) {
                                selectedChildId = type.children.get(0).id;
                            }else{
                                selectedChildId = "";
                            }
                            selectTypeIndex(groupPosition);
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public View getChildView( final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
            ContentViewHolder contentHolder;
            if (convertView == null) {
                contentHolder = new ContentViewHolder();
                convertView = inflater.inflate(R.layout.exp_prod_content, null);
                // Child rows are a quarter of the width wide and a tenth of the width tall, for
                // example 270 by 108.
                convertView.setLayoutParams( new AbsListView.LayoutParams( screenWidth/4, screenWidth/10) );
                contentHolder.contentText = (TextView) convertView.findViewById(R.id.txt_type_content);
                convertView.setTag(contentHolder);
            } else {
                contentHolder = (ContentViewHolder) convertView.getTag();
            }
            final ProductsTypeChild child = (ProductsTypeChild)getChild( groupPosition, childPosition );
            if (child == null) {
                convertView = null;
            } else {
                contentHolder.contentText.setText( child.name );
                if( typeExpanded && child.id.equals( selectedChildId ) ){
                    contentHolder.contentText.setTextColor( getResources().getColor( R.color.mainRed ) );
                }else{
                    contentHolder.contentText.setTextColor( getResources().getColor( R.color.darkGray ) );
                }
                contentHolder.contentText.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        // Tapping the child that is already selected does nothing. Tapping another
                        // child selects it and its group, and reloads page 1.
                        if( !child.id.equals( selectedChildId ) ){
                            selectedChildId = child.id;
                            selectTypeIndex( groupPosition );
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable( int i, int j ) {
            return true;
        }
    }

    class GroupViewHolder {
        private View 			headerBg;
        private TextView		titleText;
        private ImageView		arrowImage;
    }

    class ContentViewHolder {
        private TextView		contentText;
    }

    /**
     * Lists the loaded brands. A row's tick state comes from selectedBrands, so a recycled row
     * shows the state of the brand it is now bound to.
     */
    class BrandAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater 	inflater;
        private ArrayList<ProductBrand> brands;

        public BrandAdapter(Context context, ArrayList<ProductBrand> brands) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.brands = brands;
        }

        @Override
        public int getCount() {
            return brands == null ? 0 : brands.size();
        }

        @Override
        public Object getItem( int i ) {
            return brands == null ? null : brands.get(i);
        }

        @Override
        public long getItemId( int i ) {
            return i;
        }

        @Override
        public View getView( int i, View view, ViewGroup viewGroup) {
            final BrandViewHolder holder;
            if (view == null) {
                holder = new BrandViewHolder();
                view = inflater.inflate(R.layout.item_brand_lst, null);
                holder.nameText = (TextView) view.findViewById(R.id.txt_brand_name);
                holder.logoImage = (ImageView) view.findViewById( R.id.img_brand );
                view.setTag(holder);
            } else {
                holder = (BrandViewHolder) view.getTag();
            }
            final ProductBrand productBrand = (ProductBrand) getItem( i );
            if ( productBrand == null) {
                view = null;
            } else {
                holder.nameText.setText( productBrand.product_brand );
                holder.nameText.setTextColor( getResources().getColor( selectedBrands.containsKey( productBrand.id ) ? R.color.mainRed :R.color.txt_light_gray ) );
                holder.logoImage.setSelected( selectedBrands.containsKey( productBrand.id ) );
                // A tap flips the row's look and adds or removes the map entry. The brand label
                // changes only on the next updateBrandView, and the list is filtered only after
                // OK.
                view.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view1 ) {
                        if( holder.logoImage.isSelected() ){
                            holder.logoImage.setSelected( false );
                            holder.nameText.setTextColor( getResources().getColor( R.color.txt_light_gray ) );
                            if( selectedBrands.containsKey(productBrand.id ) ) {
                                selectedBrands.remove(productBrand.id);
                            }
                        }else{
                            holder.logoImage.setSelected( true );
                            holder.nameText.setTextColor( getResources().getColor( R.color.mainRed ) );
                            if( !selectedBrands.containsKey(productBrand.id ) ) {
                                selectedBrands.put(productBrand.id, productBrand.product_brand);
                            }
                        }
                    }
                });
            }
            return view;
        }
    }

    class BrandViewHolder {
        TextView				nameText;
        ImageView				logoImage;
    }
}
