/*
 * Edits one saved delivery address passed in as the "address" parcelable extra, which must be
 * present because initViews reads its fields at once. A shared text watcher keeps the submit
 * button enabled only while all five fields are filled. Submit checks the phone and the region,
 * then sends request 1052. The province/city/county picker is built on first use from request 1039
 * and then reused. After a successful save, request 1043 is sent only when the edited county
 * differs from the app's current county. Its reply decides whether to keep the current service
 * area or switch AppConfig and the stored prefs to the new county, before finishing with
 * RESULT_OK.
 */
package com.beltara.jinhuobao.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppPrefs;
import com.beltara.jinhuobao.model.Address;
import com.beltara.jinhuobao.model.AddressPccResult;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.NewAddressParams;
import com.beltara.jinhuobao.model.UserCountiesResult;
import com.beltara.jinhuobao.view.AddressPickerDialog;
import com.beltara.jinhuobao.view.Refreshable;

import java.util.ArrayList;
import java.util.HashMap;

public class ModifyAddressActivity extends BaseActivity {
    private EditText shipNameEdit, phoneEdit, shopNameEdit, shopDetailEdit;
    private TextView submitView, areaView;
    private LinearLayout areaLayout;
    private Address address;
    /**
     * Current region selection: seeded from the address and replaced when the picker confirms.
     * Submit sends these values, not areaView's text.
     */
    private String province, city, county;
    /**
     * Picker data filled by fillAreaData: province names in server order, city names per province
     * name, and county names per city name.
     */
    private ArrayList<String> provinceNames = new ArrayList<>();
    private HashMap<String, ArrayList<String>> cityMap = new HashMap<>();
    private HashMap<String, ArrayList<String>> countyMap = new HashMap<>();
    private AddressPickerDialog areaPicker;
    private ImageView deleteImage;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_address;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_modify_address;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        address = getIntent().getParcelableExtra("address");
        shipNameEdit = (EditText) findViewById(R.id.edt_ship_name);
        shipNameEdit.addTextChangedListener(addressTextWatcher);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        phoneEdit.addTextChangedListener(addressTextWatcher);
        shopNameEdit = (EditText) findViewById(R.id.edt_shop_name);
        shopNameEdit.addTextChangedListener(addressTextWatcher);
        shopDetailEdit = (EditText) findViewById(R.id.edt_shop_detail);
        shopDetailEdit.addTextChangedListener(addressTextWatcher);
        areaView = (TextView) findViewById(R.id.txt_shop_area);
        // areaView is watched as well, so setting it after a picker choice re-evaluates the submit
        // button.
        areaView.addTextChangedListener(addressTextWatcher);
        areaView.setOnClickListener(this);
        areaLayout = (LinearLayout) findViewById(R.id.ly_area);
        areaLayout.setOnClickListener(this);
        deleteImage = (ImageView) findViewById(R.id.img_delete);
        deleteImage.setOnClickListener(this);
        submitView = (TextView) findViewById(R.id.txt_submit);
        submitView.setOnClickListener(this);
        // Starts disabled. The setText calls below fire the watcher, which enables submit if every
        // prefilled field is non-empty.
        submitView.setEnabled(false);
        shipNameEdit.setText(address.ship_name);
        phoneEdit.setText(address.mobile);
        shopNameEdit.setText(address.face_name);
        shopDetailEdit.setText(address.detail_address);
        areaView.setText(address.province + "-" + address.city + "-" + address.county);
        province = address.province;
        city = address.city;
        county = address.county;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txt_submit:
                // Only the length is checked, so any 11-character entry passes.
                if (phoneEdit.getText().toString().length() != 11) {
                    showShortToast("请正确填写手机号");
                    return;
                }
                // Checks the stored selection rather than areaView's text.
                if (TextUtils.isEmpty(county) || TextUtils.isEmpty(city) || TextUtils.isEmpty(province)) {
                    showShortToast("请正确选择省市区");
                    return;
                }
                NewAddressParams newAddressParams = new NewAddressParams();
                // The id ties the update to the address being edited; the other fields are taken
                // from the form as typed.
                newAddressParams.id = address.id;
                newAddressParams.auth_token = AppConfig.authToken;
                newAddressParams.user_address.Mobile = phoneEdit.getText().toString();
                newAddressParams.user_address.ShipName = shipNameEdit.getText().toString();
                newAddressParams.user_address.FaceName = shopNameEdit.getText().toString();
                newAddressParams.user_address.Province = province;
                newAddressParams.user_address.City = city;
                newAddressParams.user_address.County = county;
                newAddressParams.user_address.Detailedaddress = shopDetailEdit.getText().toString();
                sendRequest(1052, newAddressParams);
                break;
            case R.id.img_delete:
                // Clearing the phone also disables submit through the watcher.
                phoneEdit.setText("");
                break;
            case R.id.ly_area:
            case R.id.txt_shop_area:
                // The picker is created only after area data has loaded, so either condition means
                // a fetch is still needed. Once both exist, later taps reopen the same picker.
                if (provinceNames.size() <= 0 || areaPicker == null) {
                    requestAreas();
                } else {
                    areaPicker.show();
                }
                break;
            default:
                break;
        }
    }

    private void requestAreas() {
        sendRequest(1039, null);
    }

    @Override
    protected void onRequestSuccess(Object result, int requestCode) {
        super.onRequestSuccess(result, requestCode);
        switch (requestCode) {
            case 1039:
                AddressPccResult pccResult = (AddressPccResult) result;
                // A failed area fetch shows nothing; the next tap on the area row sends it again.
                if (pccResult.status.equals("ok")) {
                    fillAreaData(pccResult.data.provinces);
                    showAreaPicker();
                }
                break;
            case 1052:
                DefaultResult defaultResult = (DefaultResult) result;
                if (defaultResult.status.equals("ok")) {
                    showShortToast("修改地址成功");
                    finishOrRequestCounties();
                } else {
                    showShortToast(defaultResult.message);
                }
                break;
            case 1043:
                UserCountiesResult countiesResult = (UserCountiesResult) result;
                if (countiesResult.status.equals("ok")) {
                    // current county is still served: nothing to switch
                    for (UserCountiesResult.UserCounty userCounty : countiesResult.position_infoes) {
                        if (userCounty.county_name.equals(AppConfig.countyName)) {
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                    }
                    // otherwise switch to the county of the edited address
                    for (UserCountiesResult.UserCounty userCounty : countiesResult.position_infoes) {
                        // Switches the four area values in memory and in prefs, then broadcasts
                        // ChangeArea before finishing. If neither the current county nor the
                        // edited county is in the list, none of these branches runs and the screen
                        // stays open.
                        if (userCounty.county_name.equals(county)) {
                            AppConfig.companyId = userCounty.company_id;
                            AppConfig.cityId = userCounty.city_id;
                            AppConfig.countyId = userCounty.county_id;
                            AppConfig.countyName = userCounty.county_name;
                            AppPrefs.setCompanyId(ModifyAddressActivity.this, AppConfig.companyId);
                            AppPrefs.setCityId(ModifyAddressActivity.this, AppConfig.cityId);
                            AppPrefs.setCountyId(ModifyAddressActivity.this, AppConfig.countyId);
                            AppPrefs.setCountyName(ModifyAddressActivity.this, AppConfig.countyName);
                            sendBroadcast(new Intent("android.intent.action.ChangeArea"));
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                    }
                } else {
                    showShortToast(countiesResult.message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the four edits and areaView. It recomputes the button state from every field on
     * each change, so the order of edits does not matter.
     */
    private TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(shipNameEdit.getText().toString()) && !TextUtils.isEmpty(phoneEdit.getText().toString())
                    && !TextUtils.isEmpty(shopNameEdit.getText().toString()) && !TextUtils.isEmpty(areaView.getText().toString())
                    && !TextUtils.isEmpty(shopDetailEdit.getText().toString())) {
                submitView.setEnabled(true);
            } else {
                submitView.setEnabled(false);
            }
        }
    };

    /**
     * Skips the county lookup when the saved address is already in the county in use. Example:
     * current county A and address moved to B, so 1043 is sent; if A is still in the returned list
     * the screen simply closes, otherwise the app switches to B.
     */
    private void finishOrRequestCounties() {
        if (county.equals(AppConfig.countyName)) {
            setResult(RESULT_OK);
            finish();
        } else {
            sendRequest(1043, null);
        }
    }

    /**
     * Rebuilds all three collections from the server tree, clearing first so a second fetch does
     * not duplicate names. A province with no cities gets one empty city name, so its city list is
     * never empty. countyMap is keyed by city name alone, so a later city with the same name
     * replaces the earlier list.
     */
    private void fillAreaData(ArrayList<AddressPccResult.Province> provinces) {
        provinceNames.clear();
        cityMap.clear();
        countyMap.clear();
        for (AddressPccResult.Province province : provinces) {
            provinceNames.add(province.name);
            ArrayList<String> cities = new ArrayList<>();
            for (AddressPccResult.City city : province.cities) {
                cities.add(city.name);
                ArrayList<String> counties = new ArrayList<>();
                for (AddressPccResult.County county : city.counties) {
                    counties.add(county.name);
                }
                countyMap.put(city.name, counties);
            }
            if (cities.size() == 0) {
                cities.add("");
            }
            cityMap.put(province.name, cities);
        }
    }

    /**
     * Creates the picker once from the filled collections and shows it on every call. Its refresh
     * callback copies the chosen names into province, city and county and shows them in areaView.
     */
    private void showAreaPicker() {
        if (areaPicker == null) {
            areaPicker = new AddressPickerDialog(this, provinceNames, cityMap, countyMap, new Refreshable() {
                @Override
                public void reset() {

                }

                @Override
                public void refresh() {
                    province = areaPicker.selectedProvince;
                    city = areaPicker.selectedCity;
                    county = areaPicker.selectedCounty;
                    areaView.setText(province + " " + city + " " + county);
                }
            });
        }
        areaPicker.show();
    }
}
