// Part of the backend stand-in: the home page and what hangs off it.
package backend;

import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.List;

class HomeApi {

    static void register(BackendServer server) {
        Store store = server.store;

        // The home page is asked for at the base address itself.
        server.route("GET", "", r -> {
            Store.User user = r.user();
            List<Object> floors = new ArrayList<>();
            int unread = user == null ? 0 : user.messages.size();
            int coupons = user == null ? 0 : user.coupons.size();
            return ok("floors", floors, "dating_coupons_num", coupons, "unread_notices_num", unread,
                    "is_limit_buy", user != null && user.limitBuy, "cart_for_nav", Shapes.cartCount(user));
        });
    }
}
