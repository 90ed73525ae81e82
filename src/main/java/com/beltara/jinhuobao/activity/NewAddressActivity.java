/*
 * Collects a shop delivery address, submits it as a new address and then adopts the user's region.
 * Five input fields share one TextWatcher that enables the submit button only when all of them
 * have text. Province, city and county come from an AddressPickerDialog. Its data is fetched by
 * request 1039 on the first tap of the area row, and fillAreaData turns it into a province list
 * and two name-keyed maps. Submitting sends request 1040; on success, request 1043 follows. When
 * that reply holds exactly one region, its ids go into AppConfig and AppPrefs, the main screen is
 * notified or started, and this screen finishes.
 */
package com.beltara.jinhuobao.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.AddressPccResult;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.NewAddressParams;
import com.beltara.jinhuobao.model.UserCountiesResult;
import com.beltara.jinhuobao.data.AppPrefs;
import com.beltara.jinhuobao.view.AddressPickerDialog;
import com.beltara.jinhuobao.view.Refreshable;

import java.util.ArrayList;
import java.util.HashMap;

public class NewAddressActivity extends BaseActivity {
    private EditText shipNameEdit;
    private EditText phoneEdit;
    private EditText shopNameEdit;
    private EditText detailEdit;
    private TextView areaText;
    private TextView regButton;
    private TextView agreementText;
    private LinearLayout areaLayout;

    /**
     * Set only by the picker dialog's selection callback; the submit handler rejects the form
     * while any of the three is empty.
     */
    private String province;
    private String city;
    private String county;

    /**
     * Filled by fillAreaData; cityMap is keyed by province name and countyMap by city name.
     */
    private ArrayList<String> provinces = new ArrayList();
    private HashMap<String, ArrayList<String>> cityMap = new HashMap();
    private HashMap<String, ArrayList<String>> countyMap = new HashMap();

