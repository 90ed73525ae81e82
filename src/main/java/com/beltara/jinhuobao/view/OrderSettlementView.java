/*
 * Shows one order on the settlement screen and keeps its money figures: originalPrice,
 * giveawayAmount, three coupon amounts and balanceUsed, from which payableAmount is derived.
 * setOrderInfo has to run first, since it fills order, originalPrice and payableAmount, which the
 * coupon, balance and send-time setters read. Each coupon setter turns its coupon into an amount
 * and calls updateTotal. updateTotal recomputes the amount due from scratch, refreshes the price
 * texts and calls the activity's recalculateTotals. Balance use is a toggle: setBalance turns it
 * on when the balance is positive, and taps flip it through applyBalance, while taps on the coupon
 * and send-time texts go to the activity with the order's id.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.OrderSettlementActivity;
import com.beltara.jinhuobao.adapter.OrderItemAdapter;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.Coupon;
import com.beltara.jinhuobao.model.OrderInfoResult;
import com.beltara.jinhuobao.model.Product;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderSettlementView extends LinearLayout implements View.OnClickListener {
	
	public OrderInfoResult.Order order;
	
	private OrderSettlementActivity activity;
	
	private TextView shopNameText, balanceTipsText, couponText, sendTimeText;
	private TextView orderPriceText, fullMinusText, couponMinusText, balanceMinusText, priceText, roundText;
	private NestedListView productList;
	public EditText noteEdit;
	private View fullMinusLayout, couponMinusLayout, balanceMinusLayout;
	public FrameLayout balanceLayout;
	private View useBalanceLayout;
	
	/**
	 * With no integer digits in the pattern, values below 1 format without a leading zero, for
	 * example 0.5 gives ".50"; updateTotal adds the zero back for the total.
	 */
	private DecimalFormat priceFormat = new DecimalFormat(".00");

	public float originalPrice;  //商品价格
	public float payableAmount;  //总价
	public float giveawayAmount; //满减的钱
	public float couponAmount, basicCouponAmount, cashCouponAmount;
	/**
	 * The balance the user may spend; it stays 0 until setBalance is called.
	 */
	public float balance = 0;
	/**
	 * The part of balance taken off this order, never more than the amount due before balance; it
	 * is 0 while the toggle is off.
	 */
	public float balanceUsed;
	
	public OrderSettlementView(Context context) {
		super(context);
		activity = (OrderSettlementActivity)context;
		View floor = LayoutInflater.from(context).inflate(
				R.layout.floor_settlement, null);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, AppUtils.dpToPx(activity, 15));
		floor.setLayoutParams(lp);
		addView(floor);
		
		shopNameText = (TextView)findViewById(R.id.txt_shop_name);
		balanceTipsText = (TextView)findViewById(R.id.txt_balance_tips);
		productList = (NestedListView)findViewById(R.id.nested_lst);
		couponText = (TextView)findViewById(R.id.txt_get_coupon);
		couponText.setOnClickListener(this);
		sendTimeText = (TextView)findViewById(R.id.txt_send_time);
		sendTimeText.setOnClickListener(this);
		orderPriceText = (TextView)findViewById(R.id.txt_order_price);
		fullMinusText = (TextView)findViewById(R.id.txt_full_minus);
		couponMinusText = (TextView)findViewById(R.id.txt_coupon_minus);
		balanceMinusText = (TextView)findViewById(R.id.txt_balance_minus);
		priceText = (TextView)findViewById(R.id.txt_price);
		noteEdit = (EditText)findViewById(R.id.edt_note);
		noteEdit.setFocusable(true);
		noteEdit.setFocusableInTouchMode(true);
		noteEdit.clearFocus();
		
		fullMinusLayout = findViewById(R.id.ly_full_minus);
		couponMinusLayout = findViewById(R.id.ly_coupon_minus);
		balanceMinusLayout = findViewById(R.id.ly_balance_minus);
		
		useBalanceLayout = findViewById(R.id.ry_use_balance);

		balanceLayout = (FrameLayout)findViewById(R.id.fy_use_balance);
		// Starts disabled so the balance toggle can't be tapped until setBalance reports a
		// positive balance.
		balanceLayout.setEnabled(false);
		balanceLayout.setOnClickListener(this);
		roundText = (TextView)findViewById(R.id.txt_round);
	}
	

	/**
	 * Shows the balance row. A positive balance turns the toggle on by default and enables it,
	 * while zero or less leaves it off. Needs setOrderInfo first, because the deduction is capped
	 * against payableAmount.
	 */
	public void setBalance(float balance) {
		useBalanceLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.line_balance).setVisibility(View.VISIBLE);
		this.balance = balance;
		if (this.balance > 0) {
			balanceTipsText.setTextColor(activity.getResources().getColor(R.color.yellow));
			balanceTipsText.setText("还有￥" + this.balance + "余额可用");
			
			applyBalance(true);
			
			balanceLayout.setEnabled(true);
		} else {
			// Cleared before applyBalance(false) so the total is recomputed without any earlier
			// deduction.
			balanceUsed = 0;
			balanceTipsText.setTextColor(activity.getResources().getColor(R.color.txt_light_gray));
			balanceTipsText.setText("无余额可用");
			balanceMinusLayout.setVisibility(View.GONE);
			applyBalance(false);
		}
	}
	
	/**
	 * The selected flag and the 20dp/0dp knob margin show the toggle state. The deduction is
	 * capped at the amount due before any balance: a balance of 50 against 30 due uses 30 and
	 * leaves 0.
	 */
	private void applyBalance(boolean apply) {
		balanceLayout.setSelected(apply);
		FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) roundText.getLayoutParams();
		lps.setMargins(AppUtils.dpToPx(activity, apply ? 20 : 0), 0, 0, 0);
		roundText.setLayoutParams(lps);
		
		if (apply) {
			if (balance > payableAmount + balanceUsed) {
				balanceUsed = payableAmount + balanceUsed;
			} else {
				balanceUsed = balance;
			}
			
			balanceMinusLayout.setVisibility(View.VISIBLE);
			balanceMinusText.setText("-￥" + priceFormat.format(balanceUsed));
			
			updateTotal();
		} else {
			balanceUsed = 0;
			balanceMinusLayout.setVisibility(View.GONE);
			
			updateTotal();
		}
	}
	
	public void setOrderInfo(OrderInfoResult.Order order) {
		this.order = order;
		
		shopNameText.setText(order.company);
		
		// costitem and money go through Float.parseFloat, so each must be a numeric string. An
		// empty or zero giveaway hides the full-minus row and leaves giveawayAmount unchanged.
		originalPrice = Float.parseFloat(order.costitem);
		orderPriceText.setText("￥" + priceFormat.format(originalPrice));
		if (!TextUtils.isEmpty(order.giveaway) && (Float.parseFloat(order.giveaway) != 0)) {
			fullMinusText.setText("-￥" + priceFormat.format(Float.parseFloat(order.giveaway)));
			giveawayAmount = Float.parseFloat(order.giveaway);
		} else {
			fullMinusLayout.setVisibility(View.GONE);
		}
		// The coupon row stays hidden until a coupon setter produces a non-zero discount.
		couponMinusLayout.setVisibility(View.GONE);
		// Takes the server's money figure as the first total; the next updateTotal replaces it
		// with its own computation.
		payableAmount = Float.parseFloat(order.money);
		priceText.setText("￥" + priceFormat.format(payableAmount));
		
		ArrayList < Product > giftArr = new ArrayList < Product > ();
		ArrayList < Product > discountArr = new ArrayList < Product > ();
		// Walking backwards lets remove(i) run without shifting entries not yet visited. Gifts
		// (type 4) and then discounted items (type 5) move to the end, each group in reverse of
		// its old order: [A, G1, B, G2] becomes [A, B, G2, G1].
		for (int i = order.products.size() - 1; i >= 0; i--) {
			Product prod = order.products.get(i);
			if (prod.product_type == 4) {
				giftArr.add(prod);
				order.products.remove(i);
			} else if (prod.product_type == 5) {
				discountArr.add(prod);
				order.products.remove(i);
			}
		}
		order.products.addAll(giftArr);
		order.products.addAll(discountArr);
			
		OrderItemAdapter adapter = new OrderItemAdapter(activity, order.products);
		productList.setAdapter(adapter);
		
		// third_type 3 hides the delivery-time row and its divider.
		if(this.order.third_type==3){
			findViewById(R.id.ly_send_time).setVisibility(GONE);
			findViewById(R.id.line_time).setVisibility(GONE);
		}
	}
	
	/**
	 * Recomputes the amount due from scratch as originalPrice minus giveaway, all three coupons
	 * and balanceUsed, which is first capped at what the coupons and giveaway leave due. It then
	 * calls the activity's recalculateTotals.
	 */
	private void updateTotal() {
		float couponDiscount = 0;
		if (couponAmount != 0) {
			couponDiscount += couponAmount;
		}
		if (basicCouponAmount != 0) {
			couponDiscount += basicCouponAmount;
		}
		if (cashCouponAmount != 0) {
			couponDiscount += cashCouponAmount;
		}
		float due = originalPrice - couponDiscount - giveawayAmount;
		// Coupons chosen after the balance can shrink what is due: with due 20 and balanceUsed 30,
		// balanceUsed drops to 20, and a negative due sets it to 0.
		if (balanceUsed > 0 && balanceUsed > due) {
			balanceUsed = due > 0 ? due : 0;
			balanceMinusText.setText("-￥" + priceFormat.format(balanceUsed));
		}
		
		
		if (couponDiscount == 0) {
			couponText.setText("不使用优惠券");
			couponMinusLayout.setVisibility(View.GONE);
			
			payableAmount = originalPrice - giveawayAmount - balanceUsed;
			String price = priceFormat.format(payableAmount);
			// Adds the leading zero the format drops, so 0.5 shows as 0.50 and 0 as 0.00.
			priceText.setText("￥" + (price.indexOf(".") == 0 ? "0" + price : price));
		} else {
			String price = priceFormat.format(couponDiscount);
			couponText.setText("节省" + price + "元");
			couponMinusLayout.setVisibility(View.VISIBLE);
			couponMinusText.setText("-￥" + price);
			
			payableAmount = originalPrice 
					- couponDiscount 
					- giveawayAmount - balanceUsed;
			
			price = priceFormat.format(payableAmount);
			priceText.setText("￥" + (price.indexOf(".") == 0 ? 
					"0" + price : price));
		}
		
		activity.recalculateTotals();
	}
	
	/**
	 * Stores the coupon on the order and converts it to couponAmount, and null clears the
	 * discount. Type 1 is a percentage off originalPrice, capped by DiscountMoney when that is
	 * non-zero; any other type takes the fixed Price.
	 */
	public void setCoupon(Coupon coupon) {
		order.coupon = coupon;
		
		if (coupon != null) {
			if (coupon.PreferentialType == 1) {  //折扣
				float totalDiscount = (1 - coupon.CouponDiscount) * originalPrice;
				// A DiscountMoney of 0 means no cap. With a cap of 3 and a computed discount of
				// 4.57, the cap 3 is used.
				if ((coupon.DiscountMoney == 0) || (coupon.DiscountMoney > totalDiscount)) {
					String totalDiscountStr = String.valueOf(totalDiscount);
					// More than two decimals are cut to two and then raised by 0.01: 4.567 becomes
					// 4.56 + 0.01 = 4.57, while 4.5 is kept as it is.
					if (totalDiscountStr.substring(totalDiscountStr.indexOf(".") + 1).length() > 2) {
						couponAmount = Float.parseFloat(totalDiscountStr.substring(0, totalDiscountStr.indexOf(".") + 3)) + 0.01f;
					} else {
						couponAmount = totalDiscount;
					}
				} else {
					couponAmount = coupon.DiscountMoney;
				}
			} else {
				couponAmount = coupon.Price;
			}
		} else {
			couponAmount = 0;
		}

		updateTotal();
	}
	
	/**
	 * Same conversion as setCoupon, writing order.basic and basicCouponAmount.
	 */
	public void setBasicCoupon(Coupon basic) {
		order.basic = basic;
		
		if (basic != null) {
			if (basic.PreferentialType == 1) {  //折扣
				float totalDiscount = (1 - basic.CouponDiscount) * originalPrice;
				if ((basic.DiscountMoney == 0) || (basic.DiscountMoney > totalDiscount)) {
					String totalDiscountStr = String.valueOf(totalDiscount);
					if (totalDiscountStr.substring(totalDiscountStr.indexOf(".") + 1).length() > 2) {
						basicCouponAmount = Float.parseFloat(totalDiscountStr.substring(0, totalDiscountStr.indexOf(".") + 3)) + 0.01f;
					} else {
						basicCouponAmount = totalDiscount;
					}
				} else {
					basicCouponAmount = basic.DiscountMoney;
				}
			} else {
				basicCouponAmount = basic.Price;
			}
		} else {
			basicCouponAmount = 0;
		}
		
		updateTotal();
	}
	
	/**
	 * Same conversion as setCoupon, writing order.cash and cashCouponAmount.
	 */
	public void setCashCoupon(Coupon cash) {
		order.cash = cash;
		
		if (cash != null) {
			if (cash.PreferentialType == 1) {  //折扣
				float totalDiscount = (1 - cash.CouponDiscount) * originalPrice;
				if ((cash.DiscountMoney == 0) || (cash.DiscountMoney > totalDiscount)) {
					String totalDiscountStr = String.valueOf(totalDiscount);
					if (totalDiscountStr.substring(totalDiscountStr.indexOf(".") + 1).length() > 2) {
						cashCouponAmount = Float.parseFloat(totalDiscountStr.substring(0, totalDiscountStr.indexOf(".") + 3)) + 0.01f;
					} else {
						cashCouponAmount = totalDiscount;
					}
				} else {
					cashCouponAmount = cash.DiscountMoney;
				}
			} else {
				cashCouponAmount = cash.Price;
			}
		} else {
			cashCouponAmount = 0;
		}
		
		updateTotal();
	}
	
	/**
	 * An empty date shows the as-soon-as-possible text. Otherwise DeliveryTime 0 picks the
	 * 08:00-14:00 window and any other value picks 14:00-20:00. This reads order, so setOrderInfo
	 * must have run.
	 */
	public void setSendTime(String sendTime) {
		if (TextUtils.isEmpty(sendTime)) {
			sendTimeText.setText("尽快送达");
		} else {
			String suffix = "";
			if (order.DeliveryTime == 0) {  //上午
				suffix = " 08:00-14:00"; 
			} else {
				suffix = " 14:00-20:00";
			}
			sendTimeText.setText(sendTime + suffix + "送达");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_send_time:
			activity.chooseSendTime(order.id);
			break;
		case R.id.txt_get_coupon:
			activity.chooseCoupons(order.id);
			break;
		case R.id.fy_use_balance:
			// Flips the toggle from its current selected state; applyBalance then recomputes
			// balanceUsed and the total.
			applyBalance(!balanceLayout.isSelected());
			break;

		}		
	}
}
