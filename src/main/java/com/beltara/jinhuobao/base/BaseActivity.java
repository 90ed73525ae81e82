/*
 * Provides the shared base for the app's screens. It inflates a subclass's layout, sets the title
 * from a resource or from the launching intent, and wires the title back button. Network calls go
 * through two integer-keyed dispatchers. Each call rebuilds a signed Retrofit client, enqueues the
 * chosen endpoint and delivers the outcome on the main thread to overridable success and failure
 * hooks, showing and hiding a loading dialog around some calls. Permission requests remember a
 * pending action code so the grant callback can resume it. A WeChat share helper builds a webpage
 * message with a thumbnail on a background thread, and lifecycle and touch events are forwarded to
 * the analytics and bug-report SDKs.
 */
package com.beltara.jinhuobao.base;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bugtags.library.Bugtags;
import com.beltara.jinhuobao.JHBApplication;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.data.ApiService;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.AddToCartParams;
import com.beltara.jinhuobao.model.CancelOrderParams;
import com.beltara.jinhuobao.model.CartsCouponsParams;
import com.beltara.jinhuobao.model.CreateOrderParams;
import com.beltara.jinhuobao.model.EvaluationParams;
import com.beltara.jinhuobao.model.ExchangeParams;
import com.beltara.jinhuobao.model.GuessMoreParams;
import com.beltara.jinhuobao.model.LoginParams;
import com.beltara.jinhuobao.model.MyCouponsParams;
import com.beltara.jinhuobao.model.NewAddressParams;
import com.beltara.jinhuobao.model.ProductsParams;
import com.beltara.jinhuobao.model.PwdLoginParams;
import com.beltara.jinhuobao.model.ScanProdParams;
import com.beltara.jinhuobao.model.SignUpParams;
import com.beltara.jinhuobao.model.UpdateNumParams;
import com.beltara.jinhuobao.view.LoadingDialog;
import com.beltara.jinhuobao.view.MenuDialog;
import com.beltara.jinhuobao.view.Refreshable;
import com.beltara.jinhuobao.view.Refreshable2;
import com.beltara.jinhuobao.view.SingleButtonConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply layout, title and view setup through the abstract methods, and override the
 * empty request and permission hooks to react to results. The class is its own click listener so
 * the title back button can be handled here.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Uses getClass(), so each concrete screen logs under its own simple name rather than under
     * this base class.
     */
    protected final String logTag = "ShopApp--Native--XY" + getClass().getSimpleName();
    private ImageView backButton;
    /**
     * Set in onCreate, so it is null until the activity has been created.
     */
    public JHBApplication app;
    /**
     * Replaced with a new proxy on every sendRequest and sendRequestWithParams call, and null
     * before the first request.
     */
    public ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.log(logTag, "onCreate()");
        app = JHBApplication.getInstance();
        // The layout must be set before any findViewById below; otherwise the title and back views
        // cannot be found.
        setContentView(getLayoutResId());
        int titleResId = getTitleResId();
        // A title id of zero or less means the screen has no title bar, and then the back button
        // is not looked up. A positive id requires the layout to contain both txt_title and
        // img_title_back.
        if (titleResId > 0) {
            setTitleResId(titleResId);
            backButton = (ImageView) findViewById(R.id.img_title_back);
            backButton.setOnClickListener(this);
        }
        // Locks every screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // initViews runs before refreshTitle, so a title passed in the intent replaces the one set
        // from getTitleResId.
        initViews();
        refreshTitle();
    }

    /**
     * Returns the layout that onCreate inflates.
     */
    protected abstract int getLayoutResId();
    /**
     * Returns a string resource for the title bar, or zero or less when there is no title bar.
     */
    protected abstract int getTitleResId();
    /**
     * Called once from onCreate after the layout and title are set, to find and bind the
     * subclass's views.
     */
    protected abstract void initViews();

    /**
     * Silently does nothing when the layout has no txt_title view or when resId is not positive.
     */
    protected void setTitleResId(int resId) {
        AppUtils.log(logTag, "setTitleResId()");
        TextView textView = (TextView) findViewById(R.id.txt_title);
        if (textView != null && resId > 0) {
            textView.setText(resId);
        }
    }

    /**
     * Reads the intent extra "title" first as a string resource id, and only when that is not
     * positive reads it as a literal string. A missing extra, or a string extra read through
     * getIntExtra, yields the -1 default and so falls through to the string read. An empty string
     * leaves the title unchanged. Unlike setTitleResId, this assumes txt_title exists once a title
     * extra is present.
     */
    protected void refreshTitle() {
        AppUtils.log(logTag, "refreshTitle()");
        Intent intent = getIntent();
        if (intent != null) {
            int resId = intent.getIntExtra("title", -1);
            if (resId > 0) {
                TextView textView = (TextView) findViewById(R.id.txt_title);
                textView.setText(resId);
            } else {
                String str = intent.getStringExtra("title");
                if (!TextUtils.isEmpty(str)) {
                    TextView textView = (TextView) findViewById(R.id.txt_title);
                    textView.setText(str);
                }
            }
        }
    }

    /**
     * Builds a fresh OkHttp client and Retrofit proxy and stores the proxy in apiService. The
     * signature, timestamp and nonce are computed once here and captured by the interceptor, so
     * every call through this proxy carries the same three headers. Calling this again for each
     * request gives each request new values.
     */
    private void initApiService() {
        // Unix time in whole seconds; for example, 1234567 ms gives "1234".
        final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // nextInt(999999) yields 0 to 999998, sent as a decimal string without padding.
        final String nonce = String.valueOf(new SecureRandom().nextInt(999999));
        // the signature hashes the sorted token, timestamp and nonce
        String[] params = new String[] {AppConfig.signToken, timestamp, nonce};
        // Sorting is lexicographic on strings, not numeric. With token "k", timestamp "1500" and
        // nonce "42", the order is "1500", "42", "k", so the hashed input is "150042k".
        Arrays.sort(params);
        final String signature = AppUtils.sha1(params[0] + params[1] + params[2]);
        final String userAgent = AppUtils.getUserAgent();

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                // Every request through this client gets JSON accept and content-type headers,
                // plus the user agent and the three signing headers. addHeader appends, so a
                // header already set on the endpoint is kept alongside these.
                Request request = original.newBuilder().addHeader("Accept", "application/json")
                        .addHeader("Content-Type", "application/json")
                        .addHeader("User-Agent", userAgent)
                        .addHeader("signature", signature)
                        .addHeader("timestamp", timestamp)
                        .addHeader("nonce", nonce)
                        .build();
                return chain.proceed(request);
            }
        });
        // Read, connect and write each time out after 20 seconds. A timeout arrives as onFailure
        // in the request callbacks.
        httpBuilder.readTimeout(20L, TimeUnit.SECONDS)
                .connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS);
        OkHttpClient httpClient = httpBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(AppConfig.baseUrl)
                // Answers are handled on the main thread, where the screens' views live.
                .callbackExecutor(new java.util.concurrent.Executor() {
                    // Bound to the main looper, so enqueue callbacks run on the UI thread even
                    // though the HTTP work happens on OkHttp's threads.
                    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addCallAdapterFactory(new CallAdapter.Factory() {
                    @Override
                    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
                        return null;
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Dispatches requestId to one ApiService endpoint and delivers the parsed body to
     * onRequestSuccess. param must be the type the chosen case casts to (a String, a params object
     * or a JSONObject); otherwise the cast throws before anything is sent. An id with no case
     * leaves commit null, so nothing is sent and neither hook is called.
     */
    public void sendRequest(final int requestId, final Object param) {
        // Rebuilt per call so the signing headers carry a current timestamp and a new nonce.
        initApiService();
        retrofit2.Call<?> commit = null;
        switch (requestId) {
            // 1000 and 1001 hit the same endpoint; the id is still passed back so a subclass can
            // tell the two apart.
            case 1000:
            case 1001:
                commit = apiService.checkVersion((String) param);
                break;
            case 1002:
                commit = apiService.getNewAd();
                break;
            case 1003:
                commit = apiService.getProductsList(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId);
                break;
            case 1004:
                ProductsParams productsParams = (ProductsParams)param;
                commit = apiService.searchProducts(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, productsParams.q, productsParams.fid, productsParams.sid, productsParams.brand_id, productsParams.company_id, productsParams.page, productsParams.sort, AppConfig.authToken);
                break;
            case 1005:
                // Cases that call showLoading rely on the callbacks below to dismiss the dialog.
                // Other cases never show it, but hideLoading is still called for them.
                showLoading(this);
                commit = apiService.getReturnBrands(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, (String)param);
                break;
            case 1006:
                commit = apiService.getCarts(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1014:
                commit = apiService.getActivityProducts(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1017:
                commit = apiService.getMine(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1023:
                commit = apiService.getOrderDetail((String)param, AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1024:
                commit = apiService.getLogistics((String)param, AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1026:
                commit = apiService.getOrderInfo(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, (String)param);
                break;
            case 1027:
                commit = apiService.getMyAddress(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1029:
                try {
                    JSONObject jsonObject = (JSONObject) param;
                    // The whole JSONObject becomes the raw JSON body, and its "id" value is also
                    // passed separately. A missing "id" throws JSONException, which is printed and
                    // leaves commit null, so no request is sent and no hook runs.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                    commit = apiService.confirmOrder(jsonObject.getString("id"), AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1030:
                commit = apiService.getSubmitSuccess(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, (String)param);
                break;
            case 1031:
                // An empty string is passed as the first argument for this endpoint.
                commit = apiService.getHomePage("", AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1032:
                commit = apiService.getCities(AppConfig.authToken);
                break;
            case 1033:
                commit = apiService.getSearchTags(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1034:
                commit = apiService.destroySearchHistories(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1036:
                commit = apiService.sendCheckCode(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, (LoginParams)param);
                break;
            case 1037:
                commit = apiService.telLogin((LoginParams)param);
                break;
            case 1038:
                commit = apiService.signIn((PwdLoginParams)param);
                break;
            case 1039:
                commit = apiService.getPccAddresses(AppConfig.authToken);
                break;
            case 1040:
                showLoading(this);
                commit = apiService.createAddress((NewAddressParams)param);
                break;
            case 1041:
                showLoading(this);
                commit = apiService.signUp((SignUpParams)param);
                break;
            case 1042:
                commit = apiService.resetPassword((SignUpParams)param);
                break;
            case 1043:
                commit = apiService.getPositionInfo(AppConfig.authToken);
                break;
            case 1044:
                commit = apiService.updatePassword((SignUpParams)param);
                break;
            case 1045:
                commit = apiService.rushProduct(AppConfig.authToken, (String)param);
                break;
            case 1046:
                commit = apiService.scanByCode(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, (String)param);
                break;
            case 1047:
                commit = apiService.getBarcodeHistories(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1048:
                ScanProdParams scanProdParams = (ScanProdParams)param;
                commit = apiService.scanBarcode(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, scanProdParams.ID, scanProdParams.MoreThanOne, scanProdParams.FromHistories);
                break;
            case 1049:
                commit = apiService.deleteBarcodeHistories(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1050:
                commit = apiService.getMall(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1051:
                commit = apiService.getNotice(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1052:
                NewAddressParams updateAddrParams = (NewAddressParams)param;
                commit = apiService.updateAddress(updateAddrParams.id, updateAddrParams);
                break;
            case 1053:
                commit = apiService.resendCheckCode(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, (LoginParams)param);
                break;
            case 1054:
                commit = apiService.getPopup(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, (String)param);
                break;
            case 1055:
                commit = apiService.getPurchaseLimit(AppConfig.authToken);
                break;
            case 1056:
                commit = apiService.getServiceNumber(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1057:
                GuessMoreParams params = (GuessMoreParams)param;
                commit = apiService.getRecommendGoods(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, params.id, params.page);
                break;

        }
        // enqueue returns at once; the callback runs later on the main thread through the executor
        // set in initApiService.
        if (commit != null) {
            commit.enqueue(new retrofit2.Callback() {

                @Override
                public void onResponse(retrofit2.Call call, retrofit2.Response response) {
                    // Hidden first in both outcomes, so a dialog shown by a case above is
                    // dismissed before the hook runs, even if the hook throws.
                    hideLoading();
                    // A response whose body() is null is treated the same as a transport failure: the
                    // toast is shown and onRequestFailure is called.
                    if (response.body() != null) {
                        // The body arrives as Object; the subclass casts it to the model type that
                        // the endpoint for this requestId declares.
                        onRequestSuccess(response.body(), requestId);
                    } else  {
                        showShortToast("网络连接失败");
                        onRequestFailure(requestId);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call call, Throwable t) {
                    hideLoading();
                    // Here the hook runs before the toast, the reverse of the null-body branch
                    // above.
                    onRequestFailure(requestId);
                    showShortToast("网络连接失败");
                }
            });
        }
    }

    /**
     * Works like sendRequest for a separate set of ids, but hands the original param back to both
     * hooks. This lets the caller match a result to what it acted on, for example the String
     * passed for 1011.
     */
    public void sendRequestWithParams(final int requestId, final Object param) {
        initApiService();
        retrofit2.Call<?> commit = null;
        switch (requestId) {
            case 1007:
                UpdateNumParams updateNumParams = ((UpdateNumParams)param);
                commit = apiService.updateCartNum(updateNumParams.id, AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, updateNumParams);
                break;
            case 1008:
                commit = apiService.addToCart(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, (AddToCartParams)param);
                break;
            case 1009:
                // For 1009 and 1010 a null param is passed through as null; a non-null param must
                // be a String.
                commit = apiService.checkAllCarts(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, param==null?null:(String)param);
                break;
            case 1010:
                commit = apiService.uncheckAllCarts(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, param==null?null:(String)param);
                break;
            case 1011:
                commit = apiService.checkCart((String)param, AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1012:
                commit = apiService.uncheckCart((String)param, AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1013:
                commit = apiService.deleteCart((String)param, AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1015:
                CartsCouponsParams coupons = (CartsCouponsParams)param;
                commit = apiService.getUniversalCoupons(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, coupons.companyId);
                break;
            case 1016:
                showLoading(this);
                commit = apiService.collectCoupon((String)param, AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
            case 1018:
                // A null param becomes an empty string for this endpoint.
                commit = apiService.getMyOrders(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, param == null ? "" : (String)param);
                break;
            case 1019:
                showLoading(this);
                CancelOrderParams cancelParams = (CancelOrderParams)param;
                commit = apiService.cancelOrder(cancelParams.code, AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, cancelParams);
                break;
            case 1020:
                MyCouponsParams couponsParams = (MyCouponsParams)param;
                commit = apiService.getMyCoupons(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, couponsParams.type, couponsParams.page);
                break;
            case 1021:
                showLoading(this);
                commit = apiService.scoreOrder(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, (EvaluationParams) param);
                break;
            case 1022:
                showLoading(this);
                commit = apiService.exchangeCoupon(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, (ExchangeParams) param);
                break;
            case 1025:
                showLoading(this);
                commit = apiService.createOrder(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, (CreateOrderParams)param);
                break;
            case 1028:
                commit = apiService.getUsableCoupons(AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken, (String) param);
                break;
            case 1035:
                commit = apiService.getActivity((String) param, AppConfig.cityId, AppConfig.companyId, AppConfig.countyId, AppConfig.authToken);
                break;
        }
        if (commit != null) {
            commit.enqueue(new retrofit2.Callback() {

                @Override
                public void onResponse(retrofit2.Call call, retrofit2.Response response) {
                    hideLoading();
                    if (response.body() != null) {
                        // param is the same object that was given to sendRequestWithParams,
                        // captured as a final reference.
                        onRequestSuccessWithParams(response.body(), requestId, param);
                    } else  {
                        showShortToast("网络连接失败");
                        onRequestFailureWithParams(requestId, param);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call call, Throwable t) {
                    hideLoading();
                    onRequestFailureWithParams(requestId, param);
                    showShortToast("网络连接失败");
                }
            });
        }
    }
    /**
     * Empty by default; subclasses override it to handle sendRequest results. Runs on the main
     * thread, and only when the response body is non-null.
     */
    protected void onRequestSuccess(Object result, int requestId) {

    }

    /**
     * Called on transport failure or on a null body. The failure toast is shown in both cases, so
     * overrides need not show their own.
     */
    protected void onRequestFailure(int requestId) {

    }

    /**
     * Counterpart of onRequestSuccess for sendRequestWithParams, with the original param added.
     */
    protected void onRequestSuccessWithParams(Object result, int requestId, Object param) {

    }

    protected void onRequestFailureWithParams(int requestId, Object param) {

    }

    /**
     * Request codes that route onRequestPermissionsResult. Being final and initialized with
     * constants, they can serve as switch labels there.
     */
    private final int storageRequestCode = 101;
    private final int cameraRequestCode = 102;
    /**
     * Action code of the latest storage request. A second request before the first answer
     * overwrites it, so only the latest action is resumed.
     */
    private int storagePendingAction;
    private int cameraPendingAction;

    /**
     * Called with the pending action code, either at once when the permission is already held or
     * later from onRequestPermissionsResult once it is granted. It is never called on denial.
     */
    protected void onStoragePermissionGranted(int actionCode) {

    }

    /**
     * Same contract as onStoragePermissionGranted, for the camera.
     */
    protected void onCameraPermissionGranted(int actionCode) {

    }

    /**
     * Stores actionCode before checking, so the asynchronous result can resume it. When the system
     * says a rationale is due, a single-button dialog names the feature chosen by actionCode and
     * asks again. Otherwise the system prompt is shown directly.
     */
    public void requestStoragePermission(int actionCode) {
        storagePendingAction = actionCode;
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String str = "";
                // 2001 and 2002 share one label. A code with no case leaves the feature name
                // empty, so the tip begins directly with the request text.
                switch (actionCode) {
                    case 2004:
                        str = "在线客服";
                        break;
                    case 2001:
                    case 2002:
                        str = "选择照片";
                        break;
                    case 2003:
                        str = "下载安装包";
                        break;
                }
                // Both callbacks re-request the permission, so the system prompt follows whichever
                // of them the dialog invokes.
                permissionDialog = new SingleButtonConfirmDialog(this, new Refreshable() {
                    @Override
                    public void refresh() {
                        ActivityCompat.requestPermissions(BaseActivity.this,
                                new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                storageRequestCode);
                    }

                    @Override
                    public void reset() {
                        ActivityCompat.requestPermissions(BaseActivity.this,
                                new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                storageRequestCode);
                    }
                });
                permissionDialog.show();
                permissionDialog.setTips(str + "需要读写您的文件,请授权");
                permissionDialog.showSingleButton();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        storageRequestCode);
            }
            return;
        } else {
            onStoragePermissionGranted(actionCode);
        }
    }

    /**
     * Same flow as requestStoragePermission, but with a fixed camera tip; this dialog does not
     * call showSingleButton.
     */
    public void requestCameraPermission(int actionCode) {
        cameraPendingAction = actionCode;

        int hasCameraPermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.CAMERA)) {
                permissionDialog = new SingleButtonConfirmDialog(this, new Refreshable() {
                    @Override
                    public void refresh() {
                        ActivityCompat.requestPermissions(BaseActivity.this,
                                new String[] {android.Manifest.permission.CAMERA},
                                cameraRequestCode);
                    }

                    @Override
                    public void reset() {
                        ActivityCompat.requestPermissions(BaseActivity.this,
                                new String[] {android.Manifest.permission.CAMERA},
                                cameraRequestCode);
                    }
                });
                permissionDialog.show();
                permissionDialog.setTips("拍照需要使用您的相机,请授权");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {android.Manifest.permission.CAMERA},
                        cameraRequestCode);
            }
        } else {
            onCameraPermissionGranted(actionCode);
        }
    }
    /**
     * Holds the most recent rationale dialog; each request that needs a rationale replaces it.
     */
    private SingleButtonConfirmDialog permissionDialog;

    /**
     * Re-requests storage permission when a dialog button is pressed; the three listeners below
     * repeat this for cancel and for the camera.
     */
    private DialogInterface.OnClickListener storageRationaleClickListener
            = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(BaseActivity.this,
                    new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    storageRequestCode);
        }
    };

    private DialogInterface.OnCancelListener storageRationaleCancelListener
            = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ActivityCompat.requestPermissions(BaseActivity.this,
                    new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    storageRequestCode);
        }
    };

    private DialogInterface.OnClickListener cameraRationaleClickListener
            = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(BaseActivity.this,
                    new String[] {android.Manifest.permission.CAMERA},
                    cameraRequestCode);
        }
    };

    private DialogInterface.OnCancelListener cameraRationaleCancelListener
            = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ActivityCompat.requestPermissions(BaseActivity.this,
                    new String[] {android.Manifest.permission.CAMERA},
                    cameraRequestCode);
        }
    };

    /**
     * Resumes the pending action only when the first result is a grant. A denial, and the empty
     * results array the platform delivers when a request is interrupted, are both ignored, so
     * subclasses get no denial callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case cameraRequestCode:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    onCameraPermissionGranted(cameraPendingAction);
                }
                break;
            case storageRequestCode:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    onStoragePermissionGranted(storagePendingAction);
                }
                break;
        }
    }


    /**
     * Finishes the screen when the title back button is tapped. Subclasses that override onClick
     * for their own views must call super or handle this id to keep back working.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The paired resume and pause reports are both skipped for TabMainActivity, so the SDKs
        // see balanced calls for every other screen.
        if (!(this instanceof TabMainActivity)) {
            Bugtags.onResume(this);
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!(this instanceof TabMainActivity)) {
            Bugtags.onPause(this);
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to the bug-report SDK before normal dispatch; the return value
        // comes from the standard handling.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Both show and dismiss are static calls on LoadingDialog, and no handle is kept here;
     * hideLoading passes no reference to what showLoading opened.
     */
    public void showLoading(Context context) {
        LoadingDialog.show(context);
    }

    public void hideLoading() {
        LoadingDialog.dismissLoading();
    }

    /**
     * Null or empty messages are ignored rather than shown as an empty toast.
     */
    public void showShortToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLongToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sent as a global broadcast under a custom action; any receiver registered for that action
     * gets the new total in the "count" extra.
     */
    public void broadcastCartCount(int cartCount) {
        Intent intent = new Intent("android.intent.action.ChangeCartCount");
        intent.putExtra("count", cartCount);
        sendBroadcast(intent);
    }

    /**
     * Created lazily on the first share and reused afterward.
     */
    private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;

    /**
     * Without the app installed, only a toast is shown. A non-empty iconUrl skips the menu and
     * shares straight to scene 1. Otherwise a two-entry menu lets the user pick the friend entry
     * (scene 0) or the timeline entry (scene 1). iconUrl is stored in shareImage, and only
     * urlPicture is used as the thumbnail.
     */
    public void shareToWeChat(final String url, final String urlPicture, final String title, final String description, final String iconUrl) {
        if (!AppUtils.isWeixinInstalled(this)) {
            Toast.makeText(this, "未安装微信应用无法分享，请安装微信后重试", Toast.LENGTH_SHORT).show();

        } else {
            shareImage = iconUrl;
            if (!TextUtils.isEmpty(iconUrl)) {
                shareWebpageToWeChat(1, url, urlPicture, title, description);
            } else {
                MenuDialog menuDialog = new MenuDialog(this, new Refreshable2() {
                    @Override
                    public void refresh() {

                        shareWebpageToWeChat(0, url, urlPicture, title, description);

                    }

                    @Override
                    public void clear() {

                        shareWebpageToWeChat(1, url, urlPicture, title, description);

                    }
                });
                menuDialog.show();
                menuDialog.setIcons(R.drawable.share_to_wx_friend, R.drawable.share_to_wx_timeline);
                menuDialog.setLabels(R.string.share_to_wx_friend, R.string.share_to_wx_timeline);
            }
        }
    }

    /**
     * Validates the URL on the calling thread, then builds and sends the message on a new thread,
     * because fetching the thumbnail opens a network stream and Android forbids that on the main
     * thread. Any exception there is printed, and the share is dropped without telling the user.
     */
    private void shareWebpageToWeChat(final int weixinScene, final String url, final String urlPicture, final String title, final String description) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (wxApi == null) {
            wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, AppConfig.wxAppId);
        }
        // registerApp runs on every share, not only when the API object is first created.
        wxApi.registerApp(AppConfig.wxAppId);
        AppUtils.log("TAG", "shareToWX from http picture");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    com.tencent.mm.opensdk.modelmsg.WXWebpageObject webpageObject = new com.tencent.mm.opensdk.modelmsg.WXWebpageObject();
                    webpageObject.webpageUrl = TextUtils.isEmpty(url)?"":url;
                    com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(webpageObject);
                    msg.title = TextUtils.isEmpty(title)?"":title;
                    msg.description = TextUtils.isEmpty(description)?"":description;
                    // The thumbnail comes from urlPicture when it is given, else from the launcher
                    // icon. A failed download leaves thumbData null.
                    if(!TextUtils.isEmpty(urlPicture)) {
                        msg.thumbData = downloadBitmapBytes(urlPicture);
                    } else {
                        Bitmap launcherIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        msg.thumbData = compressBitmap(launcherIcon, true);
                    }

                    com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
                    // Appending the current milliseconds makes each transaction id distinct; for
                    // example, "webpage" at 1234 ms gives "webpage1234".
                    req.transaction = appendTimestamp("webpage");
                    req.message = msg;
                    // 0 and 1 correspond to the friend and timeline entries of the menu in
                    // shareToWeChat.
                    req.scene = weixinScene;
                    wxApi.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the background share thread. A network error or undecodable data gives a null
     * bitmap, which compressBitmap turns into null. The stream is closed in every case.
     */
    private byte[] downloadBitmapBytes(String imageUrl) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = new java.net.URL(imageUrl).openStream();
            bitmap = BitmapFactory.decodeStream(in, null, new BitmapFactory.Options());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return compressBitmap(bitmap, true);
    }

    /**
     * Written by shareToWeChat with the icon URL of the latest share.
     */
    public String shareImage = "";
    /**
     * Returns null for null input. Encodes as PNG, which is lossless, so the quality argument of
     * 100 has no effect. With doRecycle the source bitmap is freed after encoding, so the caller
     * must not draw or reuse it afterward.
     */
    public static byte[] compressBitmap(Bitmap src, boolean doRecycle) {
        if (src == null) {
            return null;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (doRecycle) {
            src.recycle();
        }

        // The bytes are copied out before close, and closing a ByteArrayOutputStream does not
        // affect them.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A null prefix yields just the millisecond count, for example "1234".
     */
    private String appendTimestamp(final String str) {
        if (str == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return str + System.currentTimeMillis();
        }
    }

}
