/*
 * Shows a flash-sale activity passed in the intent as "data": a banner image, a SeckillView pager
 * with two pages chosen by today/tomorrow tabs, and a cart shortcut showing
 * AddressFlags.cartCount. Pull-to-refresh asks for the activity again by the "id" extra with
 * request 1035. When the reply is still a seckill activity, the new data goes into the pager. A
 * layout listener measures the banner once and only then registers this activity as scroll
 * listener, so onScrollChanged can show the tab bar after the banner scrolls away. rushProduct
 * sends request 1045 for a product, and onRequestSuccess reports the result and broadcasts the new
 * cart count.
 */
package com.beltara.jinhuobao.activity;

import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.data.ScrollListener;
import com.beltara.jinhuobao.model.ActivitiesResult;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.view.ObservableScrollView;
import com.beltara.jinhuobao.view.SeckillView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class SeckillActivity extends BaseActivity implements ScrollListener {
    private ObservableScrollView scrollView;
    private PtrClassicFrameLayout refreshLayout;

    private ImageView imgHeader;
    private TextView txtToday;
    private TextView txtToday1;
    private TextView txtTomorrow;
    private TextView txtTomorrow1;
    private TextView txtRedBg;
    private TextView txtRedBg1;
    private LinearLayout mainLayout;

    /**
     * Display width in pixels; the tab highlight's width, offset and slide distance all come from
     * it.
     */
    private int screenWidth;
    /**
     * Measured banner height; it stays 0 until the first global layout, which is also when scroll
     * events start being delivered here.
     */
    private int headerHeight;
    /**
     * A third of half the screen width. The highlight is half the screen minus this gap, centred
     * by a left margin of half the gap.
     */
    private int gap;

    private FrameLayout tabLayout;
    private SeckillView productPager;

    private View cartLayout;
    private TextView cartCount;

    private String activityId;
    /**
     * Must be supplied in the intent, since initViews reads pic_url from it without a null check;
     * a successful refresh replaces it.
     */
    private ActivitiesResult.Activities activities;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_seckill;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_second_kill;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility( View.VISIBLE );

        cartLayout = findViewById( R.id.ly_cart );
        cartLayout.setOnClickListener( this );
        cartCount = (TextView) findViewById( R.id.txt_cart_count );
        // Concatenating with an empty string makes setText show the number instead of treating the
        // int as a string resource id.
        cartCount.setText( "" + AddressFlags.cartCount );
        // "data" seeds the first render, while "id" is only used later as the parameter
        // pull-to-refresh sends.
        activities = getIntent().getParcelableExtra( "data" );
        activityId = getIntent().getStringExtra( "id" );


        imgHeader = (ImageView) findViewById( R.id.img_header );

        refreshLayout = (PtrClassicFrameLayout) findViewById( R.id.refresh_header );
        refreshLayout.setPtrHandler( new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 请求新数据
                sendRequestWithParams( 1035, activityId );
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is offered only when the content is at its top, so pulling inside a
                // scrolled list scrolls it instead of refreshing.
                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown( frame, content, header );
            }
        } );

        scrollView = (ObservableScrollView) findViewById( R.id.scrollview );

        txtToday = (TextView) findViewById( R.id.txt_today );
        txtToday.setOnClickListener( this );
        txtToday1 = (TextView) findViewById( R.id.txt_today_1 );
        txtToday1.setOnClickListener( this );
        txtTomorrow = (TextView) findViewById( R.id.txt_tomorrow );
        txtTomorrow.setOnClickListener( this );
        txtTomorrow1 = (TextView) findViewById( R.id.txt_tomorrow_1 );
        txtTomorrow1.setOnClickListener( this );
        txtRedBg = (TextView) findViewById( R.id.txt_red_bg );
        txtRedBg1 = (TextView) findViewById( R.id.txt_red_bg_1 );

        tabLayout = (FrameLayout) findViewById( R.id.ly_tab );
        mainLayout = (LinearLayout) findViewById( R.id.ly_main );

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize( size );
        screenWidth = size.x;
        // For a 1080 px screen: half is 540, gap is 180, so the highlight is 360 px wide with a 90
        // px left margin, leaving 90 px free on the right of the left half.
        gap = (screenWidth / 2) / 3;


        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( screenWidth / 2 - gap,
                AppUtils.dpToPx( this, 36.0f ) );
        layoutParams.leftMargin = gap / 2;

        // Both highlight copies get the same params object, so they always share size and offset.
        txtRedBg.setLayoutParams( layoutParams );
        txtRedBg1.setLayoutParams( layoutParams );

        // Without a picture URL the banner keeps its layout height and nothing is loaded into it.
        if( !TextUtils.isEmpty( activities.pic_url ) ) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgHeader.getLayoutParams();

            // Three eighths of the width, e.g. 1080 px wide gives a 405 px tall banner.
            params.height = screenWidth * 3 / 8;
            imgHeader.setLayoutParams( params );

            AppUtils.loadBitmapWebp( this, imgHeader, activities.pic_url );
        }
        // The pager must exist before any tab click or refresh reply touches productPager; the
        // header measurement only queues a listener that runs on the next layout pass.
        initPager();
        measureHeaderHeight();

        cartLayout.setFocusable(true);
        cartLayout.setFocusableInTouchMode(true);
        cartLayout.requestFocus();
    }

    @Override
    protected void onRequestSuccessWithParams(Object obj, int method, Object request) {
        super.onRequestSuccessWithParams( obj, method, request );
        switch( method ) {
            case 1035:
                ActivitiesResult result1 = (ActivitiesResult) obj;

                // Only an ok reply that is still a seckill activity replaces the data; any other
                // reply leaves the pager on its previous data.
                if( result1.status.equals( "ok" ) ) {
                    if( result1.data.is_seckill ) {
                        activities = result1.data;

                        productPager.setViewPageData( activities );
                    }
                }
                // Runs whatever the status, so the refresh indicator stops after every 1035 reply;
                // the failure path does the same.
                refreshLayout.refreshComplete();
                break;
        }
    }

    @Override
    protected void onRequestFailureWithParams(int method, Object request) {
        super.onRequestFailureWithParams( method, request );
        switch( method ) {
            case 1035:
                refreshLayout.refreshComplete();
                break;
        }
    }

    private void measureHeaderHeight() {
        ViewTreeObserver vto = imgHeader.getViewTreeObserver();
        if( vto != null ) {
            vto.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removed on the first call so the height is read once and the scroll listener
                    // is registered a single time.
                    imgHeader.getViewTreeObserver().removeOnGlobalLayoutListener( this );

                    headerHeight = imgHeader.getMeasuredHeight();

                    // Registering here rather than in initViews ensures headerHeight is already
                    // measured before onScrollChanged compares against it.
                    scrollView.setScrollViewListener( SeckillActivity.this );
                }
            } );
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick( v );
        switch( v.getId() ) {
            case R.id.txt_today:
            case R.id.txt_today_1:
                // Index 0 is today's page and 1 is tomorrow's, the same indices updatePageTabs
                // uses for highlight and colours.
                productPager.setCurrentPage( 0 );
                break;
            case R.id.txt_tomorrow:
            case R.id.txt_tomorrow_1:
                productPager.setCurrentPage( 1 );
                break;
            case R.id.ly_cart:
                Intent intent = new Intent( this, CartActivity.class );
                intent.putExtra( "type", 0 );
                startActivity( intent );
                break;
        }
    }

    /**
     * Slides both highlight copies by half a screen per page index and makes the selected labels
     * white, the others gray; e.g. position 1 on a 1080 px screen moves the highlight 540 px, from
     * x 90 to x 630 in the right half.
     */
    public void updatePageTabs(int position) {
        txtRedBg.animate().translationX( screenWidth / 2.0f * position ).setDuration( 250 );
        txtRedBg1.animate().translationX( screenWidth / 2.0f * position ).setDuration( 250 );

        txtToday.setTextColor( getResources().getColor( position == 0 ? R.color.white : R.color.txt_black_gray ) );
        txtToday1.setTextColor( getResources().getColor( position == 0 ? R.color.white : R.color.txt_black_gray ) );
        txtTomorrow.setTextColor( getResources().getColor( position == 1 ? R.color.white : R.color.txt_black_gray ) );
        txtTomorrow1.setTextColor( getResources().getColor( position == 1 ? R.color.white : R.color.txt_black_gray ) );
    }

    private void initPager() {
        productPager = new SeckillView( this );

        productPager.setViewPageData( activities );

        mainLayout.addView( productPager );
    }

    public void rushProduct(String productId) {
        // No product id is kept here; the outcome returns through onRequestSuccess under 1045.
        sendRequest( 1045, productId );
    }

    @Override
    protected void onRequestSuccess(Object obj, int method) {
        super.onRequestSuccess( obj, method );
        switch( method ) {
            case 1045:
                DefaultResult result = (DefaultResult) obj;

                // An ok reply carrying a message is shown as-is and leaves the cart count alone;
                // only an ok reply with an empty message counts as added and broadcasts
                // cart_for_nav.
                if( result.status.equals( "ok" ) ) {
                    if( !TextUtils.isEmpty( result.message ) ) {
                        showShortToast( result.message );
                    } else {
                        showShortToast( "已加入购物车" );
                        broadcastCartCount( result.cart_for_nav );
                    }
                } else {
                    showShortToast( result.message );
                }
                break;
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        // At or above the banner's bottom the tab bar is hidden; one pixel past it, e.g. y 406
        // with a 405 px banner, it appears.
        if( y <= headerHeight ) {
            tabLayout.setVisibility( View.GONE );
        }else{
            tabLayout.setVisibility( View.VISIBLE );
        }
    }
}
