// Part of the backend stand-in: the cart and the shop coupons it offers. A line per product;
// quantities obey the product's minimum, stock, per-order limit and, for users under limits, the
// daily limit.
package backend;

import static backend.BackendServer.NOT_SIGNED_IN;
import static backend.BackendServer.error;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CartApi {

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("POST", "carts", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            Store.Product product = store.product(r.body("cart", "ProductID"));
            if (product == null) {
                return error("商品不存在");
            }
            Store.CartLine line = user.cart.get(product.id);
            int number = (line == null ? 0 : line.number) + parseInt(r.body("cart", "Number"));
            String refusal = refusal(user, product, number);
            if (refusal != null) {
                return error(refusal);
            }
            if (line == null) {
                line = new Store.CartLine();
                line.id = store.newId();
                line.product = product;
                user.cart.put(product.id, line);
            }
            line.number = number;
            return cartAnswer(user);
        });

        // The path names the product whose line changes; a quantity of 0 removes the line.
        server.route("PUT", "carts/{id}/update_num", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            Store.CartLine line = user.cart.get(r.var("id"));
            if (line == null) {
                return error("购物车中没有该商品");
            }
            int number = parseInt(r.body("num"));
            if (number <= 0) {
                user.cart.remove(line.product.id);
                return cartAnswer(user);
            }
            String refusal = refusal(user, line.product, number);
            if (refusal != null) {
                return error(refusal);
            }
            line.number = number;
            return cartAnswer(user);
        });

        // The cart, a group per seller; the totals count the checked lines that can be bought, and
        // the gifts of the promotions they reach follow the seller's lines.
        server.route("GET", "carts", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            List<Object> groups = new ArrayList<>();
            double cartPrice = 0;
            for (Map.Entry<Store.Company, List<Store.CartLine>> entry : bySeller(user).entrySet()) {
                Store.Company company = entry.getKey();
                List<Object> carts = new ArrayList<>();
                double groupPrice = 0;
                for (Store.CartLine line : entry.getValue()) {
                    Store.Product p = line.product;
                    if (line.checked && !invalid(line)) {
                        groupPrice += p.price * line.number;
                    }
                    carts.add(cartItem(line.id, p, line.number, line.checked, r.baseUrl()));
                }
                for (Store.Product gift : company.gifts(groupPrice)) {
                    carts.add(cartItem("gift" + gift.id, gift, 1, true, r.baseUrl()));
                }
                List<Object> activities = new ArrayList<>();
                for (Store.Promotion promotion : company.promotions) {
                    activities.add(describe(promotion));
                }
                cartPrice += groupPrice;
                groups.add(obj("company_id", company.id, "group_title", company.name, "activities", activities,
                        "activities_top", promotions(company), "cart_price_little", Store.money(groupPrice),
                        "deliver_sku", company.deliverSku, "deliver_money", company.deliverMoney,
                        "carts", carts, "third_type", company.thirdType));
            }
            return ok("data", obj("cart_price", Store.money(cartPrice), "carts_group", groups));
        });

        // The app checks and unchecks a line by the cart line's own id.
        server.route("PUT", "carts/{id}/check", r -> check(r, true));
        server.route("PUT", "carts/{id}/uncheck", r -> check(r, false));

        // One seller's lines when company_id is given, else the whole cart.
        server.route("PUT", "carts/check_all", r -> checkAll(r, true));
        server.route("PUT", "carts/uncheck_all", r -> checkAll(r, false));

        // The path holds one cart line id or several joined by commas.
        server.route("DELETE", "carts/{id}", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            List<String> ids = Arrays.asList(r.var("id").split(","));
            if (!user.cart.values().removeIf(line -> ids.contains(line.id))) {
                return error("购物车中没有该商品");
            }
            return cartAnswer(user);
        });

        // The promotions of the sellers in the user's cart.
        server.route("GET", "carts/activity_products", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            List<Object> groups = new ArrayList<>();
            for (Store.Company company : bySeller(user).keySet()) {
                groups.add(obj("company_id", company.id, "activities_top", promotions(company)));
            }
            return ok("data", obj("carts_group", groups));
        });

        // The coupons a seller offers for collecting, each marked when the user holds one already.
        server.route("GET", "coupons/universal", r -> {
            Store.User user = r.user();
            String companyId = r.query("company_id");
            List<Object> coupons = new ArrayList<>();
            for (Store.CouponTemplate t : store.couponTemplates) {
                if (t.company == null || !t.company.id.equals(companyId) || t.exchangeCode != null) {
                    continue;
                }
                coupons.add(obj("ID", t.id, "LogoUrl", r.baseUrl() + "images/coupon" + t.id + ".png",
                        "CouponType", t.type, "Title", t.title, "SubTitle", t.subTitle,
                        "CouponPrice", Store.money(t.price), "ActivityPrice", t.useMoney,
                        "BeginTime", t.startDate, "EndTime", t.endDate,
                        "HasCollect", user != null && holds(user, t) ? 1 : 0,
                        "PreferentialType", t.preferentialType, "CouponDiscount", t.discount));
            }
            return ok("data", coupons);
        });

        // A user collects a coupon once; coupons given by exchange code can't be collected.
        server.route("POST", "coupons/{id}/collect", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            Store.CouponTemplate template = null;
            for (Store.CouponTemplate t : store.couponTemplates) {
                if (t.id.equals(r.var("id"))) {
                    template = t;
                }
            }
            if (template == null || template.exchangeCode != null) {
                return error("优惠券不存在");
            }
            if (holds(user, template)) {
                return error("您已领取过该优惠券");
            }
            store.give(user, template);
            return ok("data", obj("user_url", "JHBActivity://mycoupons"));
        });
    }

    /** A cart line as the app reads it; a gift has no stock to show. */
    static Map<String, Object> cartItem(String id, Store.Product p, int number, boolean checked, String baseUrl) {
        return obj("id", id, "product_id", p.id, "product_name", p.name, "product_type", p.productType,
                "product_img", baseUrl + "images/product" + p.id + ".png",
                "product_price", Store.money(p.price), "product_stock", p.productType == 4 ? "" : String.valueOf(p.stock),
                "product_specification", p.specification, "product_unit", p.unit, "number", number,
                "corner_mark", p.cornerMark, "is_checked", checked, "off_the_shelf", p.offShelf,
                "sub_products", new ArrayList<>(), "min_buy_count", p.minBuy,
                "max_sale_amount", p.maxSaleAmount, "activity_end_time", "");
    }

    /** Off-shelf lines and lines whose stock can't cover a purchase, as the app sorts them. */
    static boolean invalid(Store.CartLine line) {
        Store.Product p = line.product;
        return p.offShelf || p.stock <= 0 || (line.number > p.stock && p.stock < p.minBuy);
    }

    /** The user's cart lines by seller, in the order the sellers first appear in the cart. */
    static Map<Store.Company, List<Store.CartLine>> bySeller(Store.User user) {
        Map<Store.Company, List<Store.CartLine>> sellers = new LinkedHashMap<>();
        for (Store.CartLine line : user.cart.values()) {
            sellers.computeIfAbsent(line.product.company, c -> new ArrayList<>()).add(line);
        }
        return sellers;
    }

    static List<Object> promotions(Store.Company company) {
        List<Object> list = new ArrayList<>();
        for (Store.Promotion p : company.promotions) {
            list.add(obj("type", p.type, "activity_price", amount(p.threshold), "activity_product", p.benefit));
        }
        return list;
    }

    static String describe(Store.Promotion p) {
        String from = "满" + amount(p.threshold) + "元";
        if (p.type == 2) {
            return from + "减" + p.benefit + "元";
        }
        return p.type == 3 ? from + "享" + amount(Double.parseDouble(p.benefit) * 10) + "折" : from + "赠" + p.benefit;
    }

    /** 300.0 as "300", 9.5 as "9.5". */
    static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    static boolean holds(Store.User user, Store.CouponTemplate template) {
        for (Store.UserCoupon coupon : user.coupons) {
            if (coupon.template == template) {
                return true;
            }
        }
        return false;
    }

    static Object check(BackendServer.Request r, boolean checked) {
        Store.User user = r.user();
        if (user == null) {
            return error(NOT_SIGNED_IN);
        }
        for (Store.CartLine line : user.cart.values()) {
            if (line.id.equals(r.var("id"))) {
                line.checked = checked;
                return cartAnswer(user);
            }
        }
        return error("购物车中没有该商品");
    }

    static Object checkAll(BackendServer.Request r, boolean checked) {
        Store.User user = r.user();
        if (user == null) {
            return error(NOT_SIGNED_IN);
        }
        String companyId = r.query("company_id");
        for (Store.CartLine line : user.cart.values()) {
            if (companyId.isEmpty() || line.product.company.id.equals(companyId)) {
                line.checked = checked;
            }
        }
        return cartAnswer(user);
    }

    /** Why the quantity can't be bought, or null when it can. */
    static String refusal(Store.User user, Store.Product product, int number) {
        if (product.offShelf) {
            return "商品已下架";
        }
        if (number < product.minBuy) {
            return "该商品" + product.minBuy + product.unit + "起购";
        }
        if (number > product.stock) {
            return "库存不足";
        }
        if (product.maxSaleAmount > 0 && number > product.maxSaleAmount) {
            return "限购数量:" + product.maxSaleAmount;
        }
        if (user.limitBuy && product.maxSaleAmountDay > 0 && number > product.maxSaleAmountDay) {
            return "每日限购" + product.maxSaleAmountDay + product.unit;
        }
        return null;
    }

    static Map<String, Object> cartAnswer(Store.User user) {
        return ok("data", obj("num", Shapes.cartCount(user)), "cart_for_nav", Shapes.cartCount(user));
    }

    static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
