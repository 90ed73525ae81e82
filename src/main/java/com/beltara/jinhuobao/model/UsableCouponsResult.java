/*
 * Holds the coupon answer and carries it between screens as a Parcelable. writeToParcel and
 * createFromParcel handle the four lists in one fixed order, so any change to one of them must be
 * made to the other as well.
 */
package com.beltara.jinhuobao.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The coupons an order may and may not use. The app sorts basic and cash coupons out of
 * usable_coupons itself, so those two lists start empty.
 */
public class UsableCouponsResult extends DefaultResult {
	@Expose
	@SerializedName("data")
	public OrderCoupon data;

	/**
	 * Static, so CREATOR can build it without an outer instance.
	 */
	public static class OrderCoupon implements Parcelable {
		@Expose
		@SerializedName("usable_coupons")
		public ArrayList<Coupon> usable_coupons = new ArrayList<>();

		@Expose
		@SerializedName("unusable_coupons")
		public ArrayList<Coupon> unusable_coupons = new ArrayList<>();

		/**
		 * These two carry no Gson annotations; they start as the empty lists made here and are
		 * filled by app code.
		 */
		public ArrayList<Coupon> basic_coupons = new ArrayList<>();
		public ArrayList<Coupon> cash_coupons = new ArrayList<>();

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedList(usable_coupons);
			dest.writeTypedList(unusable_coupons);
			dest.writeTypedList(basic_coupons);
			dest.writeTypedList(cash_coupons);
		}

		public static final Creator<OrderCoupon> CREATOR = new Creator<OrderCoupon>() {
			@Override
			public OrderCoupon createFromParcel(Parcel in) {
				OrderCoupon c = new OrderCoupon();
				// Coupons are read into the empty lists of a new object, in exactly the order
				// writeToParcel wrote them; swapping two lines would put coupons into the wrong
				// list.
				in.readTypedList(c.usable_coupons, Coupon.CREATOR);
				in.readTypedList(c.unusable_coupons, Coupon.CREATOR);
				in.readTypedList(c.basic_coupons, Coupon.CREATOR);
				in.readTypedList(c.cash_coupons, Coupon.CREATOR);
				return c;
			}

			@Override
			public OrderCoupon[] newArray(int size) {
				return new OrderCoupon[size];
			}
		};
	}
}
