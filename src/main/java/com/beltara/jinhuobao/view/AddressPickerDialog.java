/*
 * Shows a bottom sheet with three linked wheels for choosing a province, a city and a county from
 * the list and maps passed in. Turning the province wheel refills the city wheel from
 * provinceCities, and that refill in turn refills the county wheel from cityCounties. Each refill
 * resets the lower wheel to its first row. The current choice lives in the three public selected
 * fields, which are updated on every wheel change. OK calls the callback's refresh and Cancel
 * calls its reset before dismissing, and neither restores earlier selections.
 */
package com.beltara.jinhuobao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.view.wheel.OnWheelChangedListener;
import com.beltara.jinhuobao.view.wheel.WheelView;
import com.beltara.jinhuobao.view.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressPickerDialog extends Dialog implements OnWheelChangedListener {

    private TextView cancelText;
    private TextView okText;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView countyWheel;

    private final String tag = "JinHuoBao--Native--DC" + getClass().getSimpleName();
    private Refreshable callback;

    /**
     * These empty lists are placeholders: the constructor replaces provinces, and updateCities and
     * updateCounties replace cities and counties with whatever list they show.
     */
    private ArrayList<String> provinces = new ArrayList<String>();
    private ArrayList<String> cities = new ArrayList<String>();
    private ArrayList<String> counties = new ArrayList<String>();
    /**
     * Public so the owner can read the choice. These change as soon as a wheel moves, not only
     * when OK is pressed.
     */
    public String selectedProvince;
    public String selectedCity;
    public String selectedCounty;
    protected HashMap<String, ArrayList<String>> provinceCities;
    protected HashMap<String, ArrayList<String>> cityCounties;
    private boolean loaded = false;

    /**
     * Keeps references to the caller's list and maps rather than copies. provinces must hold at
     * least one entry, because updateCities reads the row under the province wheel without a
     * bounds check.
     */
    public AddressPickerDialog(Context context, ArrayList<String> provinces, HashMap<String, ArrayList<String>> provinceCities,
                               HashMap<String, ArrayList<String>> cityCounties, Refreshable callback) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        this.provinces = provinces;
        this.provinceCities = provinceCities;
        this.cityCounties = cityCounties;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.log(tag, "onCreate");
        setContentView(R.layout.dialog_pick_3);
        cancelText = (TextView) findViewById(R.id.picker_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log(tag, "btn_cancel click.");
                if (null != callback) {
                    callback.reset();
                }
                dismiss();
            }
        });
        okText = (TextView) findViewById(R.id.picker_ok);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log(tag, "btn_ok click.");
                if (null != callback) {
                    callback.refresh();
                }
                dismiss();
            }
        });
        provinceWheel = (WheelView) findViewById(R.id.wv_province);
        cityWheel = (WheelView) findViewById(R.id.wv_city);
        countyWheel = (WheelView) findViewById(R.id.wv_county);
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), provinces));
        provinceWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);
        countyWheel.setVisibleItems(5);
        // The first fill runs before the listeners are attached, so the initial selection is
        // computed here directly rather than through onChanged. updateCities already ends with
        // updateCounties, so this second call repeats the county fill from the city wheel's first
        // row.
        updateCities();
        updateCounties();
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        countyWheel.addChangingListener(this);
        super.onCreate(savedInstanceState);
        // Pins the dialog to the bottom edge at full screen width.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * Updates the county wheel
     */
    private void updateCounties() {
        int current = cityWheel.getCurrentItem();
        // An index outside the shown cities leaves selectedCity unchanged.
        if (current >= 0 && current < cities.size()) {
            selectedCity = cities.get(current);
        }
        // Counties are looked up by city name alone, so two provinces that share a city name also
        // share one county list.
        ArrayList<String> list = cityCounties.get(selectedCity);
        // A missing or empty list becomes a single empty row. The wheel therefore always has an
        // item 0, and selectedCounty is an empty string rather than null.
        if (null == list || list.isEmpty()) {
            list = new ArrayList<String>();
            list.add("");
        }
        counties = list;
        countyWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), list));
        countyWheel.setCurrentItem(0);
        selectedCounty = list.get(0);
    }


    /**
     * Updates the city wheel
     */
    private void updateCities() {
        int current = provinceWheel.getCurrentItem();
        selectedProvince = provinces.get(current);
        ArrayList<String> list = provinceCities.get(selectedProvince);
        // Only a missing entry gets the placeholder row. For example, a province with no key in
        // provinceCities gives cities [""] and selectedCity "", and the counties then come from
        // cityCounties.get("").
        if (null == list) {
            list = new ArrayList<String>();
            list.add("");
        }
        cities = list;
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), list));
        cityWheel.setCurrentItem(0);
        updateCounties();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province move cascades through updateCities into updateCounties, while a city move
        // refills only the counties.
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateCounties();
        } else if (wheel == countyWheel) {
            // newValue indexes straight into the county list the wheel shows.
            selectedCounty = counties.get(newValue);
        }
    }
}
