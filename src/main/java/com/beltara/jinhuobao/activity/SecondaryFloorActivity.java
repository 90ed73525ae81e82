/*
 * Shows one promotion screen built from the parcelable passed in the intent: a header with a
 * banner, collectable coupons and a strip of floor tabs, then a list in which each floor is split
 * into rows of up to two products. The list and the tabs follow each other both ways. Scrolling
 * picks the tab of the top row and moves both strips, while tapping a tab or choosing one in the
 * category dialog scrolls the list to that floor. A second tab strip outside the list appears once
 * the header scrolls away. Add, minus and product-dialog actions send cart requests whose replies
 * update the badge, the product's cart_num and the list, and onDestroy broadcasts a cart change if
 * any of them succeeded.
 */
package com.beltara.jinhuobao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.adapter.CouponAdapter;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.ActivitiesResult;
import com.beltara.jinhuobao.model.AddToCartParams;
import com.beltara.jinhuobao.model.GetCouponResult;
import com.beltara.jinhuobao.model.UpdateNumParams;
import com.beltara.jinhuobao.model.UpdateNumResult;
import com.beltara.jinhuobao.view.HorizontalListView;
import com.beltara.jinhuobao.view.ProductDetailDialog;
import com.beltara.jinhuobao.view.Refreshable;
import com.beltara.jinhuobao.view.SecondaryTabDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class SecondaryFloorActivity extends BaseActivity {
	/**
	 * Floors from the intent payload; a floor's index here is also its tab position and the
	 * tabIndex of its sections.
	 */
	private ArrayList<ActivitiesResult.Floor> floors = new ArrayList<ActivitiesResult.Floor>();
	/**
	 * Tab labels, one per floor in the same order, built by buildFloorNames and shown in both
	 * strips through tabAdapter.
	 */
	private ArrayList<String> floorNames = new ArrayList<String>();
	/**
	 * Position of the highlighted tab, changed by list scrolling, tab taps and the category
	 * dialog; TabAdapter and updateTabSelection read it.
	 */
	private int selectedIndex = 0;
	/**
	 * Tab selected before the last change; scrollTabStrips compares it with selectedIndex to tell
	 * which way the selection moved.
	 */
	private int previousIndex = 0;
	private ArrayList<Section> sections = new ArrayList<Section>();		//每个楼层按每行2个商品拆分成多个row
	
	private SecondaryTabDialog categoryPopup;
	private ProductDetailDialog productPopup;
	private TabAdapter tabAdapter;
	private FloorAdapter floorAdapter;
	private HorizontalListView topTabList, bottomTabList;;
	private ListView listView;
	private TextView cartCountText;
	/**
	 * Holds the second tab strip outside the list; it is visible only while the list header, which
	 * holds the first strip, is scrolled off screen.
	 */
	private FrameLayout tabContainer;
	private ActivitiesResult.Activities activities;
	private View cartLayout;
	/**
	 * Set after any successful add or update of a cart line, so onDestroy knows to broadcast a
	 * cart change.
	 */
	private boolean cartChanged = false;
	/**
	 * Screen size in pixels: the width sizes the header image and decides whether the tab arrows
	 * show, and the height picks the scroll target in updateTabSelection.
	 */
	private int screenWidth, screenHeight;
	private ImageView arrowTop, arrowBottom;
	private CouponAdapter couponAdapter;
	
	@Override
	protected int getLayoutResId(){
		return R.layout.activity_secondary_floor;
	}
	
	@Override
	protected int getTitleResId(){
		return 0;
	}
	
	@Override
	protected void initViews(){
		// The activity needs the parcelable "data" extra; the floors and all other content are
		// read from it straight away.
		activities = getIntent().getParcelableExtra("data");
		floors = activities.floors;
		initTitleBar();
		View layout = findViewById(R.id.ly_main);
		if(!TextUtils.isEmpty(activities.background_color)){
			// Color.parseColor throws on a string it cannot parse, so background_color must be a
			// colour string such as #RRGGBB.
			layout.setBackgroundColor(Color.parseColor(activities.background_color));
		}
		Display display = getWindowManager().getDefaultDisplay();		  
        Point outSize = new Point();
        display.getSize(outSize);
        screenWidth = outSize.x;
        screenHeight = outSize.y;
		listView = (ListView)findViewById(R.id.lst);
		View headerView = LayoutInflater.from(this).inflate(R.layout.header_secondary_floor, null);
		if(!TextUtils.isEmpty(activities.pic_url)){
			ImageView topImg = (ImageView)headerView.findViewById(R.id.img_header);
			// The header banner is 3/8 of the screen width high, e.g. a screen 1080 px wide gives
			// 405 px.
			int topHeight = screenWidth*3/8;
			topImg.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight));
			AppUtils.loadDrawableWebp(this, topImg, activities.pic_url);
		}
		
		if(activities.coupons.size() >0 ){
			HorizontalListView couponList = (HorizontalListView)headerView.findViewById(R.id.lst_coupon);
			couponList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 96)));
			couponAdapter = new CouponAdapter(this, activities.coupons, screenWidth);
			couponList.setAdapter(couponAdapter);
			couponList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Only coupons not yet collected send request 1016; the coupon id goes along
					// as the request info and is matched again in onRequestSuccessWithParams.
					if(activities.coupons.get(position).has_collect == 0){
						sendRequestWithParams(1016, activities.coupons.get(position).id);
					}
				}
				
			});
		}
		// floorNames must be filled before the total tab width below is computed from its size.
		buildFloorNames();
		tabContainer = (FrameLayout)findViewById(R.id.fy_tab1);
		tabContainer.setVisibility(View.GONE);
		topTabList = (HorizontalListView)headerView.findViewById(R.id.lst_h);
		bottomTabList = (HorizontalListView)findViewById(R.id.lst_h1);
		topTabList.setOnItemClickListener(tabItemClickListener);
		bottomTabList.setOnItemClickListener(tabItemClickListener);
		arrowTop = (ImageView)headerView.findViewById(R.id.img_arrow);
		arrowTop.setOnClickListener(this);
		arrowBottom = (ImageView)findViewById(R.id.img_arrow1);
		arrowBottom.setOnClickListener(this);
		// Each tab counts as 90 dp, and the arrows that open the category dialog appear only when
		// all tabs together are wider than the screen, e.g. 5 tabs at 270 px each (3x density)
		// make 1350 px on a 1080 px screen.
		int oneTabWidth = AppUtils.dpToPx(this, 90);
		int allTabWidth = floorNames.size() * oneTabWidth;
		arrowTop.setVisibility(allTabWidth > screenWidth ? View.VISIBLE : View.GONE);
		arrowBottom.setVisibility(allTabWidth > screenWidth ? View.VISIBLE : View.GONE);
		// One adapter serves both strips, so a single notifyDataSetChanged restyles the selected
		// tab in both.
		tabAdapter = new TabAdapter();
		topTabList.setAdapter(tabAdapter);
		bottomTabList.setAdapter(tabAdapter);
		// The header takes list position 0, so section n sits at position n + 1; onScroll and
		// updateTabSelection both rely on that offset.
		listView.addHeaderView(headerView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Any first visible item past the header means the header's strip is off screen,
				// so the pinned strip takes over.
				if(firstVisibleItem > 0){
					tabContainer.setVisibility(View.VISIBLE);
				}else{
					tabContainer.setVisibility(View.GONE);
				}
				// firstVisibleItem counts the header as 0, so list position n shows sections[n - 1];
				// while the header is on top the first section's tab is taken. A tab change also
				// re-centres both tab strips.
				int row = Math.max(firstVisibleItem - 1, 0);
				if(sections.size() > row){
					Section child =  sections.get(row);
					if(selectedIndex != child.tabIndex){
						previousIndex = selectedIndex;
						selectedIndex = child.tabIndex;
						tabAdapter.notifyDataSetChanged();
						scrollTabStrips();
					}
				}
			}
		});
		// Sections must be built before the adapter is created, because the adapter copies the
		// list in its constructor.
		buildSections();
		floorAdapter = new FloorAdapter(this, sections);
		listView.setAdapter(floorAdapter);
	}
	
	/**
	 * Keeps the selected tab near the left of both strips by scrolling them (selectedIndex - 2)
	 * tabs of 90 dp across, e.g. index 5 scrolls three tabs. Moving forward to one of the first
	 * three tabs leaves the strips where they are; moving back to one of them scrolls both to the
	 * start.
	 */
	private void scrollTabStrips() {
		/*持续滚动时的滚动方式*/
		if(previousIndex < selectedIndex){  //向前滚动
			if(selectedIndex > 2){
				topTabList.scrollToX((selectedIndex - 2) * AppUtils.dpToPx(this, 90));
				bottomTabList.scrollToX((selectedIndex - 2) * AppUtils.dpToPx(this, 90));
			}

		}else{       //向后滚动
			if(selectedIndex > 2){
				topTabList.scrollToX((selectedIndex - 2) * AppUtils.dpToPx(this, 90));
				bottomTabList.scrollToX((selectedIndex - 2) * AppUtils.dpToPx(this, 90));

			}else{
				topTabList.scrollToX(0 * AppUtils.dpToPx(this, 90));
				bottomTabList.scrollToX(0 * AppUtils.dpToPx(this, 90));
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()){
		case R.id.img_title_back:
			finish();
			break;
		case R.id.img_arrow:
		case R.id.img_arrow1:
			// Picking a tab in the dialog copies the dialog's selectedIndex and scrolls the list
			// to that floor; the dialog's reset closes this activity.
			categoryPopup = new SecondaryTabDialog(this, new Refreshable(){

				@Override
				public void refresh() {
					previousIndex = selectedIndex;
					selectedIndex = categoryPopup.selectedIndex;
					updateTabSelection();
				}

				@Override
				public void reset() {
					finish();
				}
				
			});
			// The dialog is shown first, then filled with the tab names, the current selection and
			// the title.
			categoryPopup.show();
			categoryPopup.setTabs(floorNames, selectedIndex, activities.title);
			break;
		case R.id.ly_cart:
			Intent intent = new Intent(SecondaryFloorActivity.this, CartActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Rebuilds the tab labels from floors in order; a null floors list leaves no tabs.
	 */
	private void buildFloorNames(){
		floorNames.clear();
		if(floors != null){
			for(ActivitiesResult.Floor child : floors){
				floorNames.add(child.show_name);
			}
		}
	}
	
	/**
	 * Shared by both strips: the tapped position is the floor index, which updateTabSelection then
	 * looks up among the sections.
	 */
	private AdapterView.OnItemClickListener tabItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			previousIndex = selectedIndex;
			selectedIndex = position;
			updateTabSelection();
		}
		
	};
	
	/**
	 * Splits each floor into list rows of two products, and the first row of a floor carries its
	 * banner url. A floor with no products but a banner becomes one banner-only row; a floor with
	 * neither adds no row, so its tab has nothing to scroll to. E.g. five products give rows [p0,
	 * p1] with the banner, [p2, p3] and [p4].
	 */
	private void buildSections(){
		Section child;
		int i , floorIndex = -1;
		for(i = 0 ; i < floors.size() ; i++){
			if(floors.get(i).products.size() == 0 && !TextUtils.isEmpty(floors.get(i).floor_url)){
				// floorIndex is incremented on both branches, so it always equals i.
				floorIndex++;
				child = new Section();
				child.url = floors.get(i).floor_url;
				child.tabIndex = floorIndex;
				sections.add(child);
			}else{
				floorIndex++;
				int j;
				for(j = 0 ; j < floors.get(i).products.size() ; j+=2){
					child = new Section();
					if(j == 0){
						child.url = floors.get(i).floor_url;
					}
					child.products.add(floors.get(i).products.get(j));
					// An odd last product leaves the row with one item, which getView shows with
					// the right half hidden.
					if(j + 1 < floors.get(i).products.size()){
						child.products.add(floors.get(i).products.get(j + 1));
					}
					child.tabIndex = floorIndex;
					sections.add(child);
				}
			}
		}
	}
	
	/**
	 * One list row: an optional banner url, at most two products, and the floor index that ties
	 * the row to a tab.
	 */
	class Section{
		String url;
		ArrayList<ActivitiesResult.Product> products = new ArrayList<ActivitiesResult.Product>();
		int tabIndex = 0;
	}
	
	class FloorAdapter extends BaseAdapter{
		private SecondaryFloorActivity activity;
		private LayoutInflater inflater;
		/**
		 * Copy of the section list taken once in the constructor; it holds the same Section and
		 * Product objects, so quantity changes made through sections show after
		 * notifyDataSetChanged, but sections added later do not.
		 */
		private ArrayList<Section> items = new ArrayList<Section>();
		
		public FloorAdapter(Context context, ArrayList<Section> sections){
			// The context must be a SecondaryFloorActivity, or this cast throws.
			this.activity = (SecondaryFloorActivity)context;
			this.inflater = LayoutInflater.from(activity);
			items.addAll(sections);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Recycled rows keep their holder in the view tag; every branch below sets visibility
			// both ways so state left from the previous row is cleared.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.item_secondary_floor, null);
				viewHolder.banner = (ImageView)convertView.findViewById(R.id.img_banner);
				viewHolder.leftLayout = (LinearLayout)convertView.findViewById(R.id.ly_left);
				viewHolder.rightLayout = (LinearLayout)convertView.findViewById(R.id.ly_right);
				viewHolder.leftPic = (ImageView)convertView.findViewById(R.id.img_pic_left);
				viewHolder.leftAdd = (ImageView)convertView.findViewById(R.id.img_add_left);
				viewHolder.leftMinus = (ImageView)convertView.findViewById(R.id.img_minus_left);
				viewHolder.leftName = (TextView)convertView.findViewById(R.id.txt_name_left);
				viewHolder.leftPrice = (TextView)convertView.findViewById(R.id.txt_price_left);
				viewHolder.leftOos = (TextView)convertView.findViewById(R.id.txt_oos_left);
				viewHolder.leftCorner = (TextView)convertView.findViewById(R.id.txt_corner_mark_left);
				viewHolder.leftCount = (TextView)convertView.findViewById(R.id.txt_count_left);
				viewHolder.rightPic = (ImageView)convertView.findViewById(R.id.img_pic_right);
				viewHolder.rightAdd = (ImageView)convertView.findViewById(R.id.img_add_right);
				viewHolder.rightMinus = (ImageView)convertView.findViewById(R.id.img_minus_right);
				viewHolder.rightName = (TextView)convertView.findViewById(R.id.txt_name_right);
				viewHolder.rightPrice = (TextView)convertView.findViewById(R.id.txt_price_right);
				viewHolder.rightOos = (TextView)convertView.findViewById(R.id.txt_oos_right);
				viewHolder.rightCorner = (TextView)convertView.findViewById(R.id.txt_corner_mark_right);
				viewHolder.rightCount = (TextView)convertView.findViewById(R.id.txt_count_right);
				viewHolder.leftTimeLayout = (LinearLayout)convertView.findViewById(R.id.ly_time_remaining_left);
				viewHolder.rightTimeLayout = (LinearLayout)convertView.findViewById(R.id.ly_time_remaining_right);
				viewHolder.leftTimeText = (TextView)convertView.findViewById(R.id.txt_time_remaining_left);
				viewHolder.rightTimeText = (TextView)convertView.findViewById(R.id.txt_time_remaining_right);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			final Section data = (Section)getItem(position);
			if(data == null){
				return null;
			}
			if(!TextUtils.isEmpty(data.url)){
				viewHolder.banner.setVisibility(View.VISIBLE);
				AppUtils.loadDrawableWebp(activity, viewHolder.banner, data.url);
			}else{
				viewHolder.banner.setVisibility(View.GONE);
			}
			
			if(data.products.size() > 0){
				viewHolder.leftLayout.setVisibility(View.VISIBLE);
				final ActivitiesResult.Product product = data.products.get(0);
				AppUtils.loadBitmapWebp(activity, viewHolder.leftPic, product.cover_url);
				viewHolder.leftName.setText(product.name);
				// An empty stock counts as 9999, in effect unlimited, while a non-numeric value
				// makes parseInt throw. The product shows as out of stock when stock is zero or
				// below, or is under the minimum purchase.
				final int stock = TextUtils.isEmpty(product.stock) ? 9999 : Integer.parseInt(product.stock);
				viewHolder.leftOos.setVisibility((stock <= 0 || stock < product.min_buy_count) ? View.VISIBLE : View.GONE);
				final String text = "￥" + product.price + "/" + product.unit;
				SpannableStringBuilder builder = new SpannableStringBuilder(text);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(230, 46, 70));
				// Only the part before the first '/' is red, e.g. "￥12.5/箱" colours "￥12.5" and
				// leaves "/箱" plain.
				builder.setSpan(redSpan, 0, text.indexOf('/'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.leftPrice.setText(builder);
				if(!TextUtils.isEmpty(product.corner_mark)){
					viewHolder.leftCorner.setVisibility(View.VISIBLE);
					viewHolder.leftCorner.setText(product.corner_mark);
				}else{
					viewHolder.leftCorner.setVisibility(View.GONE);
				}
				
				/*显示购买数量*/
				if(product.cart_num > 0){
					viewHolder.leftMinus.setVisibility(View.VISIBLE);
					viewHolder.leftCount.setVisibility(View.VISIBLE);
					viewHolder.leftCount.setText(product.cart_num + "");
				}else{
					viewHolder.leftMinus.setVisibility(View.GONE);
					viewHolder.leftCount.setVisibility(View.GONE);
					// The hidden count is still set to "0" because the add and minus handlers read
					// the current quantity from this text, not from cart_num.
					viewHolder.leftCount.setText("0");
				}
				// Listeners are set again on each bind because they capture this row's product and
				// holder.
				viewHolder.leftAdd.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						final boolean isFirst;
						int current = TextUtils.isEmpty(viewHolder.leftCount.getText().toString()) ? 0 : Integer.parseInt(viewHolder.leftCount.getText().toString());
						// A zero count means the product is not in the cart yet, so the request
						// will be an add (1008) rather than an update (1007).
						if(current == 0){
							isFirst = true;
						}else{
							isFirst = false;
						}
						// The first tap jumps straight to the minimum purchase, e.g. with
						// min_buy_count 6 it goes 0 -> 6, and later taps go 6 -> 7.
						if(current == 0 && product.min_buy_count > 1){
							current = product.min_buy_count;
						}else{
							current++;
						}
						
						//检查是否大于个人限购总数，是否大于库存
						if(current > stock){
							showShortToast("库存:" + product.stock);
						}else{
							if(AddressFlags.isLimitBuy && product.max_sale_amount_day > 0 && current > product.max_sale_amount_day){
								showShortToast("限购数量:" + product.max_sale_amount_day);
							}else{
								updateCartNum(product, current, isFirst);
							}
						}
					}
				});
				viewHolder.leftMinus.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						// Going down from the minimum drops the line to zero, e.g. with a minimum
						// of 6 it goes 7 -> 6, then 6 -> 0. A count below the minimum is sent
						// unchanged, and every minus goes out as an update.
						int current = Integer.parseInt(viewHolder.leftCount.getText().toString());
						if(current > product.min_buy_count){
							current--;
						}else if(current == product.min_buy_count){
							current = 0;
						}
						updateCartNum(product, current, false);
					}
				});
				
				/*显示过期时间*/
				if(product.time_left > 0){
					viewHolder.leftTimeLayout.setVisibility(View.VISIBLE);
					viewHolder.leftTimeText.setText("剩" + product.time_left + "天");
					viewHolder.leftTimeText.setVisibility(View.VISIBLE);
				}else{
					viewHolder.leftTimeLayout.setVisibility(View.GONE);
				}
				
				viewHolder.leftLayout.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						showProductPopup(product);
					}
				});
				
				// The right half repeats the left-half logic for the row's second product, with
				// its own stock value, price span, limits and listeners.
				if(data.products.size() > 1){
					viewHolder.rightLayout.setVisibility(View.VISIBLE);
					final ActivitiesResult.Product productRight = data.products.get(1);
					AppUtils.loadBitmapWebp(activity, viewHolder.rightPic, productRight.cover_url);
					viewHolder.rightName.setText(productRight.name);
					final int stockRight = TextUtils.isEmpty(productRight.stock) ? 9999 : Integer.parseInt(productRight.stock);
					viewHolder.rightOos.setVisibility((stockRight <= 0 || stockRight < productRight.min_buy_count) ? View.VISIBLE : View.GONE);
					final String textRight = "￥" + productRight.price + "/" + productRight.unit;
					SpannableStringBuilder builderRight = new SpannableStringBuilder(textRight);
					ForegroundColorSpan redSpanRight = new ForegroundColorSpan(Color.rgb(230, 46, 70));
					builderRight.setSpan(redSpanRight, 0, textRight.indexOf('/'), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.rightPrice.setText(builderRight);
					if(!TextUtils.isEmpty(productRight.corner_mark)){
						viewHolder.rightCorner.setVisibility(View.VISIBLE);
						viewHolder.rightCorner.setText(productRight.corner_mark);
					}else{
						viewHolder.rightCorner.setVisibility(View.GONE);
					}

					/*显示右侧购买数量*/
					if(productRight.cart_num > 0){
						viewHolder.rightMinus.setVisibility(View.VISIBLE);
						viewHolder.rightCount.setVisibility(View.VISIBLE);
						viewHolder.rightCount.setText(productRight.cart_num + "");
					}else{
						viewHolder.rightMinus.setVisibility(View.GONE);
						viewHolder.rightCount.setVisibility(View.GONE);
						viewHolder.rightCount.setText("0");
					}

					viewHolder.rightAdd.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							final boolean isFirst;
							int current = TextUtils.isEmpty(viewHolder.rightCount.getText().toString()) ? 0 : Integer.parseInt(viewHolder.rightCount.getText().toString());
							if(current == 0){
								isFirst = true;
							}else{
								isFirst = false;
							}
							if(current == 0 && productRight.min_buy_count > 1){
								current = productRight.min_buy_count;
							}else{
								current++;
							}

							//检查是否大于个人限购总数，是否大于库存
							if(current > stockRight){
								showShortToast("库存:" + stockRight);
							}else{
								if(AddressFlags.isLimitBuy && productRight.max_sale_amount_day > 0 && current > productRight.max_sale_amount_day){
									showShortToast("限购数量:" + productRight.max_sale_amount_day);
								}else{
									updateCartNum(productRight, current, isFirst);
								}
							}
						}
					});
					viewHolder.rightMinus.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							int current = Integer.parseInt(viewHolder.rightCount.getText().toString());
							if(current > productRight.min_buy_count){
								current--;
							}else if(current == productRight.min_buy_count){
								current = 0;
							}
							updateCartNum(productRight, current, false);
						}
					});
					
					/*显示过期时间*/
					if(productRight.time_left > 0){
						viewHolder.rightTimeLayout.setVisibility(View.VISIBLE);
						viewHolder.rightTimeText.setText("剩" + productRight.time_left + "天");
						viewHolder.rightTimeText.setVisibility(View.VISIBLE);
					}else{
						viewHolder.rightTimeLayout.setVisibility(View.GONE);
					}
					
					viewHolder.rightLayout.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							showProductPopup(productRight);
						}
					});
				}else{
					viewHolder.rightLayout.setVisibility(View.GONE);
				}
			}else{
				viewHolder.leftLayout.setVisibility(View.GONE);
				viewHolder.rightLayout.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's child views so that recycled rows skip findViewById; the left and right
	 * fields mirror each other.
	 */
	class ViewHolder{
		ImageView banner;
		LinearLayout leftLayout, rightLayout;
		LinearLayout leftTimeLayout, rightTimeLayout;
		ImageView leftPic, leftAdd, leftMinus;
		TextView leftName, leftPrice, leftOos, leftCorner, leftCount;
		ImageView rightPic, rightAdd, rightMinus;
		TextView rightName, rightPrice, rightOos, rightCorner, rightCount;
		TextView leftTimeText, rightTimeText;
	}
	
	/**
	 * Opens the detail dialog for one product. Confirming sends the dialog's buyCount as an add
	 * when the product has no cart quantity yet, otherwise as an update; reset does nothing here.
	 */
	private void showProductPopup(final ActivitiesResult.Product product){
		productPopup = new ProductDetailDialog(this, new Refreshable(){

			@Override
			public void reset() {
			}

			@Override
			public void refresh() {
				updateCartNum(product, productPopup.buyCount, product.cart_num == 0);
			}
			
		});
		productPopup.show();
		productPopup.showActivityProduct(product);
	}
	
	/**
	 * isFirst chooses the request: true sends AddToCartParams as 1008, and false sends
	 * UpdateNumParams as 1007; both carry the current auth token. onRequestSuccessWithParams casts
	 * its info argument back to the matching params type to read the product id and the quantity.
	 */
	public void updateCartNum(ActivitiesResult.Product product, int num, boolean isFirst){
		if(!isFirst){
			UpdateNumParams param = new UpdateNumParams();
			param.auth_token = AppConfig.authToken;
			param.num = num;
			param.id = product.id;
			sendRequestWithParams(1007, param);
		}else{
			AddToCartParams param = new AddToCartParams();
			param.auth_token = AppConfig.authToken;
			param.cart.ProductID = product.id;
			param.cart.Number = num;
			sendRequestWithParams(1008, param);
		}
	}
	
	/**
	 * Handles the replies to the three requests sent from this screen, keyed by the same codes;
	 * any other code reaches only the base class.
	 */
	@Override
	protected void onRequestSuccessWithParams(Object result, int code, Object info) {
		super.onRequestSuccessWithParams(result, code, info);
		switch(code){
		case 1008:
			UpdateNumResult addResult = (UpdateNumResult)result;
			if(addResult.status.equals("ok")){
				AddToCartParams param = (AddToCartParams)info;
				// On success the badge takes the server's total, while the product's rows take the
				// quantity that was requested.
				broadcastCartCount(addResult.data.num);
				cartCountText.setText(addResult.data.num + "");
				updateCartCountForProduct(param.cart.ProductID, param.cart.Number);
				// Closes the detail dialog if the change came from it; a failed request leaves it
				// open and shows the server message.
				if(productPopup != null && productPopup.isShowing()){
					productPopup.dismiss();
				}
				cartChanged = true;
			}else{
				showShortToast(addResult.message);
			}
			break;
		case 1007:
			UpdateNumResult updateResult = (UpdateNumResult)result;
			if(updateResult.status.equals("ok")){
				UpdateNumParams param = (UpdateNumParams)info;
				broadcastCartCount(updateResult.data.num);
				cartCountText.setText(updateResult.data.num + "");
				updateCartCountForProduct(param.id, param.num);
				if(productPopup != null && productPopup.isShowing()){
					productPopup.dismiss();
				}
				cartChanged = true;
			}else{
				showShortToast(updateResult.message);
			}
			break;
		case 1016:
			GetCouponResult couponResult = (GetCouponResult)result;
			if(couponResult.status.equals("ok")){
				String couponID = (String)info;
				for(int i=0; i<activities.coupons.size(); i++){
					// Marking the coupon collected stops its click handler from requesting it
					// again and lets the adapter redraw it.
					if(couponID.equals(activities.coupons.get(i).id)){
						activities.coupons.get(i).has_collect = 1;
						couponAdapter.notifyDataSetChanged();
						break;
					}
				}
			}else{
				showShortToast(couponResult.message);
			}
			break;
		}
	}
	/**
	 * Sets the new quantity on every copy of the product in any section, since the same id may
	 * appear in more than one floor, and redraws the list for each match.
	 */
	private void updateCartCountForProduct(String product_id, int cart_num){
		for(Section section : sections){
			for(ActivitiesResult.Product product : section.products){
				if(product.id.equals(product_id)){
					product.cart_num = cart_num;
					floorAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * The title text comes from activities.title here rather than from getTitleResId. The badge
	 * starts from AddressFlags.cartCount and is then updated from server replies.
	 */
	private void initTitleBar(){

		((TextView)findViewById(R.id.txt_title)).setText(activities.title);
		// The back arrow and the cart area both go through onClick, which finishes this screen or
		// opens CartActivity.
		ImageView backImg = (ImageView)findViewById(R.id.img_title_back);
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(this);
		cartLayout = findViewById(R.id.ly_cart);
		cartLayout.setOnClickListener(this);
		cartCountText = (TextView)findViewById(R.id.txt_cart_count);
		cartCountText.setText(AddressFlags.cartCount + "");
	}
	
	/**
	 * Draws the floor names for both strips; the tab at selectedIndex is marked selected and shows
	 * its underline line.
	 */
	class TabAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return floorNames.size();
		}

		@Override
		public Object getItem(int position) {
			return floorNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TabViewHolder viewHolder;
			if(convertView == null){
				convertView = LayoutInflater.from(SecondaryFloorActivity.this).inflate(R.layout.item_secondary_tab, null);
				viewHolder = new TabViewHolder();
				viewHolder.nameText = (TextView)convertView.findViewById(R.id.txt_name);
				viewHolder.line = convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (TabViewHolder)convertView.getTag();
			}
			String name = (String)getItem(position);
			viewHolder.nameText.setText(name);
			viewHolder.nameText.setSelected(position == selectedIndex);
			viewHolder.line.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
			return convertView;
		}
		
		class TabViewHolder{
			TextView nameText;
			View line;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(cartChanged){
			sendBroadcast(new Intent("android.intent.action.ChangeCart"));
		}
	}
	
	/**
	 * Redraws the tabs, then scrolls the list to the first row of the selected floor. Row 0
	 * scrolls to position 0 so the header shows. Otherwise the target is list position i + 1 (the
	 * header offset) on screens under 1000 px high, and also on taller screens when the row lies
	 * above the first visible position. When it lies below, the target is i + 2, e.g. row 4 with
	 * first visible position 1 aims at 6. If no row has that floor, nothing scrolls.
	 */
	private void updateTabSelection(){
		tabAdapter.notifyDataSetChanged();
		int i;
		for(i = 0 ; i < sections.size() ; i++){
			if(sections.get(i).tabIndex == selectedIndex){
				if(i == 0){
					listView.smoothScrollToPosition(0);
				}else{
					if(screenHeight < 1000){
						listView.smoothScrollToPosition(i + 1);				
					}else{
						if(i < listView.getFirstVisiblePosition()){
							listView.smoothScrollToPosition(i + 1);				
						}else{
							listView.smoothScrollToPosition(i + 2);				
						}
					}
				}
				break;
			}
		}
	}
	
}
