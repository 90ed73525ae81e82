/*
 * Renders a template activity page from the Activities object passed as "data": title bar,
 * optional background colour, a header holding a banner and a horizontal coupon strip, and a
 * ListView whose rows are the activity's floor images. Tapping an uncollected coupon sends request
 * 1016 with its id, and a successful reply marks that coupon collected and refreshes the strip.
 * Tapping a floor hands its link to openLink, which either navigates directly or fetches another
 * activity with request 1035. The reply to 1035 then picks the next screen from is_seckill and
 * template. The floor list is copied once from the activity and read by FloorAdapter through the
 * outer instance.
 */
package com.beltara.jinhuobao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.adapter.CouponAdapter;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.ActivitiesResult;
import com.beltara.jinhuobao.model.GetCouponResult;
import com.beltara.jinhuobao.view.HorizontalListView;

import java.util.ArrayList;

public class SecondaryImageActivity extends BaseActivity {
    private View cartLayout;
    private TextView cartCount;
    private ListView listView;

    private ActivitiesResult.Activities activities;
    private FloorAdapter adapter;
    /**
     * Backing list for FloorAdapter; filled once in initViews and not changed afterwards.
     */
    private ArrayList<ActivitiesResult.Floor> floors = new ArrayList<>();
    /**
     * Created only when coupons exist, which is also the only case where coupon taps, and so 1016
     * replies, can happen.
     */
    private CouponAdapter couponAdapter;

