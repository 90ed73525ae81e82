/*
 * Declares the app's HTTP endpoints as a Retrofit interface: Retrofit generates an implementation
 * that turns each method into a request whose verb, relative path, query string and body come from
 * the annotations, and hands back an unexecuted Call. Most methods repeat the same three region
 * query keys for city, company and county, and many add an auth_token query, so the caller must
 * supply the user's current region and token on each call. Responses are converted into the model
 * result classes, except the raw-body methods, which return the undecoded OkHttp body. No network
 * traffic happens until the caller executes or enqueues the returned Call.
 */
package com.beltara.jinhuobao.data;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

import com.beltara.jinhuobao.model.ActivitiesResult;
import com.beltara.jinhuobao.model.AddToCartParams;
import com.beltara.jinhuobao.model.AddressPccResult;
import com.beltara.jinhuobao.model.BrandsResult;
import com.beltara.jinhuobao.model.CancelOrderParams;
import com.beltara.jinhuobao.model.CartsActivityResult;
import com.beltara.jinhuobao.model.CartsCouponResult;
import com.beltara.jinhuobao.model.CartsResult;
import com.beltara.jinhuobao.model.CitiesResult;
import com.beltara.jinhuobao.model.CreateOrderParams;
import com.beltara.jinhuobao.model.CreateOrderResult;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.EvaluationParams;
import com.beltara.jinhuobao.model.ExchangeParams;
import com.beltara.jinhuobao.model.GetCouponResult;
import com.beltara.jinhuobao.model.GuessMoreResult;
import com.beltara.jinhuobao.model.HomePageResult;
import com.beltara.jinhuobao.model.LoginParams;
import com.beltara.jinhuobao.model.LoginResult;
import com.beltara.jinhuobao.model.LogisticsResult;
import com.beltara.jinhuobao.model.MallResult;
import com.beltara.jinhuobao.model.MessageResult;
import com.beltara.jinhuobao.model.MineResult;
import com.beltara.jinhuobao.model.MyAddressResult;
import com.beltara.jinhuobao.model.MyCouponsResult;
import com.beltara.jinhuobao.model.MyOrdersResult;
import com.beltara.jinhuobao.model.NewAdResult;
import com.beltara.jinhuobao.model.NewAddressParams;
import com.beltara.jinhuobao.model.OrderDetailResult;
import com.beltara.jinhuobao.model.OrderInfoResult;
import com.beltara.jinhuobao.model.OrderSuccessResult;
import com.beltara.jinhuobao.model.PopupResult;
import com.beltara.jinhuobao.model.ProductsResult;
import com.beltara.jinhuobao.model.ProductsTypeResult;
import com.beltara.jinhuobao.model.PwdLoginParams;
import com.beltara.jinhuobao.model.ScanHistoryListResult;
import com.beltara.jinhuobao.model.ScanProdResult;
import com.beltara.jinhuobao.model.SearchTagsResult;
import com.beltara.jinhuobao.model.ServiceNumberResult;
import com.beltara.jinhuobao.model.SignUpParams;
import com.beltara.jinhuobao.model.UpdateNumParams;
import com.beltara.jinhuobao.model.UpdateNumResult;
import com.beltara.jinhuobao.model.UsableCouponsResult;
import com.beltara.jinhuobao.model.UserCountiesResult;
import com.beltara.jinhuobao.model.UserLimitResult;
import com.beltara.jinhuobao.model.VersionResult;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface ApiService {

    /**
     * The whole relative path is a caller-supplied value resolved against the Retrofit base URL.
     * Retrofit percent-encodes a path value by default, slashes included, so the value is inserted
     * as one segment rather than split into several.
     */
    @GET("{path}")
    Call<HomePageResult> getHomePage(@Path("path") String url, @Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                     @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    @GET("{path}")
    @Streaming
    Call<ResponseBody> getRawBody(@Path("path") String url);

    /**
     * Builds exactly the same streamed GET as getRawBody, with the same duty to read and close the
     * body.
     */
    @GET("{path}")
    @Streaming
    Call<ResponseBody> getRawBodyAgain(@Path("path") String url);

    /**
     * Takes no parameters, so neither a region nor a token is sent with this request.
     */
    @GET("common/return_picture")
    @Streaming
    Call<NewAdResult> getNewAd();

    /**
     * Sends only the auth token, with no region keys.
     */
    @GET("common/cities")
    Call<CitiesResult> getCities(@Query("auth_token") String authToken);

    /**
     * Like getCities, this sends only the token and no region keys.
     */
    @GET("common/position_infoes")
    Call<UserCountiesResult> getPositionInfo(@Query("auth_token") String authToken);

    /**
     * No query string is sent; the LoginParams object is converted into the POST body.
     */
    @POST("tel_login")
    Call<LoginResult> telLogin(@Body LoginParams loginParams);

    /**
     * A null status omits the status key, so no status filter is sent.
     */
    @GET("my/orders")
    Call<MyOrdersResult> getMyOrders(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                     @Query("region[county_id]") String countyId, @Query("auth_token") String authToken, @Query("status") String status);

    @GET("notice")
    Call<MessageResult> getNotice(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                  @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    @GET("mine")
    Call<MineResult> getMine(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                             @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    /**
     * The order code is inserted, percent-encoded, as the path segment before the fixed logistics
     * suffix.
     */
    @GET("orders/{code}/logistics")
    Call<LogisticsResult> getLogistics(@Path("code") String code, @Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                       @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    @GET("my/address")
    Call<MyAddressResult> getMyAddress(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                       @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    /**
     * Sends no auth_token query; the request carries only the converted NewAddressParams body.
     */
    @POST("addresses")
    Call<DefaultResult> createAddress(@Body NewAddressParams newAddressParams);

    /**
     * Uses the same body type as createAddress; it differs only in the PUT verb and the address id
     * placed in the path.
     */
    @PUT("addresses/{id}")
    Call<DefaultResult> updateAddress(@Path("id") String addressId, @Body NewAddressParams newAddressParams);

    /**
     * Sends only the token, with no region keys.
     */
    @GET("addresses/pcc")
    Call<AddressPccResult> getPccAddresses(@Query("auth_token") String authToken);

    @GET("products/barcode_histories")
    Call<ScanHistoryListResult> getBarcodeHistories(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                                    @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    /**
     * No history id is sent; the DELETE names only the region and token, so it targets the history
     * collection as a whole.
     */
    @DELETE("barcode_histories")
    Call<DefaultResult> deleteBarcodeHistories(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                               @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    /**
     * scanByCode and scanBarcode hit the same endpoint with different query keys: this one sends a
     * scanned value under Code, the other sends ID plus two flags. Query names are sent exactly as
     * written, so their capitalisation must not change.
     */
    @GET("products/barcode_scanner")
    Call<ScanProdResult> scanByCode(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                              @Query("region[county_id]") String countyId, @Query("auth_token") String authToken, @Query("Code") String Code);

    /**
     * The flags are Strings, so the caller decides their textual form; any flag passed as null is
     * dropped from the URL.
     */
    @GET("products/barcode_scanner")
    Call<ScanProdResult> scanBarcode(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                               @Query("region[county_id]") String countyId, @Query("auth_token") String authToken,@Query("ID") String id,
                               @Query("MoreThanOne") String moreThanOne, @Query("FromHistories") String fromHistories);

    @GET("products/search")
    Call<SearchTagsResult> getSearchTags(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                         @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);


    /**
     * Two company ids are sent: companyId fills region[company_id] as in the other calls, while
     * companyId2 goes under a separate company_id key. Null filters such as q, fid, sid, brand_id
     * or sort drop out of the query, but page is an int and always written, e.g. page 2 adds
     * page=2.
     */
    @GET("products")
    Call<ProductsResult> searchProducts(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                        @Query("region[county_id]") String countyId, @Query("q") String q, @Query("fid") String fid,
                                        @Query("sid") String sid, @Query("brand_id") String brandId, @Query("company_id") String companyId2,
                                        @Query("page") int page, @Query("sort") String sort, @Query("auth_token") String authToken);

    /**
     * Sends no auth_token; only the region and sid make up the query.
     */
    @GET("products/return_brand")
    Call<BrandsResult> getReturnBrands(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                       @Query("region[county_id]") String countyId, @Query("sid") String sid);


    /**
     * Mixes the two channels: region and token travel in the URL while LoginParams is converted
     * into the POST body.
     */
    @POST("send_check_code")
    Call<DefaultResult> sendCheckCode(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                      @Query("region[county_id]") String countyId, @Query("auth_token") String auth_token, @Body LoginParams loginParams);

    /**
     * Builds a request identical to sendCheckCode; only the method name differs.
     */
    @POST("send_check_code")
    Call<DefaultResult> resendCheckCode(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                      @Query("region[county_id]") String countyId, @Query("auth_token") String auth_token, @Body LoginParams loginParams);


    /**
     * signUp, resetPassword and updatePassword all send a SignUpParams body, each to its own path,
     * and signIn sends PwdLoginParams; none of them puts anything in the query string.
     */
    @POST("sign_up")
    Call<LoginResult> signUp(@Body SignUpParams signUpParams);

    @POST("sign_in")
    Call<LoginResult> signIn(@Body PwdLoginParams pwdLoginParams);

    @POST("passwords")
    Call<DefaultResult> resetPassword(@Body SignUpParams signUpParams);

    @PUT("my/update_password")
    Call<DefaultResult> updatePassword(@Body SignUpParams pswObject);

    /**
     * Sends only the region keys, no auth token.
     */
    @GET("products/list")
    Call<ProductsTypeResult> getProductsList(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                             @Query("region[county_id]") String countyId);

    /**
     * Sends no auth_token query; the request holds the region keys and the AddToCartParams body.
     */
    @POST("carts")
    Call<UpdateNumResult> addToCart(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                    @Query("region[county_id]") String countyId, @Body AddToCartParams addToCartParams);

    @GET("carts/activity_products")
    Call<CartsActivityResult> getActivityProducts(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                                  @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);


    /**
     * The activity id fills the path segment; region and token go in the query.
     */
    @GET("activity/{id}")
    Call<ActivitiesResult> getActivity(@Path("id") String id, @Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                       @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    /**
     * The cart line id fills the path and the new quantity travels in the body; like addToCart, no
     * auth_token query is sent.
     */
    @PUT("carts/{id}/update_num")
    Call<UpdateNumResult> updateCartNum(@Path("id") String cart_id, @Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                     @Query("region[county_id]") String countyId, @Body UpdateNumParams updateNumParams);

    /**
     * Sends only the token and the product id, with no region keys and no body.
     */
    @POST("activity/rush_product")
    Call<DefaultResult> rushProduct(@Query("auth_token") String authToken, @Query("product_id") String id);

    /**
     * The goodsId argument is sent under the query key id.
     */
    @GET("order_info")
    Call<OrderInfoResult> getOrderInfo(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                       @Query("region[county_id]") String countyId, @Query("auth_token") String authToken,
                                        @Query("id") String goodsId);

    /**
     * As with deleteBarcodeHistories, no id is sent, only the region and token.
     */
    @DELETE("products/destroy_search_histories")
    Call<DefaultResult> destroySearchHistories(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                             @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    /**
     * Sends no auth_token query; everything beyond the region is in the converted
     * CreateOrderParams body.
     */
    @POST("orders")
    Call<CreateOrderResult> createOrder(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                        @Query("region[county_id]") String countyId, @Body CreateOrderParams createOrderParams);

    @GET("orders/submit_success")
    Call<OrderSuccessResult> getSubmitSuccess(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                              @Query("region[county_id]") String countyId,
                                              @Query("auth_token") String authToken, @Query("id") String id);

    /**
     * floor_id and page pick one page of recommendations; page is an int, so it is always written.
     */
    @GET("home/recommend")
    Call<GuessMoreResult> getRecommendGoods(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                            @Query("region[county_id]") String countyId, @Query("auth_token") String authToken,
                                            @Query("floor_id") String floor_id, @Query("page") int page);

    /**
     * Takes a raw OkHttp RequestBody, which Retrofit passes through without its converter, so the
     * caller must build the content and media type itself.
     */
    @POST("orders/{id}/confirm")
    Call<DefaultResult> confirmOrder(@Path("id") String id, @Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                     @Query("region[county_id]") String countyId, @Body RequestBody body);

    /**
     * The order code is placed in the path; region and token go in the query.
     */
    @GET("orders/{code}")
    Call<OrderDetailResult> getOrderDetail(@Path("code") String code, @Query("region[city_id]") String cityId, @Query("region[company_id]")String companyId,
                                           @Query("region[county_id]") String countyId, @Query("auth_token") String auth_token);

    /**
     * The order code fills the path key order_code, and the cancellation reason is sent in the
     * body.
     */
    @PUT("orders/{order_code}/cancel")
    Call<DefaultResult> cancelOrder(@Path("order_code") String order_code, @Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                    @Query("region[county_id]") String countyId, @Body CancelOrderParams reasonObj);

    @POST("orders/order_score")
    Call<DefaultResult> scoreOrder(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                   @Query("region[county_id]") String countyId, @Body EvaluationParams evaluationParams);

    /**
     * type and page are ints, so both are always present in the query, even when 0.
     */
    @GET("my/coupons")
    Call<MyCouponsResult> getMyCoupons(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                       @Query("region[county_id]") String countyId, @Query("auth_token") String authToken,
                                       @Query("type") int type, @Query("page") int page);

    /**
     * The order id is sent under the query key order_id.
     */
    @GET("coupons/mine")
    Call<UsableCouponsResult> getUsableCoupons(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                               @Query("region[county_id]") String countyId, @Query("auth_token") String authToken,
                                               @Query("order_id") String id);

    /**
     * As in searchProducts, companyId2 is sent under a company_id key separate from
     * region[company_id].
     */
    @GET("coupons/universal")
    Call<CartsCouponResult> getUniversalCoupons(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                                @Query("region[county_id]") String countyId, @Query("auth_token") String authToken,
                                                @Query("company_id") String companyId2);

    /**
     * A POST with no body: the coupon id is in the path and everything else in the query.
     */
    @POST("coupons/{id}/collect")
    Call<GetCouponResult> collectCoupon(@Path("id") String id, @Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                        @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    @POST("my/exchange_coupon")
    Call<DefaultResult> exchangeCoupon(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                       @Query("region[county_id]") String countyId, @Body ExchangeParams exchangeParams);

    /**
     * Returns the whole cart for the region and token; no paging key is sent.
     */
    @GET("carts")
    Call<CartsResult> getCarts(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                               @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    /**
     * checkCart, uncheckCart and deleteCart share one shape, a cart line id in the path plus
     * region and token, and all return UpdateNumResult like the other cart changes.
     */
    @PUT("carts/{id}/check")
    Call<UpdateNumResult> checkCart(@Path("id") String id, @Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    @PUT("carts/{id}/uncheck")
    Call<UpdateNumResult> uncheckCart(@Path("id") String id, @Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                  @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    @DELETE("carts/{id}")
    Call<UpdateNumResult> deleteCart(@Path("id") String id, @Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                  @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    /**
     * checkAllCarts and uncheckAllCarts apply to the cart lines selected by companyId2, sent under
     * company_id beside region[company_id].
     */
    @PUT("carts/check_all")
    Call<UpdateNumResult> checkAllCarts(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                    @Query("region[county_id]") String countyId, @Query("auth_token") String authToken,
                                    @Query("company_id") String companyId2);

    @PUT("carts/uncheck_all")
    Call<UpdateNumResult> uncheckAllCarts(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                      @Query("region[county_id]") String countyId, @Query("auth_token") String authToken,
                                      @Query("company_id") String companyId2);

    /**
     * Sends the usual region keys and token, with no other parameters.
     */
    @GET("common/service_no")
    Call<ServiceNumberResult> getServiceNumber(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                                           @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    /**
     * type is a String, so passing null omits it from the query.
     */
    @GET("popup")
    Call<PopupResult> getPopup(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                               @Query("region[county_id]") String countyId, @Query("auth_token") String authToken, @Query("type") String type);

    /**
     * Sends only the token, with no region keys.
     */
    @GET("my/is_limit_buy")
    Call<UserLimitResult> getPurchaseLimit(@Query("auth_token") String authToken);

    /**
     * Sends the usual region keys and token, with no other parameters.
     */
    @GET("mall")
    Call<MallResult> getMall(@Query("region[city_id]") String cityId, @Query("region[company_id]") String companyId,
                             @Query("region[county_id]") String countyId, @Query("auth_token") String authToken);

    /**
     * Needs neither a token nor a region; only the platform value is sent, so it can run before
     * login.
     */
    @GET("common/check_version")
    Call<VersionResult> checkVersion(@Query("platform") String platform);
}
