// Part of the backend stand-in: the cart. A line per product; quantities obey the product's
// minimum, stock, per-order limit and, for users under limits, the daily limit.
package backend;

import static backend.BackendServer.NOT_SIGNED_IN;
import static backend.BackendServer.error;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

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