    /**
     * Set in initViews before any adapter is built; the banner, the coupon adapter and every floor
     * row size themselves from it.
     */
    private int screenWidth;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_secondary_normal;
    }

    @Override
    protected int getTitleResId() {
        // There is no title resource. The title text is set from activities.title in
        // initTitleBar.
        return 0;
    }

    @Override
    protected void initViews() {
        // Must be present; title, background, banner, coupons and floors are all read from it
        // without null checks.
        activities = getIntent().getParcelableExtra( "data" );

        // Runs first so the title and cart badge are filled from activities before the rest of the
        // page is built.
        initTitleBar();

        LinearLayout mainLayout = (LinearLayout) findViewById( R.id.ly_main );
        if( !TextUtils.isEmpty( activities.background_color ) ) {
            // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException
            // for text it can't parse.
            mainLayout.setBackgroundColor( Color.parseColor( activities.background_color ) );
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize( size );
        screenWidth = size.x;

        // Inflated without a parent; it is attached to the list later through addHeaderView.
        View header = LayoutInflater.from( this )
                .inflate( R.layout.header_secondary, null );

        if( !TextUtils.isEmpty( activities.pic_url ) ) {
            ImageView imgPic = (ImageView)header.findViewById( R.id.img_header );

            // Three eighths of the width, e.g. 1080 px gives 405 px, the same height FloorAdapter
            // gives each floor row.
            int picHeight = screenWidth * 3 / 8;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, picHeight );

            imgPic.setLayoutParams( layoutParams );

            AppUtils.loadDrawableWebp( this, imgPic, activities.pic_url );
        }

        // coupons must be non-null; with an empty list the strip keeps its layout size and gets no
        // adapter or click handling.
        if( activities.coupons.size() > 0 ) {
            HorizontalListView lstCoupon = (HorizontalListView) header.findViewById( R.id.lst_coupon );
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx( this, 96.0f ) );
            lstCoupon.setLayoutParams( layoutParams );

            couponAdapter = new CouponAdapter( SecondaryImageActivity.this,
                    activities.coupons, screenWidth );

            lstCoupon.setAdapter( couponAdapter );

            lstCoupon.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only a coupon with has_collect 0 sends a request, so tapping a collected one
                    // does nothing; i indexes activities.coupons directly because the strip has no
                    // header.
                    if( activities.coupons.get( i ).has_collect == 0 ) {
                        sendRequestWithParams( 1016, activities.coupons.get( i ).id );
                    }
                }
            } );
        }

        listView = (ListView) findViewById( R.id.lst );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The banner header occupies position 0 and is not a floor, so taps on it are
                // ignored.
                if( position == 0 && listView.getHeaderViewsCount() > 0 ) {
                    return;
                }

                // Shifts past the header: with one header, position 3 maps to floors index 2.
                ActivitiesResult.Floor floor = floors.get( listView.getHeaderViewsCount() > 0 ? position - 1 : position );

                openLink( floor.link );
            }
        } );

        // Added before setAdapter, the order ListView requires for a header on older platform
        // versions.
        listView.addHeaderView( header );

        // Filled before the adapter is built so its first getCount already sees every floor.
        floors.addAll( activities.floors );

        adapter = new FloorAdapter( this );

        listView.setAdapter( adapter );
    }

    private void initTitleBar() {
        ((TextView) findViewById( R.id.txt_title )).setText( activities.title );

        final ImageView titleBack = (ImageView) findViewById( R.id.img_title_back );

        titleBack.setVisibility( View.VISIBLE );
        titleBack.setOnClickListener( this );

        cartLayout = findViewById( R.id.ly_cart );
        cartLayout.setOnClickListener( this );
        cartCount = (TextView) findViewById( R.id.txt_cart_count );
        // Concatenation makes setText show the count as text instead of reading the int as a
        // string resource id.
        cartCount.setText( "" + AddressFlags.cartCount );
    }

    @Override
    public void onClick(View v) {
        super.onClick( v );

        switch( v.getId() ) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.ly_cart:
                Intent intent = new Intent( this, CartActivity.class );
                intent.putExtra( "type", 0 );
                startActivity( intent );
                break;
        }
    }

    /**
     * link must be non-null. The checks run in order and the first substring match wins, so any
     * link containing "activity" takes the first branch even if it also holds "products?"; a link
     * matching nothing and lacking an http scheme is ignored.
     */
    private void openLink(String link) {
        if( link.contains( "activity" ) ) {
            // Takes the text after the last slash, e.g. ".../activity/42" gives "42"; a link
            // ending in a slash yields an empty id and sends nothing.
            String id = link.substring( link.lastIndexOf( "/" ) + 1 );
            if( !TextUtils.isEmpty( id ) ) {
                sendRequestWithParams( 1035, id );
            }
        } else if( link.contains( "products/list" ) ) {
            // Takes the text after the last '#', e.g. ".../products/list#17" gives "17"; with no
            // '#' the index is -1 + 1 = 0 and the whole link becomes the id.
            String id = link.substring( link.lastIndexOf( "#" ) + 1 );
            // Inside the tabs the parent opens the products tab on that child. Opened from Home,
            // this page has no parent, so the running tabs are brought back with the child id.
            if( !TextUtils.isEmpty( id ) ) {
                if( getParent() instanceof TabMainActivity ) {
                    ( (TabMainActivity) getParent() ).openProductsTab( id );
                } else {
                    Intent intent = new Intent( this, TabMainActivity.class );
                    // CLEAR_TOP with SINGLE_TOP reuses a running TabMainActivity and closes the
                    // screens above it rather than starting a second instance.
                    intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                    intent.putExtra( "childId", id );
                    startActivity( intent );
                }
            }
        } else if( link.contains( "products?" ) ) {
            // Takes the value after the last '=', e.g. ".../products?id=5" gives "5", and opens it
            // through the router's notice route.
            String id = link.substring( link.lastIndexOf( "=" ) + 1 );
            if( !TextUtils.isEmpty( id ) ) {
                cn.campusapp.router.route.ActivityRoute routerRequest = (cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute( "JHBActivity://notice/" + id );
                routerRequest.open();
            }
        } else if( link.contains( "lottery" ) ) {
            Intent intent = new Intent( this, WebActivity.class );
            // Any link containing "lottery" opens the same fixed relative path; the link's own
            // text isn't passed on.
            intent.putExtra( "url", "mall/lottery" );
            startActivity( intent );
        } else if( AppUtils.hasHttpScheme( link ) ) {
            Intent intent = new Intent( this, WebActivity.class );
            intent.putExtra( "url", link );
            startActivity( intent );
        }
    }

    @Override
    protected void onRequestSuccessWithParams(Object obj, int method, Object req) {
        super.onRequestSuccessWithParams( obj, method, req );
        switch( method ) {
            case 1016:
                GetCouponResult result = (GetCouponResult) obj;
                if( result.status.equals( "ok" ) ) {
                    String couponId = (String) req;

                    // Marks the first coupon whose id matches and stops; an id that isn't found
                    // changes nothing.
                    for( int i = 0; i < activities.coupons.size(); i++ ) {
                        if( couponId.equals( activities.coupons.get( i ).id ) ) {
                            activities.coupons.get( i ).has_collect = 1;

                            couponAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    showShortToast( result.message );
                }
                break;
            case 1035:
                ActivitiesResult result1 = (ActivitiesResult) obj;

                if( result1.status.equals( "ok" ) ) {
                    String activityId = (String) req;

                    if( result1.data.is_seckill ) {
                        // A seckill activity with no products on either day opens nothing and
                        // shows no message.
                        if( result1.data.today_products.size() > 0 || result1.data.tomorrow_products.size() > 0 ) {
                            cn.campusapp.router.route.ActivityRoute routerRequest = (cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute( "JHBActivity://seckill/" + activityId );
                            routerRequest.withParams( "data", result1.data );
                            routerRequest.open();
                        }
                    } else {
                        // Only templates 0, 1, 3, 9 and 10 have a screen, and any other value is
                        // ignored; template 10 opens another instance of this activity, so nested
                        // pages stack.
                        switch( result1.data.template ) {
                            case 0:
                                Intent intent0 = new Intent( this, SecondaryNormalActivity.class );
                                intent0.putExtra( "data", result1.data );
                                startActivity( intent0 );
                                break;
                            case 1:
                                Intent intent1 = new Intent( this, SecondaryWaterfallActivity.class );
                                intent1.putExtra( "data", result1.data );
                                startActivity( intent1 );
                                break;
                            case 3:
                                Intent intent3 = new Intent( this, SecondaryPriceActivity.class );
                                intent3.putExtra( "data", result1.data );
                                startActivity( intent3 );
                                break;
                            case 9:
                                Intent intent9 = new Intent( this, SecondaryFloorActivity.class );
                                intent9.putExtra( "data", result1.data );
                                startActivity( intent9 );
                                break;
                            case 10:
                                Intent intent10 = new Intent( this, SecondaryImageActivity.class );
                                intent10.putExtra( "data", result1.data );
                                startActivity( intent10 );
                                break;
                        }
                    }
                } else {
                    showShortToast( result1.message );
                }
                break;
        }
    }

    /**
     * Stored in each row's tag so a recycled row skips findViewById.
     */
    class ItemHolder {
        ImageView image;
    }

    class FloorAdapter extends BaseAdapter {
        private SecondaryImageActivity activity;
        private LayoutInflater inflater;

        public FloorAdapter(Context context) {
            // The context must be this activity, since the cast fails for any other type.
            this.activity = (SecondaryImageActivity) context;
            inflater = LayoutInflater.from( activity );
        }

        @Override
        public int getCount() {
            // Reads the outer activity's floors list, so changes to it show only after
            // notifyDataSetChanged.
            return floors.size();
        }

        @Override
        public Object getItem(int i) {
            return floors.get( i );
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemHolder holder;
            if( view == null ) {
                holder = new ItemHolder();

                view = inflater.inflate( R.layout.item_secondary_image, null );

                holder.image = (ImageView) view.findViewById( R.id.img_pic );

                // Height is set only when a row is first created; recycled rows keep it, which
                // works because every row uses the same width-based height.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 3 / 8 );

                holder.image.setLayoutParams( layoutParams );

                view.setTag( holder );
            } else {
                holder = (ItemHolder) view.getTag();
            }

            ActivitiesResult.Floor floor = (ActivitiesResult.Floor) getItem( i );

            if( floor == null ) {
                return null;
            } else {
                // The image is loaded on every bind so a recycled row shows the floor now at its
                // position instead of the one it showed before.
                AppUtils.loadBitmapWebp( activity, holder.image, floor.floor_url );
            }

            return view;
        }
    }
}
