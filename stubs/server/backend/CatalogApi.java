// Part of the backend stand-in: categories, products, brands and search.
package backend;

class CatalogApi {

    static void register(BackendServer server) {
        Store store = server.store;
    }
}
