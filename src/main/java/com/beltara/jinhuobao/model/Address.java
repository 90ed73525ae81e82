/*
 * Parcelable address record mapped from JSON keys that match its field names, with contact,
 * region, store and status fields. writeToParcel and CREATOR share one fixed order: eleven
 * strings, three ints, reject_reason, then a byte for invitation_need. Both methods must change
 * together.
 */
package com.beltara.jinhuobao.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Address implements Parcelable {
    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("county_id")
    public String county_id;

    @Expose
    @SerializedName("mobile")
    public String mobile;

    @Expose
    @SerializedName("ship_name")
    public String ship_name;

    @Expose
    @SerializedName("province")
    public String province;

    @Expose
    @SerializedName("city")
    public String city;

    @Expose
    @SerializedName("county")
    public String county;

    @Expose
    @SerializedName("detail")
    public String detail;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("detail_address")
    public String detail_address;

    @Expose
    @SerializedName("face_name")
    public String face_name;

    @Expose
    @SerializedName("store_type")
    public int store_type;

    @Expose
    @SerializedName("near_by")
    public int near_by;

    @Expose
    @SerializedName("store_area")
    public int store_area;

    @Expose
    @SerializedName("reject_reason")
    public String reject_reason;

    /**
     * Parcelled as a byte, 1 for true and 0 for false. The reader treats any nonzero byte as true.
     */
    @Expose
    @SerializedName("invitation_need")
    public boolean invitation_need;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write must have a matching read in CREATOR at the same position. For example,
        // adding a string write before store_type without a matching read would make the reader
        // take part of that string as store_type, and every read after it would be misaligned.
        dest.writeString(id);
        dest.writeString(county_id);
        dest.writeString(mobile);
        dest.writeString(ship_name);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(county);
        dest.writeString(detail);
        dest.writeString(status);
        dest.writeString(detail_address);
        dest.writeString(face_name);
        dest.writeInt(store_type);
        dest.writeInt(near_by);
        dest.writeInt(store_area);
        dest.writeString(reject_reason);
        dest.writeByte((byte) (invitation_need ? 1 : 0));
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            // There is no explicit constructor, so the default one is used and fields are filled
            // in the writer's order.
            Address u = new Address();
            u.id = in.readString();
            u.county_id = in.readString();
            u.mobile = in.readString();
            u.ship_name = in.readString();
            u.province = in.readString();
            u.city = in.readString();
            u.county = in.readString();
            u.detail = in.readString();
            u.status = in.readString();
            u.detail_address = in.readString();
            u.face_name = in.readString();
            u.store_type = in.readInt();
            u.near_by = in.readInt();
            u.store_area = in.readInt();
            u.reject_reason = in.readString();
            u.invitation_need = in.readByte() != 0;
            return u;
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

}
