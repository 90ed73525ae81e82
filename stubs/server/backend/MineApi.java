// Part of the backend stand-in: the user's own pages. Orders by status, their detail, cancel,
// logistics and evaluation; coupons by state and exchange by code; the balance; and the barcode
// scanner with its history.
package backend;

import static backend.BackendServer.NOT_SIGNED_IN;
import static backend.BackendServer.error;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class MineApi {

    /** Coupons a page of my coupons holds. */
    static final int COUPON_PAGE_SIZE = 10;
    /** Best sellers offered when a barcode matches no product. */
    static final int RECOMMEND_SIZE = 4;

    static void register(BackendServer server) {
        Store store = server.store;
        seedOrders(store);

        // The app's tabs ask for "-1" all, "0" waiting to ship, "1" shipped, "2" received; an
        // order still awaiting confirmation at settlement is in none of them.
        server.route("GET", "my/orders", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            int tab = CartApi.parseInt(r.query("status").isEmpty() ? "-1" : r.query("status"));
            List<Object> list = new ArrayList<>();
            for (int i = store.orders.size() - 1; i >= 0; i--) {
                Store.Order order = store.orders.get(i);
                if (order.user == user && order.status != 0 && (tab == -1 || order.status == tab + 1)) {
                    Map<String, Object> shape = orderShape(order, user, r.baseUrl());
                    shape.put("cancel_status", cancelStatus(order));
                    list.add(shape);
                }
            }
            return ok("data", list);
        });

        server.route("GET", "orders/{code}", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            Store.Order order = store.order(user, r.var("code"));
            if (order == null) {
                return error("订单不存在");
            }
            Map<String, Object> shape = orderShape(order, user, r.baseUrl());
            Store.Address a = order.address;
            shape.put("cancel_status", cancelStatus(order) < 0 ? "" : String.valueOf(cancelStatus(order)));
            shape.put("status", order.status);
            shape.put("cost_item", Store.money(order.goodsMoney()));
            shape.put("coupon_price", Store.money(order.couponMoney));
            shape.put("cash_volume", Store.money(order.cashUsed));
            shape.put("message", order.message);
            shape.put("submit_time", order.submitTime);
            shape.put("pay_time", order.submitTime);
            shape.put("ship_name", a == null ? "" : a.shipName);
            shape.put("ship_tel", a == null ? "" : a.mobile);
            shape.put("address", a == null ? "" : a.province + a.city + a.county + a.detail);
            return ok("data", shape);
        });

        // An order can be cancelled until it ships; the coupons and balance it used come back. The
        // user gets a message linking the order either way.
        server.route("PUT", "orders/{code}/cancel", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            Store.Order order = store.order(user, r.var("code"));
            if (order == null) {
                return error("订单不存在");
            }
            String link = r.baseUrl() + "orders/" + order.code;
            String refusal = order.status == 4 ? "订单已取消" : order.status > 1 ? "订单已发货，无法取消" : null;
            if (refusal != null) {
                user.message(4, "订单" + order.code + "取消失败：" + refusal, link);
                return error(refusal);
            }
            order.status = 4;
            order.cancelReason = r.body("reason");
            for (Store.UserCoupon coupon : order.coupons) {
                coupon.status = 0;
            }
            user.cash += order.cashUsed;
            order.logistics.add(new String[] {Store.now(), "订单已取消：" + order.cancelReason});
            user.message(3, "订单" + order.code + "已取消", link);
            return ok("message", "订单已取消");
        });

        // The order's delivery track, the newest entry first.
        server.route("GET", "orders/{code}/logistics", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            Store.Order order = store.order(user, r.var("code"));
            if (order == null) {
                return error("订单不存在");
            }
            List<Object> track = new ArrayList<>();
            for (int i = order.logistics.size() - 1; i >= 0; i--) {
                track.add(obj("time", order.logistics.get(i)[0], "content", order.logistics.get(i)[1]));
            }
            String cover = order.lines.isEmpty() ? "" : r.baseUrl() + "images/product" + order.lines.get(0).product.id + ".png";
            return ok("data", obj("logistics", track, "cover", cover, "status", statusShow(order),
                    "code", order.code, "mobile", store.servicePhone));
        });

        // A received order is scored once; the answer's text is in "content" either way.
        server.route("POST", "orders/order_score", r -> {
            Store.User user = r.user();
            if (user == null) {
                return scoreAnswer(error(NOT_SIGNED_IN));
            }
            Store.Order order = store.order(user, r.body("order_code"));
            if (order == null) {
                return scoreAnswer(error("订单不存在"));
            }
            if (order.status != 3) {
                return scoreAnswer(error("订单收货后才能评价"));
            }
            if (order.scored) {
                return scoreAnswer(error("该订单已评价"));
            }
            float sales = parseScore(r.body("sales_score"));
            float driver = parseScore(r.body("driver_score"));
            if (sales < 1 || sales > 5 || driver < 1 || driver > 5) {
                return scoreAnswer(error("评分须为1到5星"));
            }
            order.scored = true;
            return scoreAnswer(ok("message", "评价成功，感谢您的反馈"));
        });

        // type 0 usable, 1 used, 2 expired (a usable coupon past its end date counts as expired).
        server.route("GET", "my/coupons", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            int type = CartApi.parseInt(r.query("type"));
            int page = Math.max(1, CartApi.parseInt(r.query("page")));
            List<Store.UserCoupon> found = new ArrayList<>();
            for (Store.UserCoupon coupon : user.coupons) {
                if (state(coupon) == type) {
                    found.add(coupon);
                }
            }
            Collections.reverse(found);
            List<Object> coupons = new ArrayList<>();
            for (int i = (page - 1) * COUPON_PAGE_SIZE; i < found.size() && i < page * COUPON_PAGE_SIZE; i++) {
                coupons.add(couponShape(found.get(i)));
            }
            return ok("data", obj("picture", obj("link", "", "url", r.baseUrl() + "images/coupon_banner.png"),
                    "coupons", coupons));
        });

        // A code gives its coupon once per user.
        server.route("POST", "my/exchange_coupon", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            String code = r.body("coupon_code").trim();
            Store.CouponTemplate template = null;
            for (Store.CouponTemplate t : store.couponTemplates) {
                if (t.exchangeCode != null && !code.isEmpty() && t.exchangeCode.equalsIgnoreCase(code)) {
                    template = t;
                }
            }
            if (template == null) {
                return error("兑换码无效");
            }
            for (Store.UserCoupon coupon : user.coupons) {
                if (coupon.template == template) {
                    return error("该兑换码已使用");
                }
            }
            store.give(user, template);
            return ok("message", "兑换成功");
        });

        server.route("GET", "mall", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            return ok("data", obj("cash_voulme", Store.money(user.cash), "integral", user.integral));
        });

        // By Code: the products with that barcode, each put first in the user's history; when none
        // matches, the best sellers are recommended. By ID (a history entry): that product, with
        // the others of its barcode when MoreThanOne is "true"; FromHistories leaves the history be.
        server.route("GET", "products/barcode_scanner", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            List<Store.Product> found = new ArrayList<>();
            if (!r.query("ID").isEmpty()) {
                Store.Product product = store.product(r.query("ID"));
                if (product == null) {
                    return error("商品不存在");
                }
                found.add(product);
                if ("true".equals(r.query("MoreThanOne"))) {
                    for (Store.Product p : store.products) {
                        if (p != product && !p.offShelf && p.barcode.equals(product.barcode)) {
                            found.add(p);
                        }
                    }
                }
            } else {
                String code = r.query("Code").trim();
                if (code.isEmpty()) {
                    return error("请输入条码");
                }
                for (Store.Product p : store.products) {
                    if (!p.offShelf && p.barcode.equals(code)) {
                        found.add(p);
                    }
                }
            }
            if (!"true".equals(r.query("FromHistories"))) {
                for (Store.Product p : found) {
                    user.barcodeHistory.remove(p);
                    user.barcodeHistory.add(0, p);
                    user.barcodeTimes.put(p.id, Store.now());
                }
            }
            List<Object> recommends = new ArrayList<>();
            if (found.isEmpty()) {
                List<Store.Product> best = new ArrayList<>();
                for (Store.Product p : store.products) {
                    if (!p.offShelf) {
                        best.add(p);
                    }
                }
                best.sort(Comparator.comparingInt((Store.Product p) -> p.sales).reversed());
                for (int i = 0; i < best.size() && i < RECOMMEND_SIZE; i++) {
                    recommends.add(Shapes.product(best.get(i), user, r.baseUrl()));
                }
            }
            List<Object> products = new ArrayList<>();
            for (Store.Product p : found) {
                products.add(Shapes.product(p, user, r.baseUrl()));
            }
            return ok("data", obj("products", products, "recommends", recommends));
        });

        // The scanned products, the latest scan first, each with its scan time.
        server.route("GET", "products/barcode_histories", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            List<Object> list = new ArrayList<>();
            for (Store.Product p : user.barcodeHistory) {
                Map<String, Object> shape = Shapes.product(p, user, r.baseUrl());
                shape.put("create_time", user.barcodeTimes.get(p.id));
                list.add(shape);
            }
            return ok("data", list);
        });

        server.route("DELETE", "barcode_histories", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            user.barcodeHistory.clear();
            user.barcodeTimes.clear();
            return ok();
        });
    }

    /**
     * Nothing the app does ships or delivers an order, so the demo user starts with one shipped
     * and one received (not yet scored) order for the logistics and evaluation pages.
     */
    static void seedOrders(Store store) {
        Store.User demo = store.userByPhone("13800000000");
        Store.Order shipped = seedOrder(store, demo, "900002", 2, 1, store.products.get(0), 2);
        shipped.logistics.add(new String[] {daysAgo(0), "商品已出库，配送员正在送货途中"});
        Store.Order received = seedOrder(store, demo, "900001", 3, 3, store.products.get(4), 3);
        received.logistics.add(new String[] {daysAgo(2), "商品已出库，配送员正在送货途中"});
        received.logistics.add(new String[] {daysAgo(1), "已签收，感谢您的订购"});
        received.receiveTime = daysAgo(1);
    }

    private static Store.Order seedOrder(Store store, Store.User user, String code, int status, int daysAgo,
                                         Store.Product product, int number) {
        Store.Order order = new Store.Order();
        order.code = code;
        order.groupId = code;
        order.user = user;
        order.company = product.company;
        order.address = user.addresses.get(0);
        order.randNum = store.newCode(4);
        order.status = status;
        order.submitTime = daysAgo(daysAgo);
        Store.OrderLine line = new Store.OrderLine();
        line.product = product;
        line.number = number;
        line.price = product.price;
        order.lines.add(line);
        order.logistics.add(new String[] {order.submitTime, "订单已提交，等待出库"});
        store.orders.add(order);
        return order;
    }

    static String daysAgo(int days) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** What an order list row and the detail share. */
    static Map<String, Object> orderShape(Store.Order order, Store.User user, String baseUrl) {
        List<Object> products = new ArrayList<>();
        int count = 0;
        for (Store.OrderLine line : order.lines) {
            Map<String, Object> product = Shapes.product(line.product, user, baseUrl);
            product.put("price", Store.money(line.price));
            product.put("product_price", Store.money(line.price));
            product.put("quantity", line.number);
            products.add(product);
            count += line.number;
        }
        return obj("code", order.code, "rand_num", order.randNum,
                "company_name", order.company == null ? "" : order.company.name,
                "status_show", statusShow(order), "money", Store.money(order.payable()), "giveaway", Store.money(order.giveaway()),
                "products_count", count, "products", products, "has_score", order.scored,
                "receive_time", order.receiveTime);
    }

    static String statusShow(Store.Order order) {
        switch (order.status) {
            case 0:
                return "待确认";
            case 1:
                return "已提交";
            case 2:
                return "已发货";
            case 3:
                return "已完成";
            default:
                return "已取消";
        }
    }

    /** 0 may be cancelled, 2 cancelled, -1 neither (shipped or received). */
    static int cancelStatus(Store.Order order) {
        return order.status == 4 ? 2 : order.status <= 1 ? 0 : -1;
    }

    /** 0 usable, 1 used, 2 expired. */
    static int state(Store.UserCoupon coupon) {
        if (coupon.status == 0 && coupon.template.endDate.compareTo(Store.now().substring(0, 10)) < 0) {
            return 2;
        }
        return coupon.status;
    }

    /** A coupon as my coupons lists it: dates as the app parses them (yyyy/MM/dd and yyyy.MM.dd). */
    static Map<String, Object> couponShape(Store.UserCoupon coupon) {
        Store.CouponTemplate t = coupon.template;
        return obj("id", coupon.id, "title", t.title, "sub_title", t.subTitle, "type", t.type,
                "type_name", t.typeName, "price", Store.money(t.price), "use_money", (int) t.useMoney,
                "preferential_type", t.preferentialType, "discount", t.discount, "count", 1,
                "status", state(coupon), "use_url", "", "create_time", coupon.createTime.replace('-', '/'),
                "start_date", t.startDate.replace('-', '.'), "end_date", t.endDate.replace('-', '.'));
    }

    static Map<String, Object> scoreAnswer(Map<String, Object> answer) {
        answer.put("content", answer.get("message"));
        return answer;
    }

    static float parseScore(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
