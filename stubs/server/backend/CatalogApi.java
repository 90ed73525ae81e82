// Part of the backend stand-in: categories, products, brands and search.
package backend;

import static backend.BackendServer.NOT_SIGNED_IN;
import static backend.BackendServer.error;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class CatalogApi {

    /** Products a page of the product list and the search results holds. */
    static final int PAGE_SIZE = 10;
    /** Keywords a user's search history keeps, the newest first. */
    static final int HISTORY_SIZE = 10;

    static void register(BackendServer server) {
        Store store = server.store;

        // The category tree: each top category with its children.
        server.route("GET", "products/list", r -> {
            List<Object> types = new ArrayList<>();
            for (Store.Category top : store.categories) {
                List<Object> children = new ArrayList<>();
                for (Store.Category child : top.children) {
                    children.add(obj("name", child.name, "id", child.id));
                }
                types.add(obj("id", top.id, "name", top.name, "children", children));
            }
            return ok("data", types);
        });

        // The product list and the search: filters by keyword, top category (fid), child category
        // (sid), brands (comma-joined ids) and seller; sort "desc" puts the best sellers first.
        server.route("GET", "products", r -> {
            Store.User user = r.user();
            String q = r.query("q").trim();
            List<String> brandIds = r.query("brand_id").isEmpty()
                    ? new ArrayList<>() : Arrays.asList(r.query("brand_id").split(","));
            List<Store.Product> found = new ArrayList<>();
            for (Store.Product p : store.products) {
                if (p.offShelf
                        || !q.isEmpty() && !matches(p, q)
                        || !r.query("sid").isEmpty() && !p.category.id.equals(r.query("sid"))
                        || !r.query("fid").isEmpty() && !topOf(p.category).id.equals(r.query("fid"))
                        || !brandIds.isEmpty() && (p.brand == null || !brandIds.contains(p.brand.id))
                        || !r.query("company_id").isEmpty() && !p.company.id.equals(r.query("company_id"))) {
                    continue;
                }
                found.add(p);
            }
            if ("desc".equals(r.query("sort"))) {
                found.sort(Comparator.comparingInt((Store.Product p) -> p.sales).reversed());
            }
            if (!q.isEmpty() && user != null) {
                user.searchHistory.remove(q);
                user.searchHistory.add(0, q);
                while (user.searchHistory.size() > HISTORY_SIZE) {
                    user.searchHistory.remove(HISTORY_SIZE);
                }
            }
            int page = Math.max(1, CartApi.parseInt(r.query("page")));
            List<Object> products = new ArrayList<>();
            for (int i = (page - 1) * PAGE_SIZE; i < found.size() && i < page * PAGE_SIZE; i++) {
                products.add(Shapes.product(found.get(i), user, r.baseUrl()));
            }
            int totalPages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            return ok("data", obj("products", products, "current_page", page, "total_pages", totalPages));
        });

        // The brands of the products in one child category, or of all products without one.
        server.route("GET", "products/return_brand", r -> {
            String sid = r.query("sid");
            List<Store.Brand> brands = new ArrayList<>();
            for (Store.Product p : store.products) {
                if (!p.offShelf && p.brand != null && !brands.contains(p.brand)
                        && (sid.isEmpty() || p.category.id.equals(sid))) {
                    brands.add(p.brand);
                }
            }
            List<Object> list = new ArrayList<>();
            for (Store.Brand brand : brands) {
                list.add(obj("id", brand.id, "product_brand", brand.name));
            }
            return ok("data", obj("product_brands", list));
        });

        // The hot keywords, and the signed-in user's own searches.
        server.route("GET", "products/search", r -> {
            Store.User user = r.user();
            return ok("hot_keyword_names", new ArrayList<>(store.hotKeywords),
                    "keyword_search_histories", user == null ? new ArrayList<>() : new ArrayList<>(user.searchHistory));
        });

        server.route("DELETE", "products/destroy_search_histories", r -> {
            Store.User user = r.user();
            if (user == null) {
                return error(NOT_SIGNED_IN);
            }
            user.searchHistory.clear();
            return ok();
        });
    }

    /** A keyword matches a product's name, brand, category, specification or barcode, ignoring case. */
    static boolean matches(Store.Product p, String q) {
        String key = q.toLowerCase();
        for (String text : new String[] {p.name, p.brand == null ? null : p.brand.name, p.category.name, p.specification,
                p.barcode}) {
            if (text != null && text.toLowerCase().contains(key)) {
                return true;
            }
        }
        return false;
    }

    static Store.Category topOf(Store.Category category) {
        return category.parent == null ? category : topOf(category.parent);
    }
}
