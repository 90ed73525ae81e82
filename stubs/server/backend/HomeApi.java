// Part of the backend stand-in: the home page and what hangs off it (floors, notices, seckill,
// guess-you-like, popups) and the plain web pages that the app's WebActivity opens.
package backend;

import static backend.BackendServer.error;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

class HomeApi {

    /** Products the guess-you-like floor shows on the home page and on each further page. */
    static final int GUESS_PAGE_SIZE = 6;
    /** Products each row of the hot floor shows. */
    static final int HOT_ROW_SIZE = 6;
    /** A coupon counts as expiring when it ends within this many days. */
    static final int EXPIRING_DAYS = 3;

    private static final Gson gson = new Gson();

    static void register(BackendServer server) {
        Store store = server.store;

        // The home page is asked for at the base address itself.
        server.route("GET", "", r -> {
            Store.User user = r.user();
            String base = r.baseUrl();
            List<Object> floors = new ArrayList<>();
            floors.add(floor("banner", 0, 0, links(store.banners, base)));
            floors.add(floor("tabs", 1, 0, links(store.homeTabs, base)));
            floors.add(floor("notices", 13, 0, links(store.notices, base)));
            floors.add(floor("seckill", 2, 0, seckillItems(store, base)));
            floors.add(floor("categories", 3, 4, categoryItems(store, base)));
            floors.add(floor("hot", 4, 0, hotItems(store, user, base)));
            List<Object> guess = new ArrayList<>();
            guess.add(item("猜你喜欢", "", "", "", homeProducts(guessPage(store, 1), user, base)));
            floors.add(floor("guess", 5, 0, guess));
            // Counted first: it writes the reminders that the unread count then includes.
            int expiring = expiringCoupons(user);
            int unread = 0;
            if (user != null) {
                for (Store.Message m : user.messages) {
                    unread += m.read ? 0 : 1;
                }
            }
            return ok("floors", floors, "dating_coupons_num", expiring, "unread_notices_num", unread,
                    "is_limit_buy", user != null && user.limitBuy, "cart_for_nav", Shapes.cartCount(user));
        });

        // Further pages of the guess-you-like floor; page 1 comes with the home page.
        server.route("GET", "home/recommend", r -> {
            if (!"guess".equals(r.query("floor_id"))) {
                return error("楼层不存在");
            }
            int page = Math.max(1, CartApi.parseInt(r.query("page")));
            return ok("data", homeProducts(guessPage(store, page), r.user(), r.baseUrl()));
        });

        // The popups of the asked types ("1,3"): pictures with links, and the coupons the user
        // doesn't hold yet, which serving the popup gives them.
        server.route("GET", "popup", r -> {
            Store.User user = r.user();
            List<String> types = Arrays.asList(r.query("type").split(","));
            List<Object> popups = new ArrayList<>();
            for (Store.HomeLink popup : store.popups) {
                if (!types.contains(String.valueOf(popup.type))) {
                    continue;
                }
                List<Object> coupons = new ArrayList<>();
                if (popup.type == 3) {
                    for (Store.CouponTemplate template : collectable(store, user)) {
                        coupons.add(coupon(template));
                        if (user != null) {
                            store.give(user, template);
                        }
                    }
                    if (coupons.isEmpty()) {
                        continue;
                    }
                }
                popups.add(obj("type", popup.type, "picture_url", picture(r.baseUrl(), popup.title),
                        "coupon_price", 0, "link", popup.link.isEmpty() ? "" : r.baseUrl() + popup.link,
                        "coupons", coupons));
            }
            return ok("data", popups);
        });

        // The web pages the app opens in its WebActivity. Their buttons call the page bridge the
        // app offers as "Android"; the remember_token cookie names the user.
        server.route("GET", "mall/{name}", r -> {
            String title = (String) PAGES.get(r.var("name"));
            if (title == null) {
                return null;
            }
            Store.User user = store.userByToken(cookie(r.headers.get("cookie"), "remember_token"));
            String order = r.query("order").replace("'", "");
            String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
                    + "<h1>" + title + "</h1>\n"
                    + "<p id=\"user\">" + (user == null ? "未登录" : "您好，" + user.phone) + "</p>\n"
                    + "<button onclick=\"Android.toTakeWeixinShare('" + title + "', '进货宝，批发进货更省心', location.href, '"
                    + picture(r.baseUrl(), title) + "', '')\">分享到微信</button>\n"
                    + (order.isEmpty() ? "" : "<button onclick=\"Android.backToHome('" + order + "')\">评价订单</button>\n")
                    + "<button onclick=\"Android.checkVersion()\">检查更新</button>\n"
                    + "<button onclick=\"Android.backToHome()\">返回</button>\n"
                    + "</body></html>\n";
            return new BackendServer.Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
    }

    /** The pages under mall/ and their titles. */
    static final Map<String, Object> PAGES = obj("share", "分享有礼", "lottery", "幸运抽奖");

    static Map<String, Object> floor(String id, int layoutType, int columns, List<Object> items) {
        return obj("id", id, "floor_layout_type", layoutType, "squareworkshop", columns, "floor_items", items);
    }

    static Map<String, Object> item(String title, String subTitle, String image, String href, List<Object> products) {
        return obj("title", title, "sub_title", subTitle, "image", image, "href", href, "products", products,
                "buy_status", "", "activity_beign_time", "", "activity_end_time", "", "next_activity_beign_time", "");
    }

    static List<Object> links(List<Store.HomeLink> links, String base) {
        List<Object> items = new ArrayList<>();
        for (Store.HomeLink link : links) {
            items.add(item(link.title, link.subTitle, picture(base, link.title), base + link.link, new ArrayList<>()));
        }
        return items;
    }

    /**
     * The seckill floor: the seckill activity with its session's state ("seckill-go" while a
     * session of today runs, "seckill-browse" before the next one, "" when none is left), then the
     * price-cut activity and the two others (waterfall, product floors) as the smaller cells.
     */
    static List<Object> seckillItems(Store store, String base) {
        List<Object> items = new ArrayList<>();
        Store.Activity seckill = null;
        for (Store.Activity activity : store.activities) {
            if (activity.seckill) {
                seckill = activity;
            }
        }
        if (seckill == null) {
            return items;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSzzz");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        long runningBegin = 0, runningEnd = 0, next = 0;
        for (int day = 0; day < 2; day++) {
            for (Store.SeckillItem session : day == 0 ? seckill.today : seckill.tomorrow) {
                long from = session.begin(day);
                long to = session.end(day);
                if (from <= now && now < to && session.sold < session.total && (runningEnd == 0 || to < runningEnd)) {
                    runningBegin = from;
                    runningEnd = to;
                } else if (from > now && (next == 0 || from < next)) {
                    next = from;
                }
            }
        }
        Map<String, Object> first = item(seckill.title, "", picture(base, seckill.title), base + "activity/" + seckill.id, new ArrayList<>());
        first.put("buy_status", runningEnd > 0 ? "seckill-go" : next > 0 ? "seckill-browse" : "");
        first.put("activity_beign_time", runningEnd > 0 ? format.format(new Date(runningBegin)) : "");
        first.put("activity_end_time", runningEnd > 0 ? format.format(new Date(runningEnd)) : "");
        first.put("next_activity_beign_time", next > 0 ? format.format(new Date(next)) : "");
        items.add(first);
        for (int template : new int[] {3, 1, 9}) {
            for (Store.Activity activity : store.activities) {
                if (!activity.seckill && activity.template == template) {
                    items.add(item(activity.title, "", picture(base, activity.title), base + "activity/" + activity.id, new ArrayList<>()));
                    break;
                }
            }
        }
        return items;
    }

    /** One cell per child category, opening the product list at that category. */
    static List<Object> categoryItems(Store store, String base) {
        List<Object> items = new ArrayList<>();
        for (Store.Category top : store.categories) {
            for (Store.Category child : top.children) {
                items.add(item(child.name, "", picture(base, child.name), base + "products/list#" + child.id, new ArrayList<>()));
            }
        }
        return items;
    }

    /** One row per top category: its best sellers, and the row's picture opens the category. */
    static List<Object> hotItems(Store store, Store.User user, String base) {
        List<Object> items = new ArrayList<>();
        for (Store.Category top : store.categories) {
            List<Store.Product> products = new ArrayList<>();
            for (Store.Product p : onShelf(store)) {
                if (p.category == top || p.category.parent == top) {
                    products.add(p);
                }
            }
            products = products.subList(0, Math.min(HOT_ROW_SIZE, products.size()));
            items.add(item(top.name + "热销", "", picture(base, top.name), base + "products/list#" + top.children.get(0).id,
                    homeProducts(products, user, base)));
        }
        return items;
    }

    /** The products on sale, the best sellers first. */
    static List<Store.Product> onShelf(Store store) {
        List<Store.Product> products = new ArrayList<>();
        for (Store.Product p : store.products) {
            if (!p.offShelf) {
                products.add(p);
            }
        }
        products.sort(Comparator.comparingInt((Store.Product p) -> p.sales).reversed());
        return products;
    }

    static List<Store.Product> guessPage(Store store, int page) {
        List<Store.Product> products = onShelf(store);
        int from = Math.min(products.size(), (page - 1) * GUESS_PAGE_SIZE);
        return products.subList(from, Math.min(products.size(), page * GUESS_PAGE_SIZE));
    }

    /** Products in the home page's shape; list_attrs_json carries the full product. */
    static List<Object> homeProducts(List<Store.Product> products, Store.User user, String base) {
        List<Object> list = new ArrayList<>();
        for (Store.Product p : products) {
            Map<String, Object> full = Shapes.product(p, user, base);
            list.add(obj("id", p.id, "name", p.name, "unit", p.unit, "product_price", Store.money(p.price),
                    "product_image", full.get("image"), "min_buy_count", p.minBuy, "corner_mark", p.cornerMark,
                    "cart_num", full.get("cart_num"), "list_attrs_json", gson.toJson(full)));
        }
        return list;
    }

    /** The user's usable coupons that end within EXPIRING_DAYS; the user gets a message of each once. */
    static int expiringCoupons(Store.User user) {
        if (user == null) {
            return 0;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String limit = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + EXPIRING_DAYS * 86400000L));
        int count = 0;
        for (Store.UserCoupon coupon : user.coupons) {
            if (coupon.status == 0 && coupon.template.endDate.compareTo(today) >= 0 && coupon.template.endDate.compareTo(limit) <= 0) {
                count++;
                if (!coupon.reminded) {
                    coupon.reminded = true;
                    user.message(2, "您的优惠券「" + coupon.template.title + "」将于" + coupon.template.endDate + "到期，请尽快使用", "");
                }
            }
        }
        return count;
    }

    /** The platform coupons that anyone may collect and the user doesn't hold yet. */
    static List<Store.CouponTemplate> collectable(Store store, Store.User user) {
        List<Store.CouponTemplate> list = new ArrayList<>();
        for (Store.CouponTemplate template : store.couponTemplates) {
            boolean held = false;
            if (user != null) {
                for (Store.UserCoupon coupon : user.coupons) {
                    held |= coupon.template == template;
                }
            }
            if (!held && template.company == null && template.exchangeCode == null) {
                list.add(template);
            }
        }
        return list;
    }

    static Map<String, Object> coupon(Store.CouponTemplate t) {
        return obj("ID", t.id, "CouponType", t.type, "Title", t.title, "TypeName", t.typeName, "SubTitle", t.subTitle,
                "Price", t.price, "CouponDiscount", t.discount, "DiscountMoney", t.price, "CurrentCount", 1,
                "StartDate", t.startDate, "EndDate", t.endDate, "UseMoney", (int) t.useMoney,
                "PreferentialType", t.preferentialType);
    }

    static String picture(String base, String name) {
        return base + "images/home" + Math.abs(name.hashCode()) + ".png";
    }

    /** A cookie's value from a Cookie header, or "". */
    static String cookie(String header, String name) {
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return "";
    }
}
