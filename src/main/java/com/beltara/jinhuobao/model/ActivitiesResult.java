/*
 * Models the server response for an activity page: the inherited result fields plus one Activities
 * object read from the JSON key data. Activities holds lists of coupons, products, today and
 * tomorrow Seckill items and floors, all built from the nested classes below. All five nested
 * classes are Parcelable, so the whole tree can be handed between Android components. Activities
 * and Floor parcel their child lists through each child's CREATOR, so every writeToParcel and its
 * matching reader must keep the same field order and the same types.
 */
package com.beltara.jinhuobao.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ActivitiesResult extends DefaultResult {

    /**
     * Filled from the JSON key data. A response that lacks the key, or sends it as null, leaves
     * this field null.
     */
    @Expose
    @SerializedName("data")
    public Activities data;

    /**
     * Parcelable root of the activity payload. Its only constructor takes a Parcel, so code cannot
     * write new Activities(); instances come from JSON parsing or from CREATOR.
     */
    public static class Activities implements Parcelable {
        /**
         * Parcelled as a single byte, 1 for true and 0 for false. The Parcel constructor treats
         * any nonzero byte as true.
         */
        @Expose
        @SerializedName("is_seckill")
        public boolean is_seckill;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("background_color")
        public String background_color;

        @Expose
        @SerializedName("pic_url")
        public String pic_url;

        @Expose
        @SerializedName("template")
        public int template;

        /**
         * Field initializers run before the Parcel constructor body, and that body then overwrites
         * this list with the one read back. The empty default therefore only matters for objects
         * that are not rebuilt from a Parcel.
         */
        @Expose
        @SerializedName("coupons")
        public ArrayList<Coupon> coupons = new ArrayList<>();

        @Expose
        @SerializedName("products")
        public ArrayList<Product> products = new ArrayList<>();

        /**
         * today_products and tomorrow_products share the type Seckill and are both read with
         * Seckill.CREATOR. Only their position in the Parcel tells them apart.
         */
        @Expose
        @SerializedName("today_products")
        public ArrayList<Seckill> today_products = new ArrayList<>();

        @Expose
        @SerializedName("tomorrow_products")
        public ArrayList<Seckill> tomorrow_products = new ArrayList<>();

        @Expose
        @SerializedName("floors")
        public ArrayList<Floor> floors = new ArrayList<>();


        /**
         * Reads fields in exactly the order writeToParcel writes them. Swapping two reads of the
         * same type, for example title and pic_url, both strings, would raise no error but would
         * put each value into the other field. A list written as null comes back as null here,
         * replacing the empty default.
         */
        protected Activities(Parcel in) {
            is_seckill = in.readByte() != 0;
            title = in.readString();
            background_color = in.readString();
            pic_url = in.readString();
            template = in.readInt();
            // createTypedArrayList first reads the element count that writeTypedList wrote, then
            // calls Coupon.CREATOR once per element. A count of 0 gives an empty list.
            coupons = in.createTypedArrayList(Coupon.CREATOR);
            products = in.createTypedArrayList(Product.CREATOR);
            today_products = in.createTypedArrayList(Seckill.CREATOR);
            tomorrow_products = in.createTypedArrayList(Seckill.CREATOR);
            floors = in.createTypedArrayList(Floor.CREATOR);
        }

        /**
         * Nothing written here is a file descriptor, so no content flags are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (is_seckill ? 1 : 0));
            dest.writeString(title);
            dest.writeString(background_color);
            dest.writeString(pic_url);
            dest.writeInt(template);
            // Each writeTypedList writes the list size and then calls every element's own
            // writeToParcel. A Coupon's seven fields therefore sit inline in the Parcel before the
            // products list begins.
            dest.writeTypedList(coupons);
            dest.writeTypedList(products);
            dest.writeTypedList(today_products);
            dest.writeTypedList(tomorrow_products);
            dest.writeTypedList(floors);
        }

        /**
         * Android finds this field by its name when it unparcels an object, so it has to stay
         * public, static and called CREATOR.
         */
        public static final Creator<Activities> CREATOR = new Creator<Activities>() {
            @Override
            public Activities createFromParcel(Parcel in) {
                return new Activities(in);
            }

            @Override
            public Activities[] newArray(int size) {
                return new Activities[size];
            }
        };
    }

    /**
     * Coupon entry inside an activity. It is a separate class from the top-level Coupon model,
     * with other fields and other JSON keys. It has no explicit constructor, so CREATOR builds it
     * with the default one and then assigns each field.
     */
    public static class Coupon implements Parcelable {
        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("has_collect")
        public int has_collect;

        @Expose
        @SerializedName("title")
        public String title;

        /**
         * price is read as a string but activity_price as an int. A JSON value for activity_price
         * that is not a whole number makes Gson fail the parse.
         */
        @Expose
        @SerializedName("price")
        public String price;

        @Expose
        @SerializedName("activity_price")
        public int activity_price;

        @Expose
        @SerializedName("preferential_type")
        public int preferential_type;

        @Expose
        @SerializedName("discount")
        public float discount;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is string, int, string, string, int, int, float, and
            // createFromParcel reads in that same order.
            dest.writeString(id);
            dest.writeInt(has_collect);
            dest.writeString(title);
            dest.writeString(price);
            dest.writeInt(activity_price);
            dest.writeInt(preferential_type);
            dest.writeFloat(discount);
        }

        public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
            @Override
            public Coupon createFromParcel(Parcel in) {
                Coupon u = new Coupon();
                u.id = in.readString();
                u.has_collect = in.readInt();
                u.title = in.readString();
                u.price = in.readString();
                u.activity_price = in.readInt();
                u.preferential_type = in.readInt();
                u.discount = in.readFloat();
                return u;
            }

            @Override
            public Coupon[] newArray(int size) {
                return new Coupon[size];
            }
        };
    }

    /**
     * Product card data. Both Activities.products and Floor.products hold it, so changing a field
     * here changes the Parcel layout of both.
     */
    public static class Product implements Parcelable {
        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("cover_url")
        public String cover_url;

        /**
         * stock, price and original_price are strings, while cart_num, min_buy_count,
         * max_sale_amount_day and time_left are ints. Any arithmetic on the string fields has to
         * parse them first.
         */
        @Expose
        @SerializedName("stock")
        public String stock;

        @Expose
        @SerializedName("specification")
        public String specification;

        @Expose
        @SerializedName("price")
        public String price;

        @Expose
        @SerializedName("unit")
        public String unit;

        @Expose
        @SerializedName("original_price")
        public String original_price;

        @Expose
        @SerializedName("corner_mark")
        public String corner_mark;

        @Expose
        @SerializedName("cart_num")
        public int cart_num;

        @Expose
        @SerializedName("min_buy_count")
        public int min_buy_count;

        @Expose
        @SerializedName("max_sale_amount_day")
        public int max_sale_amount_day;

        @Expose
        @SerializedName("time_left")
        public int time_left;

        @Expose
        @SerializedName("differ_price")
        public String differ_price;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Nine strings, then four ints, then differ_price. The reader below follows the same
            // order.
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(cover_url);
            dest.writeString(stock);
            dest.writeString(specification);
            dest.writeString(price);
            dest.writeString(unit);
            dest.writeString(original_price);
            dest.writeString(corner_mark);
            dest.writeInt(cart_num);
            dest.writeInt(min_buy_count);
            dest.writeInt(max_sale_amount_day);
            dest.writeInt(time_left);
            dest.writeString(differ_price);
        }

        public static final Creator<Product> CREATOR = new Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel in) {
                // Built with the default constructor and filled in the writer's order.
                // differ_price comes last in both methods, after the four ints.
                Product u = new Product();
                u.id = in.readString();
                u.name = in.readString();
                u.cover_url = in.readString();
                u.stock = in.readString();
                u.specification = in.readString();
                u.price = in.readString();
                u.unit = in.readString();
                u.original_price = in.readString();
                u.corner_mark = in.readString();
                u.cart_num = in.readInt();
                u.min_buy_count = in.readInt();
                u.max_sale_amount_day = in.readInt();
                u.time_left = in.readInt();
                u.differ_price = in.readString();
                return u;
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };

    }

    /**
     * Item used in today_products and tomorrow_products. Its times and prices stay raw strings;
     * only percent is numeric.
     */
    public static class Seckill implements Parcelable {
        @Expose
        @SerializedName("status")
        public String status;

        @Expose
        @SerializedName("begin_time")
        public String begin_time;

        @Expose
        @SerializedName("percent")
        public int percent;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("cover_url")
        public String cover_url;

        @Expose
        @SerializedName("price")
        public String price;

        @Expose
        @SerializedName("unit")
        public String unit;

        @Expose
        @SerializedName("original_price")
        public String original_price;

        @Expose
        @SerializedName("specification")
        public String specification;

        @Expose
        @SerializedName("end_time")
        public String end_time;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // status and begin_time are written before id, and createFromParcel reads them back
            // first as well.
            dest.writeString(status);
            dest.writeString(begin_time);
            dest.writeInt(percent);
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(cover_url);
            dest.writeString(price);
            dest.writeString(unit);
            dest.writeString(original_price);
            dest.writeString(specification);
            dest.writeString(end_time);
        }

        public static final Creator<Seckill> CREATOR = new Creator<Seckill>() {
            @Override
            public Seckill createFromParcel(Parcel in) {
                Seckill u = new Seckill();
                u.status = in.readString();
                u.begin_time = in.readString();
                u.percent = in.readInt();
                u.id = in.readString();
                u.name = in.readString();
                u.cover_url = in.readString();
                u.price = in.readString();
                u.unit = in.readString();
                u.original_price = in.readString();
                u.specification = in.readString();
                u.end_time = in.readString();
                return u;
            }

            @Override
            public Seckill[] newArray(int size) {
                return new Seckill[size];
            }
        };
    }

    /**
     * A named group of products with a floor_url and a link. Like Activities, it has only a Parcel
     * constructor, and it parcels its product list through Product.CREATOR.
     */
    public static class Floor implements Parcelable {
        @Expose
        @SerializedName("floor_url")
        public String floor_url;

        @Expose
        @SerializedName("show_name")
        public String show_name;

        @Expose
        @SerializedName("products")
        public ArrayList<Product> products = new ArrayList<>();

        @Expose
        @SerializedName("link")
        public String link;

        /**
         * Reads fields in writeToParcel order. link is read after the whole product list, so any
         * change to Product's Parcel layout moves the point where link is read.
         */
        protected Floor(Parcel in) {
            floor_url = in.readString();
            show_name = in.readString();
            products = in.createTypedArrayList(Product.CREATOR);
            link = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(floor_url);
            dest.writeString(show_name);
            dest.writeTypedList(products);
            dest.writeString(link);
        }

        public static final Creator<Floor> CREATOR = new Creator<Floor>() {
            @Override
            public Floor createFromParcel(Parcel in) {
                return new Floor(in);
            }

            @Override
            public Floor[] newArray(int size) {
                return new Floor[size];
            }
        };
    }
}
