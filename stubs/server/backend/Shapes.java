// Part of the backend stand-in: the JSON shapes that several endpoints share.
package backend;

import static backend.BackendServer.obj;

import java.util.ArrayList;
import java.util.Map;

class Shapes {

    /** A product as the product lists, search and scan answers give it; cart_num is the user's. */
    static Map<String, Object> product(Store.Product p, Store.User user, String baseUrl) {
        Store.CartLine line = user == null ? null : user.cart.get(p.id);
        String picture = baseUrl + "images/product" + p.id + ".png";
        return obj("id", p.id, "name", p.name, "unit", p.unit, "specification", p.specification,
                "product_brand_name", p.brand == null ? "" : p.brand.name,
                "image", picture, "cover", picture, "image_url", picture,
                "price", Store.money(p.price), "product_price", Store.money(p.price),
                "original_price", Store.money(p.originalPrice), "stock", String.valueOf(p.stock), "quantity", p.stock,
                "min_buy_count", p.minBuy, "max_sale_amount", p.maxSaleAmount, "max_sale_amount_day", p.maxSaleAmountDay,
                "corner_mark", p.cornerMark, "product_type", p.productType, "type", 0,
                "third_type", p.company == null ? 0 : p.company.thirdType,
                "off_the_shelf", p.offShelf, "replenishment", p.stock == 0, "shelflife", 365,
                "create_time", "2026-01-01", "cart_num", line == null ? 0 : line.number,
                "sub_products", new ArrayList<>(), "children", new ArrayList<>());
    }

    /** The number of product lines in the user's cart, which the app shows on its cart badge. */
    static int cartCount(Store.User user) {
        return user == null ? 0 : user.cart.size();
    }
}
