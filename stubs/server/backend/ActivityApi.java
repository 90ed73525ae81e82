// Part of the backend stand-in: activity pages (GET activity/{id}), in the shape of the app's
// ActivitiesResult. Coupons say whether the user has collected them, products carry the user's
// cart quantity, and seckill sessions are timed from today's date.
package backend;

import static backend.BackendServer.error;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class ActivityApi {

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("GET", "activity/{id}", r -> {
            Store.Activity activity = store.activity(r.var("id"));
            if (activity == null) {
                return error("活动不存在");
            }
            return ok("data", activity(activity, r.user(), r.baseUrl()));
        });
    }

    static Map<String, Object> activity(Store.Activity a, Store.User user, String baseUrl) {
        List<Object> coupons = new ArrayList<>();
        for (Store.CouponTemplate coupon : a.coupons) {
            coupons.add(obj("id", coupon.id, "has_collect", collected(user, coupon) ? 1 : 0, "title", coupon.title,
                    "price", Store.money(coupon.price), "activity_price", (int) coupon.useMoney,
                    "preferential_type", coupon.preferentialType, "discount", coupon.discount));
        }
        int daysLeft = daysLeft(a.endDate);
        List<Object> floors = new ArrayList<>();
        for (Store.ActivityFloor floor : a.floors) {
            floors.add(obj("floor_url", picture(floor.picture, baseUrl), "show_name", floor.showName,
                    "products", products(floor.products, user, daysLeft, baseUrl), "link", floor.link));
        }
        return obj("is_seckill", a.seckill, "title", a.title, "background_color", a.backgroundColor,
                "pic_url", picture(a.picture, baseUrl), "template", a.template, "coupons", coupons,
                "products", products(a.products, user, daysLeft, baseUrl),
                "today_products", seckills(a.today, 0, baseUrl), "tomorrow_products", seckills(a.tomorrow, 1, baseUrl),
                "floors", floors);
    }

    /** Whether the user already holds a coupon of this template. */
    static boolean collected(Store.User user, Store.CouponTemplate template) {
        if (user != null) {
            for (Store.UserCoupon coupon : user.coupons) {
                if (coupon.template == template) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Object> products(List<Store.Product> products, Store.User user, int daysLeft, String baseUrl) {
        List<Object> list = new ArrayList<>();
        for (Store.Product p : products) {
            if (p.offShelf) {
                continue;
            }
            Store.CartLine line = user == null ? null : user.cart.get(p.id);
            boolean cut = p.originalPrice > p.price;
            list.add(obj("id", p.id, "name", p.name, "cover_url", baseUrl + "images/product" + p.id + ".png",
                    "stock", String.valueOf(p.stock), "specification", p.specification, "price", Store.money(p.price),
                    "unit", p.unit, "original_price", cut ? Store.money(p.originalPrice) : "", "corner_mark", p.cornerMark,
                    "cart_num", line == null ? 0 : line.number, "min_buy_count", p.minBuy,
                    "max_sale_amount_day", p.maxSaleAmountDay, "time_left", daysLeft,
                    "differ_price", cut ? Store.money(p.originalPrice - p.price) : ""));
        }
        return list;
    }

    /** The sessions of a day (0 today, 1 tomorrow), with their times and the share left. */
    private static List<Object> seckills(List<Store.SeckillItem> items, int dayOffset, String baseUrl) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        List<Object> list = new ArrayList<>();
        for (Store.SeckillItem item : items) {
            Date begin = new Date(item.begin(dayOffset));
            Date end = new Date(item.end(dayOffset));
            int percent = item.total > 0 ? (item.total - item.sold) * 100 / item.total : 0;
            String status = now < begin.getTime() ? "wait"
                    : percent <= 0 || now >= end.getTime() ? "end" : "ing";
            Store.Product p = item.product;
            list.add(obj("status", status, "begin_time", format.format(begin),
                    "end_time", format.format(end), "percent", percent, "id", p.id, "name", p.name,
                    "cover_url", baseUrl + "images/product" + p.id + ".png", "price", Store.money(item.price),
                    "unit", p.unit, "original_price", Store.money(p.price), "specification", p.specification));
        }
        return list;
    }

    private static String picture(String name, String baseUrl) {
        return name == null || name.isEmpty() ? "" : baseUrl + "images/" + name + ".png";
    }

    /** Whole days from today to the last day (counting today), or 0 when it has none or has passed. */
    private static int daysLeft(String endDate) {
        if (endDate == null || endDate.isEmpty()) {
            return 0;
        }
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            long today = day.parse(day.format(new Date())).getTime();
            long days = Math.round((day.parse(endDate).getTime() - today) / 86400000.0) + 1;
            return days > 0 ? (int) days : 0;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
