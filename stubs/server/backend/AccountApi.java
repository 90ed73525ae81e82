// Part of the backend stand-in: accounts (SMS codes, sign-in, sign-up, passwords), the user's
// page, regions and the app's start-up lookups (version, ad picture, service number).
package backend;

import static backend.BackendServer.NOT_SIGNED_IN;
import static backend.BackendServer.error;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountApi {

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("POST", "send_check_code", r -> {
            String tel = r.body("tel");
            if (!tel.matches("1\\d{10}")) {
                return error("请输入正确的手机号");
            }
            String code = store.newCode(6);
            store.smsCodes.put(tel, code);
            boolean voice = "true".equals(r.body("isVoice"));
            // The code only goes to the server's console here; nothing is texted to the phone or
            // read out in a call, as a real code service would do.
            System.out.println((voice ? "voice" : "SMS") + " code for " + tel + ": " + code);
            Map<String, Object> answer = ok();
            if (voice) {
                answer.put("number", store.servicePhone.replace("-", ""));
            }
            return answer;
        });

        server.route("POST", "tel_login", r -> {
            String tel = r.body("tel");
            if (!takeCode(store, tel, r.body("check_code"))) {
                return error("验证码错误");
            }
            Store.User user = store.userByPhone(tel);
            if (user == null) {
                user = store.addUser(tel, null);
            }
            store.signIn(user);
            return login(user, !user.addresses.isEmpty());
        });

        server.route("POST", "sign_in", r -> {
            Store.User user = store.userByPhone(r.body("session", "tel"));
            if (user == null || user.password == null || !user.password.equals(r.body("session", "password"))) {
                return error("手机号或密码错误");
            }
            store.signIn(user);
            return login(user, !user.addresses.isEmpty());
        });

        server.route("POST", "sign_up", r -> {
            String phone = r.body("user", "Phone");
            String password = r.body("user", "Password");
            if (store.userByPhone(phone) != null) {
                return error("该手机号已注册");
            }
            if (password.length() < 6) {
                return error("密码至少6位");
            }
            if (!takeCode(store, phone, r.body("user", "check_code"))) {
                return error("验证码错误");
            }
            Store.User user = store.addUser(phone, password);
            user.inviteCode = r.body("user", "SalesmanInviteCode");
            store.signIn(user);
            return login(user, false);
        });

        server.route("POST", "passwords", r -> {
            String phone = r.body("user", "Phone");
            String password = r.body("user", "Password");
            Store.User user = store.userByPhone(phone);
            if (user == null) {
                return error("该手机号未注册");
            }
            if (password.length() < 6) {
                return error("密码至少6位");
            }
            if (!takeCode(store, phone, r.body("user", "check_code"))) {
                return error("验证码错误");
            }
            user.password = password;
            user.token = null;
            return ok("message", "密码已重置");
        });

        server.route("PUT", "my/update_password", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            String password = r.body("user", "Password");
            if (user.password == null || !user.password.equals(r.body("user", "old_password"))) {
                return error("原密码错误");
            }
            if (password.length() < 6) {
                return error("密码至少6位");
            }
            if (!password.equals(r.body("user", "password_confirmation"))) {
                return error("两次输入的密码不一致");
            }
            user.password = password;
            return ok("message", "密码已修改");
        });

        server.route("GET", "mine", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            return ok("data", obj("phone", user.phone, "level_name", user.levelName,
                    "user_level", user.level, "is_verified", user.verified));
        });

        server.route("GET", "my/is_limit_buy", r -> {
            Store.User user = r.user();
            return user == null ? error(NOT_SIGNED_IN) : ok("data", obj("is_limit_buy", user.limitBuy));
        });

        server.route("GET", "common/position_infoes", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            List<Object> counties = new ArrayList<>();
            List<Store.County> seen = new ArrayList<>();
            for (Store.Address address : user.addresses) {
                Store.County county = address.serviceCounty;
                if (county != null && !seen.contains(county)) {
                    seen.add(county);
                    counties.add(obj("company_id", county.city.companyId, "city_id", county.city.id,
                            "county_id", county.id, "county_name", county.name));
                }
            }
            return ok("position_infoes", counties);
        });

        server.route("GET", "common/cities", r -> {
            List<Object> cities = new ArrayList<>();
            for (Store.City city : store.cities) {
                List<Object> counties = new ArrayList<>();
                for (Store.County county : city.counties) {
                    counties.add(obj("county_id", county.id, "count_name", county.name));
                }
                cities.add(obj("city_id", city.id, "city_name", city.name, "company_id", city.companyId,
                        "counties", counties));
            }
            return ok("data", cities);
        });

        server.route("GET", "addresses/pcc", r -> {
            Map<String, List<Object>> provinces = new LinkedHashMap<>();
            for (Store.City city : store.cities) {
                List<Object> counties = new ArrayList<>();
                for (Store.County county : city.counties) {
                    counties.add(obj("name", county.name));
                }
                provinces.computeIfAbsent(city.province, p -> new ArrayList<>())
                        .add(obj("name", city.name, "counties", counties));
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, List<Object>> p : provinces.entrySet()) {
                list.add(obj("name", p.getKey(), "cities", p.getValue()));
            }
            return ok("data", obj("provinces", list));
        });

        server.route("GET", "common/check_version", r -> ok("version", obj(
                "Version", store.latestVersion, "MinOldVersion", store.minOldVersion, "Force", store.forceUpdate,
                "Url", r.baseUrl() + "download/jinhuobao.apk", "Content", "修复已知问题，提升使用体验")));

        // The body is only the app name and version as text, not an installable package, though
        // its content type names an APK.
        server.route("GET", "download/jinhuobao.apk", r -> new BackendServer.Raw(
                ("jinhuobao " + store.latestVersion).getBytes(), "application/vnd.android.package-archive"));

        server.route("GET", "common/return_picture", r -> ok("data", obj("open_screens", java.util.Collections.singletonList(
                obj("title", "开业大促", "picture", r.baseUrl() + "images/ad.png")))));

        server.route("GET", "common/service_no", r -> ok("data", obj("phone", store.servicePhone, "sub", store.serviceSub)));
    }

    /** True when the code is the one last sent to the phone; a code is good for one use. */
    private static boolean takeCode(Store store, String phone, String code) {
        String sent = store.smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        store.smsCodes.remove(phone);
        return true;
    }

    private static Map<String, Object> login(Store.User user, boolean hasShop) {
        return ok("data", obj("is_login", hasShop, "auth_token", user.token));
    }
}
