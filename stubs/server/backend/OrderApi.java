// Part of the backend stand-in: the order flow from the cart to a placed order. Checking out
// makes one order per seller from the user's checked cart lines (status 0, awaiting
// confirmation, under one group id), with the gifts of the seller's promotions it reaches;
// settling shows them with the seller's promotions taken off, the address and balance, offers
// the coupons each may use, and confirming applies coupons, balance, address and send time and
// submits them (status 1). Grabbing a seckill item puts one into the cart at the seckill price.
package backend;

import static backend.BackendServer.NOT_SIGNED_IN;
import static backend.BackendServer.error;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class OrderApi {

    static void register(BackendServer server) {
        Store store = server.store;

        // The list names cart lines (ckey) and products (key); only the user's lines that are
        // still checked go into the orders.
        server.route("POST", "orders", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            Map<Store.Company, Store.Order> byCompany = new LinkedHashMap<>();
            String groupId = store.newId();
            JsonElement list = r.body.get("list");
            Set<Store.CartLine> taken = new HashSet<>();
            for (JsonElement item : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                Store.CartLine line = cartLine(user, string(item, "ckey"), string(item, "key"));
                if (line == null || !line.checked || !taken.add(line)) {
                    continue;
                }
                String refusal = CartApi.refusal(user, line.product, line.number);
                if (refusal != null && line.seckill == null) {
                    return error(line.product.name + ":" + refusal);
                }
                Store.Order order = byCompany.get(line.product.company);
                if (order == null) {
                    order = new Store.Order();
                    order.code = new SimpleDateFormat("yyyyMMdd").format(new Date()) + store.newCode(4) + store.newId();
                    order.groupId = groupId;
                    order.user = user;
                    order.company = line.product.company;
                    order.randNum = store.newCode(6);
                    order.submitTime = Store.now();
                    order.address = defaultAddress(user);
                    byCompany.put(order.company, order);
                }
                int number = line.number;
                if (line.seckill != null) {
                    order.lines.add(orderLine(line.product, 1, line.seckill.price));
                    number--;
                }
                if (number > 0) {
                    order.lines.add(orderLine(line.product, number, line.product.price));
                }
            }
            if (byCompany.isEmpty()) {
                return error("您还没有选中下单商品");
            }
            for (Store.Order order : byCompany.values()) {
                for (Store.Product gift : order.company.gifts(order.goodsMoney())) {
                    order.lines.add(orderLine(gift, 1, 0));
                }
            }
            store.orders.addAll(byCompany.values());
            return ok("order_group_id", groupId);
        });

        server.route("GET", "order_info", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            List<Store.Order> group = waitingGroup(store, user, r.query("id"));
            if (group == null) {
                return error("订单不存在或已提交");
            }
            Store.Address address = defaultAddress(user);
            if (address == null) {
                return error("请先添加收货地址");
            }
            List<Object> orders = new ArrayList<>();
            for (Store.Order order : group) {
                List<Object> products = new ArrayList<>();
                for (Store.OrderLine line : order.lines) {
                    Map<String, Object> product = Shapes.product(line.product, user, r.baseUrl());
                    product.put("price", Store.money(line.price));
                    product.put("product_price", Store.money(line.price));
                    product.put("quantity", line.number);
                    products.add(product);
                }
                double goods = order.goodsMoney();
                orders.add(obj("id", order.code, "company", order.company.name, "third_type", order.company.thirdType,
                        "costitem", Store.money(goods), "giveaway", Store.money(order.giveaway()),
                        "money", Store.money(goods - order.giveaway()),
                        "integral", (int) goods, "products", products));
            }
            return ok("data", obj("address", address(address, user), "cash_voulme", user.cash, "orders", orders,
                    "invitation_need", invitationNeeded(user)));
        });

        // The coupons the user holds, one entry per kind with how many are held; usable are those
        // whose seller and threshold fit the order, the rest unusable. Used and expired ones stay out.
        server.route("GET", "coupons/mine", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            Store.Order order = store.order(user, r.query("order_id"));
            if (order == null) {
                return error("订单不存在");
            }
            List<Object> usable = new ArrayList<>();
            List<Object> unusable = new ArrayList<>();
            Map<Store.CouponTemplate, List<Store.UserCoupon>> held = held(user);
            for (Map.Entry<Store.CouponTemplate, List<Store.UserCoupon>> entry : held.entrySet()) {
                Store.CouponTemplate t = entry.getKey();
                Map<String, Object> coupon = obj("ID", t.id, "CouponType", t.type, "Title", t.title, "TypeName", t.typeName,
                        "SubTitle", t.subTitle, "Price", t.price, "CouponDiscount", t.discount, "DiscountMoney", 0,
                        "CurrentCount", entry.getValue().size(), "StartDate", t.startDate, "EndDate", t.endDate,
                        "UseMoney", (int) t.useMoney, "PreferentialType", t.preferentialType);
                (fits(t, order) ? usable : unusable).add(coupon);
            }
            return ok("data", obj("usable_coupons", usable, "unusable_coupons", unusable));
        });

        // Body: id, AddressID, and per order code: CouponCode (coupon kinds, comma-joined),
        // CashVolume, InvitationCode, DeliveryDate, DeliveryTime, Message. All is checked first,
        // then applied to every order of the group at once.
        server.route("POST", "orders/{id}/confirm", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            List<Store.Order> group = waitingGroup(store, user, r.var("id"));
            if (group == null) {
                return error("订单不存在或已提交");
            }
            Store.Address address = null;
            for (Store.Address a : user.addresses) {
                if (a.id.equals(r.body("AddressID"))) {
                    address = a;
                }
            }
            if (address == null || !"success".equals(address.status)) {
                return error("收货地址未通过审核");
            }
            JsonObject entries = r.body.has("orders") && r.body.get("orders").isJsonObject()
                    ? r.body.getAsJsonObject("orders") : new JsonObject();
            String inviteCode = "";
            Map<Store.CouponTemplate, List<Store.UserCoupon>> held = held(user);
            Map<Store.Order, List<Store.UserCoupon>> coupons = new LinkedHashMap<>();
            Map<Store.Order, Double> couponMoney = new LinkedHashMap<>();
            Map<Store.Order, Double> cash = new LinkedHashMap<>();
            double cashTotal = 0;
            for (Store.Order order : group) {
                JsonElement entry = entries.get(order.code);
                if (!string(entry, "InvitationCode").isEmpty()) {
                    inviteCode = string(entry, "InvitationCode");
                }
                List<Store.UserCoupon> chosen = new ArrayList<>();
                double off = 0;
                for (String id : string(entry, "CouponCode").split(",")) {
                    if (id.trim().isEmpty()) {
                        continue;
                    }
                    Store.CouponTemplate template = null;
                    for (Store.CouponTemplate t : held.keySet()) {
                        if (t.id.equals(id.trim()) && !held.get(t).isEmpty()) {
                            template = t;
                        }
                    }
                    if (template == null || !fits(template, order)) {
                        return error("优惠券不可用");
                    }
                    chosen.add(held.get(template).remove(0));
                    off += template.preferentialType == 1 ? (1 - template.discount) * order.goodsMoney() : template.price;
                }
                double due = order.goodsMoney() - order.giveaway();
                off = Math.min(off, due);
                double used = parseMoney(string(entry, "CashVolume"));
                if (used < 0 || used > due - off + 0.005) {
                    return error("余额抵扣超出订单金额");
                }
                coupons.put(order, chosen);
                couponMoney.put(order, off);
                cash.put(order, used);
                cashTotal += used;
            }
            if (cashTotal > user.cash + 0.005) {
                return error("余额不足");
            }
            if (invitationNeeded(user) && inviteCode.isEmpty()) {
                return error("请填写业务码");
            }
            if (invitationNeeded(user)) {
                user.inviteCode = inviteCode;
            }
            for (Store.Order order : group) {
                JsonElement entry = entries.get(order.code);
                for (Store.UserCoupon coupon : coupons.get(order)) {
                    coupon.status = 1;
                    order.coupons.add(coupon);
                }
                order.couponMoney = couponMoney.get(order);
                order.cashUsed = cash.get(order);
                order.address = address;
                order.message = string(entry, "Message");
                order.deliveryDate = string(entry, "DeliveryDate");
                order.deliveryTime = order.deliveryDate.isEmpty() ? 0 : CartApi.parseInt(string(entry, "DeliveryTime"));
                order.status = 1;
                order.submitTime = Store.now();
                order.logistics.add(new String[] {order.submitTime, "订单已提交，等待出库"});
                for (Store.OrderLine line : order.lines) {
                    line.product.stock = Math.max(0, line.product.stock - line.number);
                    line.product.sales += line.number;
                    Store.CartLine cartLine = user.cart.get(line.product.id);
                    if (cartLine != null) {
                        if (cartLine.seckill != null && cartLine.seckill.price == line.price) {
                            cartLine.seckill = null;
                        }
                        cartLine.number -= line.number;
                        if (cartLine.number <= 0) {
                            user.cart.remove(line.product.id);
                        }
                    }
                }
            }
            user.cash -= cashTotal;
            return ok("cart_for_nav", Shapes.cartCount(user));
        });

        server.route("GET", "orders/submit_success", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            List<Object> orders = new ArrayList<>();
            for (Store.Order order : store.orders) {
                if (order.user == user && order.groupId.equals(r.query("id")) && order.status != 0) {
                    orders.add(obj("code", order.code, "money", Store.money(order.payable()), "company", order.company.name));
                }
            }
            return orders.isEmpty() ? error("订单不存在") : ok("data", orders);
        });

        // product_id names the product of a seckill session; the session must be on now, have
        // pieces left, and not have been grabbed by this user before.
        server.route("POST", "activity/rush_product", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            Store.SeckillItem item = null;
            String state = "秒杀商品不存在";
            long now = System.currentTimeMillis();
            for (Store.Activity activity : store.activities) {
                for (int day = 0; day < 2; day++) {
                    for (Store.SeckillItem session : day == 0 ? activity.today : activity.tomorrow) {
                        if (!session.product.id.equals(r.query("product_id"))) {
                            continue;
                        }
                        if (now < session.begin(day)) {
                            state = "秒杀还未开始";
                        } else if (now >= session.end(day)) {
                            state = "秒杀已结束";
                        } else {
                            item = session;
                        }
                    }
                }
            }
            if (item == null) {
                return error(state);
            }
            if (item.sold >= item.total) {
                return error("已抢光");
            }
            if (item.buyers.contains(user)) {
                return error("每人限抢一件");
            }
            Store.CartLine line = user.cart.get(item.product.id);
            if (line == null) {
                line = new Store.CartLine();
                line.id = store.newId();
                line.product = item.product;
                user.cart.put(item.product.id, line);
            }
            line.number++;
            line.seckill = item;
            item.sold++;
            item.buyers.add(user);
            return ok("cart_for_nav", Shapes.cartCount(user));
        });
    }

    private static Store.OrderLine orderLine(Store.Product product, int number, double price) {
        Store.OrderLine line = new Store.OrderLine();
        line.product = product;
        line.number = number;
        line.price = price;
        return line;
    }

    /** The user's line by its id, or by its product's id. */
    private static Store.CartLine cartLine(Store.User user, String ckey, String key) {
        for (Store.CartLine line : user.cart.values()) {
            if (line.id.equals(ckey) || line.product.id.equals(ckey) || line.product.id.equals(key)) {
                return line;
            }
        }
        return null;
    }

    /** The user's orders of a group, when there are some and all still await confirmation. */
    private static List<Store.Order> waitingGroup(Store store, Store.User user, String groupId) {
        List<Store.Order> group = new ArrayList<>();
        for (Store.Order order : store.orders) {
            if (order.user == user && order.groupId.equals(groupId)) {
                if (order.status != 0) {
                    return null;
                }
                group.add(order);
            }
        }
        return group.isEmpty() ? null : group;
    }

    /** The user's first approved address, else the first whatever its review, or null without one. */
    static Store.Address defaultAddress(Store.User user) {
        for (Store.Address address : user.addresses) {
            if ("success".equals(address.status)) {
                return address;
            }
        }
        return user.addresses.isEmpty() ? null : user.addresses.get(0);
    }

    /** A business code is asked for until the user has given one. */
    static boolean invitationNeeded(Store.User user) {
        return user.inviteCode == null || user.inviteCode.isEmpty();
    }

    static Map<String, Object> address(Store.Address a, Store.User user) {
        return obj("id", a.id, "county_id", a.serviceCounty == null ? "" : a.serviceCounty.id, "mobile", a.mobile,
                "ship_name", a.shipName, "province", a.province, "city", a.city, "county", a.county,
                "detail", a.detail, "detail_address", a.detail, "face_name", a.faceName, "status", a.status,
                "store_type", 0, "near_by", 0, "store_area", 0, "reject_reason", a.rejectReason,
                "invitation_need", invitationNeeded(user));
    }

    /** The user's coupons that can still be used today, grouped by kind. */
    private static Map<Store.CouponTemplate, List<Store.UserCoupon>> held(Store.User user) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Map<Store.CouponTemplate, List<Store.UserCoupon>> held = new LinkedHashMap<>();
        for (Store.UserCoupon coupon : user.coupons) {
            if (coupon.status == 0 && coupon.template.endDate.compareTo(today) >= 0) {
                if (!held.containsKey(coupon.template)) {
                    held.put(coupon.template, new ArrayList<>());
                }
                held.get(coupon.template).add(coupon);
            }
        }
        return held;
    }

    /** A platform coupon, or the order's seller's, that has started and whose threshold is met. */
    private static boolean fits(Store.CouponTemplate t, Store.Order order) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return (t.company == null || t.company == order.company) && t.startDate.compareTo(today) <= 0
                && t.useMoney <= order.goodsMoney() + 0.005;
    }

    private static String string(JsonElement e, String key) {
        if (e == null || !e.isJsonObject()) {
            return "";
        }
        JsonElement value = e.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static double parseMoney(String value) {
        try {
            return value.trim().isEmpty() ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