    private AddressPickerDialog areaDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_address;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_shop_addr;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);

        shipNameEdit = (EditText) findViewById(R.id.edt_ship_name);
        shipNameEdit.addTextChangedListener(inputWatcher);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        phoneEdit.addTextChangedListener(inputWatcher);
        shopNameEdit = (EditText) findViewById(R.id.edt_shop_name);
        shopNameEdit.addTextChangedListener(inputWatcher);
        areaText = (TextView) findViewById(R.id.txt_shop_area);
        // The area text also gets the watcher, so the button state updates when the picker writes
        // the chosen area into it.
        areaText.addTextChangedListener(inputWatcher);
        areaText.setOnClickListener(this);
        detailEdit = (EditText) findViewById(R.id.edt_shop_detail);
        detailEdit.addTextChangedListener(inputWatcher);
        regButton = (TextView) findViewById(R.id.txt_reg);
        regButton.setOnClickListener(this);
        // Starts disabled; inputWatcher enables it once every field has text.
        regButton.setEnabled(false);
        agreementText = (TextView) findViewById(R.id.txt_user_agreement);
        agreementText.setOnClickListener(this);
        areaLayout = (LinearLayout) findViewById(R.id.ly_area);
        areaLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.txt_user_agreement: {
                Intent agreementIntent = new Intent(this, WebActivity.class);
                agreementIntent.putExtra("url", "common/mobile_agreement");
                startActivity(agreementIntent);
                break;
            }
            case R.id.ly_area:
            case R.id.txt_shop_area: {
                // A tap before area data has loaded requests it, and the dialog then opens from
                // the 1039 reply; later taps reopen the same dialog.
                if (provinces.size() > 0 && areaDialog != null) {
                    areaDialog.show();
                } else {
                    requestAreas();
                }
                break;
            }
            case R.id.txt_reg: {
                // The phone is checked on length alone: exactly 11 characters pass, and anything
                // else stops here with a toast.
                if (phoneEdit.getText().toString().length() != 11) {
                    showShortToast("请正确填写手机号");
                    return;
                }

                // Checked separately because the button state only tests that the area text is
                // non-empty, not these three fields.
                if (TextUtils.isEmpty(county) || TextUtils.isEmpty(city) ||
                        TextUtils.isEmpty(province)) {
                    showShortToast("请正确选择省市区");
                    return;
                }

                NewAddressParams params = new NewAddressParams();
                params.auth_token = AppConfig.authToken;
                params.user_address.Mobile = phoneEdit.getText().toString();
                params.user_address.ShipName = shipNameEdit.getText().toString();
                params.user_address.FaceName = shopNameEdit.getText().toString();
                params.user_address.Province = province;
                params.user_address.City = city;
                params.user_address.County = county;
                params.user_address.Detailedaddress = detailEdit.getText().toString();

                sendRequest(1040, params);
                break;
            }
        }
    }

    private void requestAreas() {
        sendRequest(1039, null);
    }

    @Override
    protected void onRequestSuccess(Object result, int action) {
        super.onRequestSuccess(result, action);

        switch (action) {
            case 1039: {
                AddressPccResult addressPccResult = (AddressPccResult) result;
                // A reply whose status is not ok leaves the area data empty and opens nothing, so
                // the next tap requests it again.
                if (addressPccResult.status.equals("ok")) {
                    fillAreaData(addressPccResult.data.provinces);
                    showAreaDialog();
                }
                break;
            }
            case 1040: {
                DefaultResult defaultResult = (DefaultResult) result;
                if (defaultResult.status.equals("ok")) {
                    showShortToast("新建地址成功");
                    // The flag is set before 1043 is sent, so it stays true even if that later
                    // request does not succeed.
                    AddressFlags.addressAdded = true;
                    sendRequest(1043, null);
                } else {
                    showShortToast(defaultResult.message);
                }
                break;
            }
            case 1043: {
                UserCountiesResult ucResult = (UserCountiesResult) result;
                // With zero regions or more than one, nothing is stored and the screen stays open.
                if (ucResult.status.equals("ok") && ucResult.position_infoes.size() == 1) {
                    UserCountiesResult.UserCounty uc = ucResult.position_infoes.get(0);

                    AppConfig.companyId = uc.company_id;
                    AppConfig.cityId = uc.city_id;
                    AppConfig.countyId = uc.county_id;
                    AppConfig.countyName = uc.county_name;

                    // Copies the same four values from AppConfig into AppPrefs.
                    AppPrefs.setCompanyId(this, AppConfig.companyId);
                    AppPrefs.setCityId(this, AppConfig.cityId);
                    AppPrefs.setCountyId(this, AppConfig.countyId);
                    AppPrefs.setCountyName(this, AppConfig.countyName);

                    // Notify the running main screen, or start it if it isn't up yet
                    if (AddressFlags.mainOpened) {
                        Intent changeAreaIntent = new Intent("android.intent.action.ChangeArea");
                        sendBroadcast(changeAreaIntent);

                        Intent changeUserIntent = new Intent("android.intent.action.ChangeUser");
                        sendBroadcast(changeUserIntent);
                    } else {
                        startActivity(new Intent(this, TabMainActivity.class));
                    }

                    // finish runs on both branches, after the broadcasts are sent or the main
                    // screen is started.
                    finish();
                }
                break;
            }
        }
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The fields are not trimmed, so text made only of spaces still counts as filled.
            if (!TextUtils.isEmpty(shipNameEdit.getText().toString()) &&
                    !TextUtils.isEmpty(phoneEdit.getText().toString()) && !
                    TextUtils.isEmpty(shopNameEdit.getText().toString()) && !
                    TextUtils.isEmpty(areaText.getText().toString()) && !
                    TextUtils.isEmpty(detailEdit.getText().toString())) {
                regButton.setEnabled(true);
            } else {
                regButton.setEnabled(false);
            }
        }
    };

    private void fillAreaData(ArrayList<AddressPccResult.Province> provinceResults) {
        // All three collections are cleared first so a repeated 1039 reply replaces the data
        // instead of adding to it. They are never reassigned, so the dialog built from them keeps
        // the same objects.
        provinces.clear();
        cityMap.clear();
        countyMap.clear();

        for (AddressPccResult.Province p : provinceResults) {
            provinces.add(p.name);
            ArrayList<String> cities = new ArrayList();

            for (AddressPccResult.City c : p.cities) {
                cities.add(c.name);

                ArrayList<String> counties = new ArrayList();
                for (AddressPccResult.County d : c.counties) {
                    counties.add(d.name);
                }
                // countyMap is keyed by city name alone, so when two provinces share a city name,
                // the counties of the one processed last are kept.
                countyMap.put(c.name, counties);
            }
            // A province without cities gets a single empty name, so cityMap never maps a province
            // to an empty list.
            if (cities.size() == 0) {
                cities.add("");
            }
            cityMap.put(p.name, cities);
        }
    }

    private void showAreaDialog() {
        // The dialog is built once; later calls just show it again.
        if (areaDialog == null) {
            areaDialog = new AddressPickerDialog(this, provinces, cityMap, countyMap, new Refreshable() {
                @Override
                public void refresh() {
                    province = areaDialog.selectedProvince;
                    city = areaDialog.selectedCity;
                    county = areaDialog.selectedCounty;
                    // Example: selections A, B and C show as "A B C", and setting this text runs
                    // inputWatcher.
                    areaText.setText(province + " " + city + " " + county);
                }

                @Override
                public void reset() {

                }
            });
        }
        areaDialog.show();
    }
}
