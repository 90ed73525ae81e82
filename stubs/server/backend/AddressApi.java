// Part of the backend stand-in: the user's shop addresses and messages. A new or changed address
// waits ("no") until the region's staff take it into review ("ing") and approve it ("success");
// until then the shop may still correct it.
package backend;

import static backend.BackendServer.NOT_SIGNED_IN;
import static backend.BackendServer.error;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.List;

class AddressApi {

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("POST", "addresses", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            String refusal = refusal(r);
            if (refusal != null) {
                return error(refusal);
            }
            store.addAddress(user, r.body("user_address", "Province"), r.body("user_address", "City"),
                    r.body("user_address", "County"), r.body("user_address", "Detailedaddress"),
                    r.body("user_address", "ShipName"), r.body("user_address", "FaceName"),
                    r.body("user_address", "Mobile"));
            return ok("message", "地址已提交审核");
        });

        server.route("PUT", "addresses/{id}", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            Store.Address address = null;
            for (Store.Address a : user.addresses) {
                if (a.id.equals(r.var("id"))) {
                    address = a;
                }
            }
            if (address == null) {
                return error("地址不存在");
            }
            String refusal = refusal(r);
            if (refusal != null) {
                return error(refusal);
            }
            store.updateAddress(address, r.body("user_address", "Province"), r.body("user_address", "City"),
                    r.body("user_address", "County"), r.body("user_address", "Detailedaddress"),
                    r.body("user_address", "ShipName"), r.body("user_address", "FaceName"),
                    r.body("user_address", "Mobile"));
            // a changed address waits for review again
            address.status = "no";
            address.rejectReason = "";
            return ok("message", "地址已提交审核");
        });

        server.route("GET", "my/address", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            List<Object> addresses = new ArrayList<>();
            for (Store.Address a : user.addresses) {
                addresses.add(OrderApi.address(a, user));
            }
            return ok("data", addresses);
        });

        // The user's messages, the newest first; listing them marks them read.
        server.route("GET", "notice", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            List<Object> notifications = new ArrayList<>();
            for (Store.Message m : user.messages) {
                m.read = true;
                notifications.add(0, obj("create_time", m.createTime, "link", m.link == null ? "" : m.link,
                        "content", m.content, "type", m.type));
            }
            return ok("data", obj("notifications", notifications));
        });
    }

    /** Why an address body can't be saved: a missing field or a bad phone number. */
    private static String refusal(BackendServer.Request r) {
        String[][] fields = {{"ShipName", "请填写收货人"}, {"Mobile", "请填写手机号"}, {"FaceName", "请填写店铺名称"},
                {"Province", "请选择省市区"}, {"City", "请选择省市区"}, {"County", "请选择省市区"},
                {"Detailedaddress", "请填写详细地址"}};
        for (String[] field : fields) {
            if (r.body("user_address", field[0]).trim().isEmpty()) {
                return field[1];
            }
        }
        if (!r.body("user_address", "Mobile").matches("1\\d{10}")) {
            return "请输入正确的手机号";
        }
        return null;
    }
}
