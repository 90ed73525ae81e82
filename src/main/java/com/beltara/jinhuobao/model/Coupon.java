/*
 * Top-level Parcelable coupon read from PascalCase JSON keys, plus two unannotated fields,
 * usedCount and isOpen. writeToParcel and CREATOR share one order in which usedCount sits between
 * UseMoney and PreferentialType rather than at the end. isOpen is never parcelled, so a copy
 * rebuilt from a Parcel starts with isOpen true.
 */
package com.beltara.jinhuobao.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Coupon implements Parcelable {

    @Expose
    @SerializedName("ID")
    public String ID;
    @Expose
    @SerializedName("CouponType")
    public int CouponType;
    @Expose
    @SerializedName("Title")
    public String Title;
    @Expose
    @SerializedName("TypeName")
    public String TypeName;
    @Expose
    @SerializedName("SubTitle")
    public String SubTitle;
    @Expose
    @SerializedName("Price")
    public float Price;
    @Expose
    @SerializedName("CouponDiscount")
    public float CouponDiscount;
    @Expose
    @SerializedName("DiscountMoney")
    public float DiscountMoney;
    @Expose
    @SerializedName("CurrentCount")
    public int CurrentCount;
    @Expose
    @SerializedName("StartDate")
    public String StartDate;
    @Expose
    @SerializedName("EndDate")
    public String EndDate;
    @Expose
    @SerializedName("UseMoney")
    public int UseMoney;
    @Expose
    @SerializedName("PreferentialType")
    public int PreferentialType;
    /**
     * Has no annotation, yet it is written to and read from the Parcel, so its value survives a
     * Parcel round trip.
     */
    public int usedCount;
    public boolean isOpen = true;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must match the read at the same position in CREATOR. Price, CouponDiscount
        // and DiscountMoney are three floats in a row, so swapping any two of them would raise no
        // error but would mix up their values.
        dest.writeString(ID);
        dest.writeInt(CouponType);
        dest.writeString(Title);
        dest.writeString(TypeName);
        dest.writeString(SubTitle);
        dest.writeFloat(Price);
        dest.writeFloat(CouponDiscount);
        dest.writeFloat(DiscountMoney);
        dest.writeInt(CurrentCount);
        dest.writeString(StartDate);
        dest.writeString(EndDate);
        dest.writeInt(UseMoney);
        dest.writeInt(usedCount);
        dest.writeInt(PreferentialType);
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            // Built with the default constructor and filled in the writer's order, with usedCount
            // read before PreferentialType.
            Coupon u = new Coupon();
            u.ID = in.readString();
            u.CouponType = in.readInt();
            u.Title = in.readString();
            u.TypeName = in.readString();
            u.SubTitle = in.readString();
            u.Price = in.readFloat();
            u.CouponDiscount = in.readFloat();
            u.DiscountMoney = in.readFloat();
            u.CurrentCount = in.readInt();
            u.StartDate = in.readString();
            u.EndDate = in.readString();
            u.UseMoney = in.readInt();
            u.usedCount = in.readInt();
            u.PreferentialType = in.readInt();
            return u;
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
