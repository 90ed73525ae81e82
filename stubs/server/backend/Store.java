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
        /** The shop's promotions, which the cart shows on the shop's block. */
        public final List<Promotion> promotions = new ArrayList<>();

        /** What the promotions reached by a spend of goods take off it: type 2 its benefit, type 3 the share it doesn't charge. */
        public double giveaway(double goods) {
            double off = 0;
            for (Promotion p : promotions) {
                if (p.type == 2 && goods >= p.threshold) {
                    off += Double.parseDouble(p.benefit);
                } else if (p.type == 3 && goods >= p.threshold) {
                    off += goods * (1 - Double.parseDouble(p.benefit));
                }
            }
            return off;
        }

        /** The gifts of the type 4 promotions reached by a spend of goods, one of each. */
        public List<Product> gifts(double goods) {
            List<Product> gifts = new ArrayList<>();
            for (Promotion p : promotions) {
                if (p.type == 4 && goods >= p.threshold) {
                    gifts.add(p.gift);
                }
            }
            return gifts;
        }
    }

    /** A shop promotion from a spend of threshold: 2 takes benefit off, 3 pays benefit (a fraction), 4 gives benefit. */
    public static class Promotion {
        public int type;
        public double threshold;
        public String benefit;
        /** For type 4: the gift, a product of the seller outside the catalogue. */
        public Product gift;

        public Promotion(int type, double threshold, String benefit) {
            this.type = type;
            this.threshold = threshold;
            this.benefit = benefit;
        }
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
        /** 0 for the catalogue's products, 4 for a promotion's gift, which is free. */
        public int productType;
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
        /** "no" until staff take it up, "ing" while reviewed, "success" once approved, "faild" when rejected. */
        public String status = "no";
        public String rejectReason = "";
        public County serviceCounty;
    }

    public static class CartLine {
        public String id;
        public Product product;
        public int number;
        public boolean checked = true;
        /** The seckill this line was grabbed in: one unit of it is bought at the seckill price. */
        public SeckillItem seckill;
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
        /** Set once the user has been sent a message that it is about to expire. */
        public boolean reminded;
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
        /** What the coupons took off the goods money, set when the order is submitted. */
        public double couponMoney;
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

        /** What the seller's promotions take off the goods money. */
        public double giveaway() {
            return company == null ? 0 : company.giveaway(goodsMoney());
        }

        /** What is left to pay after promotions, coupons and balance. */
        public double payable() {
            return Math.max(0, goodsMoney() - giveaway() - couponMoney - cashUsed);
        }
    }

    public static class Message {
        public String createTime;
        public String content;
        public String link;
        /** 1 coupon arrived, 2 coupon about to expire, 3 order cancelled, 4 cancel refused. */
        public int type;
        /** Set once the user has listed the messages. */
        public boolean read;
    }

    /** A picture link on the home page (a banner, a notice, a tab or a popup) and what it opens. */
    public static class HomeLink {
        public String title;
        public String subTitle;
        /** The address it opens, relative to the server's base address. */
        public String link;
        /** For popups: 1 and 2 show a picture, 3 gives the user the platform coupons they don't hold yet. */
        public int type;
    }

    /** An activity page that home floors link to as "activity/{id}". */
    public static class Activity {
        public String id;
        public String title;
        public String backgroundColor = "";
        public String picture = "";
        /** The page that shows it: 0 list, 1 waterfall, 3 price cuts, 9 product floors, 10 picture floors. */
        public int template;
        public boolean seckill;
        /** The last day it runs (yyyy-MM-dd); its products show the days left. */
        public String endDate = "";
        public final List<CouponTemplate> coupons = new ArrayList<>();
        public final List<Product> products = new ArrayList<>();
        public final List<ActivityFloor> floors = new ArrayList<>();
        public final List<SeckillItem> today = new ArrayList<>();
        public final List<SeckillItem> tomorrow = new ArrayList<>();
    }

    /** A floor of an activity page: a named group of products, or a picture with a link. */
    public static class ActivityFloor {
        public String showName;
        public String picture = "";
        public String link = "";
        public final List<Product> products = new ArrayList<>();
    }

    /** A product in a seckill session: on sale from beginHour for hours, total pieces at price. */
    public static class SeckillItem {
        public Product product;
        public double price;
        public int beginHour;
        public int hours;
        public int total;
        public int sold;
        /** The users who grabbed it: each user gets one. */
        public final List<User> buyers = new ArrayList<>();

        /** When the session begins, on the given day (0 today, 1 tomorrow), in milliseconds. */
        public long begin(int day) {
            java.util.Calendar begin = java.util.Calendar.getInstance();
            begin.set(java.util.Calendar.HOUR_OF_DAY, 0);
            begin.set(java.util.Calendar.MINUTE, 0);
            begin.set(java.util.Calendar.SECOND, 0);
            begin.set(java.util.Calendar.MILLISECOND, 0);
            begin.add(java.util.Calendar.DAY_OF_MONTH, day);
            begin.add(java.util.Calendar.HOUR_OF_DAY, beginHour);
            return begin.getTimeInMillis();
        }

        public long end(int day) {
            return begin(day) + hours * 3600000L;
        }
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
        /** When each product of the barcode history was last scanned, by product id. */
        public final Map<String, String> barcodeTimes = new LinkedHashMap<>();
        public final List<Message> messages = new ArrayList<>();

        /** Writes the user a message; link is the order's address for types 3 and 4. */
        public void message(int type, String content, String link) {
            Message message = new Message();
            message.createTime = now();
            message.type = type;
            message.content = content;
            message.link = link;
            messages.add(message);
        }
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
    public final List<Activity> activities = new ArrayList<>();
    /** The home page's banners, notices (the looper under them), tabs and popups. */
    public final List<HomeLink> banners = new ArrayList<>();
    public final List<HomeLink> notices = new ArrayList<>();
    public final List<HomeLink> homeTabs = new ArrayList<>();
    public final List<HomeLink> popups = new ArrayList<>();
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
        seedActivities();
        seedHome();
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

    /** The date so many days from today, as coupons give their dates. */
    public static String day(int fromToday) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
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

    public Activity activity(String id) {
        for (Activity activity : activities) {
            if (activity.id.equals(id)) {
                return activity;
            }
        }
        return null;
    }

    /** The order with this code when it is the user's, else null. */
    public Order order(User user, String code) {
        Order order = order(code);
        return order != null && order.user == user ? order : null;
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
        user.message(1, "您的优惠券「" + template.title + "」已到账，" + template.subTitle, "");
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

    /** A promotion's gift: a free product of the seller that the catalogue doesn't list. */
    private Product gift(Company company, String name, String unit) {
        Product gift = new Product();
        gift.id = newId();
        gift.name = name;
        gift.unit = unit;
        gift.specification = "";
        gift.barcode = "";
        gift.company = company;
        gift.productType = 4;
        return gift;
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
        // valid from a month ago for a year
        coupon.startDate = day(-30);
        coupon.endDate = day(335);
        coupon.exchangeCode = exchangeCode;
        couponTemplates.add(coupon);
        return coupon;
    }

    private HomeLink homeLink(List<HomeLink> list, int type, String title, String subTitle, String link) {
        HomeLink homeLink = new HomeLink();
        homeLink.type = type;
        homeLink.title = title;
        homeLink.subTitle = subTitle;
        homeLink.link = link;
        list.add(homeLink);
        return homeLink;
    }

    private Category categoryByName(String name) {
        for (Category top : categories) {
            for (Category category : top.children) {
                if (category.name.equals(name)) {
                    return category;
                }
            }
        }
        return null;
    }

    /** The home page's links: to an activity, a child category's list, a notice's products or a web page. */
    private void seedHome() {
        String water = categoryByName("饮用水").id;
        String beer = categoryByName("啤酒").id;
        String noodles = categoryByName("方便面").id;
        for (Activity activity : activities) {
            if (!activity.seckill && (activity.template == 0 || activity.template == 10)) {
                homeLink(banners, 0, activity.title, "", "activity/" + activity.id);
            }
        }
        homeLink(banners, 0, "饮用水专场", "", "products/list#" + water);
        homeLink(banners, 0, "分享有礼", "", "mall/share");
        homeLink(notices, 0, "啤酒整箱特惠，满200减15", "特惠", "products?sid=" + beer);
        homeLink(notices, 0, "方便面新品上架", "新品", "products?sid=" + noodles);
        for (Category top : categories) {
            homeLink(homeTabs, 0, top.name, "", "products/list#" + top.children.get(0).id);
        }
        homeLink(homeTabs, 0, "抽奖", "", "mall/lottery");
        homeLink(popups, 1, "啤酒节", "", "products?sid=" + beer);
        homeLink(popups, 2, "幸运抽奖", "", "mall/lottery");
        homeLink(popups, 3, "领券中心", "", "");
    }

    private void seed() {
        Company hz = company("11", "进货宝自营杭州仓", 0, 100);
        Company shop = company("12", "西湖酒水专营店", 1, 50);
        hz.promotions.add(new Promotion(2, 300, "20"));
        shop.promotions.add(new Promotion(3, 500, "0.95"));
        Promotion opener = new Promotion(4, 200, "开瓶器1个");
        opener.gift = gift(shop, "开瓶器", "个");
        shop.promotions.add(opener);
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

        // More drinking water, so that its product list runs to a second page.
        Brand yibao = brand("怡宝");
        Brand wahaha = brand("娃哈哈");
        Brand baisuishan = brand("百岁山");
        product("怡宝纯净水", "箱", "555ml*24瓶", "6901285991219", yibao, water, hz, 27.00, 30.00, 400, 110);
        product("怡宝纯净水大瓶", "箱", "1.555L*12瓶", "6901285991226", yibao, water, hz, 25.00, 28.00, 200, 45);
        product("娃哈哈纯净水", "箱", "596ml*24瓶", "6902083881405", wahaha, water, hz, 24.00, 27.00, 600, 130);
        product("娃哈哈纯净水桶装", "桶", "18.9L", "6902083881412", wahaha, water, hz, 18.00, 20.00, 80, 20);
        product("百岁山饮用天然矿泉水", "箱", "570ml*24瓶", "6922255451427", baisuishan, water, hz, 48.00, 52.00, 300, 70);
        product("百岁山饮用天然矿泉水大瓶", "箱", "1.5L*12瓶", "6922255451434", baisuishan, water, hz, 45.00, 50.00, 150, 30);
        product("农夫山泉饮用天然水小瓶", "箱", "380ml*24瓶", "6921168509270", nongfu, water, hz, 25.00, 28.00, 350, 90);
        product("农夫山泉饮用天然水桶装", "桶", "19L", "6921168509287", nongfu, water, hz, 20.00, 22.00, 60, 15);
        product("农夫山泉天然矿泉水", "箱", "535ml*24瓶", "6921168509294", nongfu, water, hz, 58.00, 64.00, 120, 25);
    }

    private Product named(String name) {
        for (Product product : products) {
            if (product.name.equals(name)) {
                return product;
            }
        }
        throw new IllegalStateException("no product " + name);
    }

    private Activity activity(String title, int template, String picture, String... productNames) {
        Activity activity = new Activity();
        activity.id = newId();
        activity.title = title;
        activity.template = template;
        activity.picture = picture;
        activity.endDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 6 * 86400000L));
        for (String name : productNames) {
            activity.products.add(named(name));
        }
        activities.add(activity);
        return activity;
    }

    private ActivityFloor floor(Activity activity, String showName, String picture, String link, String... productNames) {
        ActivityFloor floor = new ActivityFloor();
        floor.showName = showName;
        floor.picture = picture;
        floor.link = link;
        for (String name : productNames) {
            floor.products.add(named(name));
        }
        activity.floors.add(floor);
        return floor;
    }

    private SeckillItem seckillItem(List<SeckillItem> session, String name, double price, int beginHour, int hours, int total) {
        SeckillItem item = new SeckillItem();
        item.product = named(name);
        item.price = price;
        item.beginHour = beginHour;
        item.hours = hours;
        item.total = total;
        session.add(item);
        return item;
    }

    /** One activity per page template, and a seckill with today's and tomorrow's sessions. */
    private void seedActivities() {
        Activity drinks = activity("酒水节", 0, "activity_drinks", "青岛啤酒经典", "青岛啤酒纯生", "农夫山泉饮用天然水");
        drinks.backgroundColor = "#FFF3E0";
        drinks.coupons.add(couponTemplates.get(0));
        drinks.coupons.add(couponTemplates.get(1));
        activity("零食专场", 1, "activity_snacks", "乐事原味薯片", "康师傅红烧牛肉面", "农夫山泉饮用天然水",
                "农夫山泉饮用天然水大瓶", "青岛啤酒纯生").coupons.add(couponTemplates.get(0));
        activity("特价直降", 3, "activity_prices", "农夫山泉饮用天然水", "康师傅红烧牛肉面", "乐事原味薯片");

        Activity floors = activity("品类楼层", 9, "activity_floors");
        floors.coupons.add(couponTemplates.get(1));
        floor(floors, "饮用水", "floor_water", "", "农夫山泉饮用天然水", "农夫山泉饮用天然水大瓶", "青岛啤酒经典");
        floor(floors, "啤酒", "", "", "青岛啤酒经典", "青岛啤酒纯生");
        floor(floors, "零食", "floor_snacks", "", "乐事原味薯片", "康师傅红烧牛肉面");

        Activity seckill = activity("限时秒杀", 0, "activity_seckill");
        seckill.seckill = true;
        seckill.backgroundColor = "#E53935";
        seckillItem(seckill.today, "农夫山泉饮用天然水", 19.90, 0, 24, 50);
        seckillItem(seckill.today, "康师傅红烧牛肉面", 39.90, 20, 2, 30);
        seckillItem(seckill.tomorrow, "青岛啤酒经典", 49.90, 10, 2, 40);

        Activity pictures = activity("精选会场", 10, "activity_pictures");
        floor(pictures, "", "floor_seckill", "activity/" + seckill.id);
        floor(pictures, "", "floor_beer", "products/list#" + named("青岛啤酒经典").category.id);
        floor(pictures, "", "floor_drinks", "activity/" + drinks.id);
    }
}
