// Part of the backend stand-in: the in-memory data every endpoint reads and changes, seeded with
// one sales region (two companies, their counties), a small catalogue, coupons and a demo user.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Store {

    public static class County {
        public String id;
        public String name;
        public City city;
    }

    /** A city the app sells in; its company delivers to its counties. */
    public static class City {
        public String id;
        public String name;
        public String province;
        public String companyId;
        public final List<County> counties = new ArrayList<>();
    }

    /** A seller: the proprietary company of a city or a third-party shop. */
    public static class Company {
        public String id;
        public String name;
        public int thirdType;
        public int deliverMoney;
        public int deliverSku;
    }

    public static class Category {
        public String id;
        public String name;
        public Category parent;
        public final List<Category> children = new ArrayList<>();
    }

    public static class Brand {
        public String id;
        public String name;
    }

    public static class Product {
        public String id;
        public String name;
        public String unit;
        public String specification;
        public String barcode;
        public Brand brand;
        public Category category;
        public Company company;
        public double price;
        public double originalPrice;
        public int stock;
        public int minBuy = 1;
        public int maxSaleAmount;
        public int maxSaleAmountDay;
        public String cornerMark = "";
        public boolean offShelf;
        public int sales;
    }

    public static class Address {
        public String id;
        public String province;
        public String city;
        public String county;
        public String detail;
        public String shipName;
        public String faceName;
        public String mobile;
        /** "ing" while it is reviewed, "success" once approved, "faild" when rejected. */
        public String status = "ing";
        public String rejectReason = "";
        public County serviceCounty;
    }

    public static class CartLine {
        public String id;
        public Product product;
        public int number;
        public boolean checked = true;
    }

    /** A coupon that users may collect, be given or exchange by code. */
    public static class CouponTemplate {
        public String id;
        public String title;
        public String subTitle;
        /** 0 and 5 basic, 6 cash; others are normal shop coupons. */
        public int type;
        public String typeName;
        public double price;
        public double useMoney;
        public int preferentialType;
        public float discount;
        public Company company;
        public String startDate;
        public String endDate;
        public String exchangeCode;
    }

    public static class UserCoupon {
        public String id;
        public CouponTemplate template;
        /** 0 usable, 1 used, 2 expired. */
        public int status;
        public String createTime;
    }

    public static class OrderLine {
        public Product product;
        public int number;
        public double price;
    }

    public static class Order {
        public String code;
        public String groupId;
        public User user;
        public Company company;
        public final List<OrderLine> lines = new ArrayList<>();
        public Address address;
        public String randNum;
        /** 0 awaiting confirmation, 1 submitted, 2 shipped, 3 received, 4 cancelled. */
        public int status;
        public String cancelReason;
        public String submitTime;
        public String receiveTime = "";
        public int deliveryTime;
        public String deliveryDate = "";
        public String message = "";
        public final List<UserCoupon> coupons = new ArrayList<>();
        public double cashUsed;
        public boolean scored;
        public final List<String[]> logistics = new ArrayList<>();

        public double goodsMoney() {
            double sum = 0;
            for (OrderLine line : lines) {
                sum += line.price * line.number;
            }
            return sum;
        }
    }

    public static class Message {
        public String createTime;
        public String content;
        public String link;
        public int type;
    }

    public static class User {
        public String id;
        public String phone;
        public String password;
        public String token;
        public String inviteCode;
        public int level = 1;
        public String levelName = "普通会员";
        public boolean verified;
        public boolean limitBuy = true;
        public double cash;
        public int integral;
        public final List<Address> addresses = new ArrayList<>();
        public final Map<String, CartLine> cart = new LinkedHashMap<>();
        public final List<UserCoupon> coupons = new ArrayList<>();
        public final List<String> searchHistory = new ArrayList<>();
        public final List<Product> barcodeHistory = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();
    }

    public final List<City> cities = new ArrayList<>();
    public final Map<String, Company> companies = new LinkedHashMap<>();
    public final List<Category> categories = new ArrayList<>();
    public final List<Brand> brands = new ArrayList<>();
    public final List<Product> products = new ArrayList<>();
    public final List<CouponTemplate> couponTemplates = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<String> hotKeywords = new ArrayList<>();
    /** The sign-up and log-in codes sent by SMS, by phone; each is good for one use. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    public String latestVersion = "1.0.0";
    public String minOldVersion = "1";
    public boolean forceUpdate;
    public String servicePhone = "400-826-5588";
    public String serviceSub = "1";

    private final Random random = new Random();
    private int nextId = 1;

    public Store() {
        seed();
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String newCode(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String money(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    public User userByToken(String token) {
        for (User user : users) {
            if (user.token != null && user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    public User userByPhone(String phone) {
        for (User user : users) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public County county(String id) {
        for (City city : cities) {
            for (County county : city.counties) {
                if (county.id.equals(id)) {
                    return county;
                }
            }
        }
        return null;
    }

    public County countyByName(String name) {
        for (City city : cities) {
            for (County county : city.counties) {
                if (county.name.equals(name)) {
                    return county;
                }
            }
        }
        return null;
    }

    public Product product(String id) {
        for (Product product : products) {
            if (product.id.equals(id)) {
                return product;
            }
        }
        return null;
    }

    public Category category(String id) {
        for (Category top : categories) {
            if (top.id.equals(id)) {
                return top;
            }
            for (Category child : top.children) {
                if (child.id.equals(id)) {
                    return child;
                }
            }
        }
        return null;
    }

    public Order order(String code) {
        for (Order order : orders) {
            if (order.code.equals(code)) {
                return order;
            }
        }
        return null;
    }

    /** A signed-in user with a new token; the same user keeps one token at a time. */
    public User signIn(User user) {
        user.token = newToken();
        return user;
    }

    public User addUser(String phone, String password) {
        User user = new User();
        user.id = newId();
        user.phone = phone;
        user.password = password;
        users.add(user);
        return user;
    }

    /** A new address; it joins the sales county of the same name when there is one. */
    public Address addAddress(User user, String province, String city, String county, String detail,
                              String shipName, String faceName, String mobile) {
        Address address = new Address();
        address.id = newId();
        user.addresses.add(address);
        updateAddress(address, province, city, county, detail, shipName, faceName, mobile);
        return address;
    }

    public void updateAddress(Address address, String province, String city, String county, String detail,
                              String shipName, String faceName, String mobile) {
        address.province = province;
        address.city = city;
        address.county = county;
        address.detail = detail;
        address.shipName = shipName;
        address.faceName = faceName;
        address.mobile = mobile;
        address.serviceCounty = countyByName(county);
    }

    public UserCoupon give(User user, CouponTemplate template) {
        UserCoupon coupon = new UserCoupon();
        coupon.id = newId();
        coupon.template = template;
        coupon.createTime = now();
        user.coupons.add(coupon);
        return coupon;
    }

    private City city(String id, String name, String province, Company company, String... counties) {
        City city = new City();
        city.id = id;
        city.name = name;
        city.province = province;
        city.companyId = company.id;
        for (int i = 0; i < counties.length; i++) {
            County county = new County();
            county.id = id + "0" + (i + 1);
            county.name = counties[i];
            county.city = city;
            city.counties.add(county);
        }
        cities.add(city);
        return city;
    }

    private Company company(String id, String name, int thirdType, int deliverMoney) {
        Company company = new Company();
        company.id = id;
        company.name = name;
        company.thirdType = thirdType;
        company.deliverMoney = deliverMoney;
        companies.put(id, company);
        return company;
    }

    private Category category(Category parent, String name) {
        Category category = new Category();
        category.id = newId();
        category.name = name;
        category.parent = parent;
        if (parent == null) {
            categories.add(category);
        } else {
            parent.children.add(category);
        }
        return category;
    }

    private Brand brand(String name) {
        Brand brand = new Brand();
        brand.id = newId();
        brand.name = name;
        brands.add(brand);
        return brand;
    }

    private Product product(String name, String unit, String spec, String barcode, Brand brand, Category category,
                            Company company, double price, double originalPrice, int stock, int sales) {
        Product product = new Product();
        product.id = newId();
        product.name = name;
        product.unit = unit;
        product.specification = spec;
        product.barcode = barcode;
        product.brand = brand;
        product.category = category;
        product.company = company;
        product.price = price;
        product.originalPrice = originalPrice;
        product.stock = stock;
        product.sales = sales;
        products.add(product);
        return product;
    }

    private CouponTemplate coupon(String title, int type, String typeName, double price, double useMoney,
                                  Company company, String exchangeCode) {
        CouponTemplate coupon = new CouponTemplate();
        coupon.id = newId();
        coupon.title = title;
        coupon.subTitle = useMoney > 0 ? "满" + (int) useMoney + "元可用" : "无门槛";
        coupon.type = type;
        coupon.typeName = typeName;
        coupon.price = price;
        coupon.useMoney = useMoney;
        coupon.company = company;
        coupon.startDate = "2026-01-01";
        coupon.endDate = "2027-12-31";
        coupon.exchangeCode = exchangeCode;
        couponTemplates.add(coupon);
        return coupon;
    }

    private void seed() {
        Company hz = company("11", "进货宝杭州仓", 0, 100);
        Company shop = company("12", "西湖酒水专营店", 1, 50);
        city("3301", "杭州市", "浙江省", hz, "西湖区", "上城区", "拱墅区", "余杭区", "滨江区");
        city("3302", "宁波市", "浙江省", hz, "海曙区", "江北区");

        Category drinks = category(null, "酒水饮料");
        Category water = category(drinks, "饮用水");
        Category beer = category(drinks, "啤酒");
        Category food = category(null, "休闲食品");
        Category snacks = category(food, "膨化食品");
        Category noodles = category(food, "方便面");
        Brand nongfu = brand("农夫山泉");
        Brand tsingtao = brand("青岛啤酒");
        Brand kangshifu = brand("康师傅");
        Brand leshi = brand("乐事");
        product("农夫山泉饮用天然水", "箱", "550ml*24瓶", "6921168509256", nongfu, water, hz, 28.00, 32.00, 500, 120);
        product("农夫山泉饮用天然水大瓶", "箱", "1.5L*12瓶", "6921168509263", nongfu, water, hz, 26.50, 30.00, 300, 80);
        Product beerBox = product("青岛啤酒经典", "箱", "500ml*12听", "6901035603003", tsingtao, beer, shop, 66.00, 72.00, 200, 95);
        beerBox.maxSaleAmountDay = 10;
        product("青岛啤酒纯生", "箱", "500ml*12听", "6901035605335", tsingtao, beer, shop, 78.00, 85.00, 150, 60);
        product("康师傅红烧牛肉面", "箱", "103g*24袋", "6920152400777", kangshifu, noodles, hz, 52.00, 58.00, 400, 150);
        Product chips = product("乐事原味薯片", "箱", "70g*22包", "6924743915763", leshi, snacks, hz, 88.00, 96.00, 100, 40);
        chips.maxSaleAmount = 20;
        hotKeywords.add("农夫山泉");
        hotKeywords.add("啤酒");
        hotKeywords.add("方便面");

        coupon("新人专享券", 0, "平台券", 10, 100, null, null);
        coupon("酒水满减券", 1, "店铺券", 15, 200, shop, null);
        coupon("现金券", 6, "现金券", 5, 0, null, null);
        coupon("兑换券", 1, "平台券", 20, 150, null, "JHB2026");

        User demo = addUser("13800000000", "123456");
        demo.cash = 50;
        Address address = addAddress(demo, "浙江省", "杭州市", "西湖区", "文三路100号", "张三", "西湖便利店", "13800000000");
        address.status = "success";
    }
}
