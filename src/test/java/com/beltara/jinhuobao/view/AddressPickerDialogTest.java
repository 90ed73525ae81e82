/*
 * Drives AddressPickerDialog with a small province, city and county table, turning its wheels by
 * real touch drags and pressing OK. The refresh callback copies the dialog's selected province,
 * city and county into picked, so each assertion sees exactly what OK handed back. Turns are
 * applied in order, and each turn refills the wheels below it.
 */
package com.beltara.jinhuobao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.beltara.jinhuobao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressPickerDialogTest {

    private final List<String> picked = new ArrayList<>();
    private AddressPickerDialog dialog;

    /** Three provinces; Zhuzhou's county list is empty, as the address screens build it for a city without counties,
     *  and Taiwan has no city list. */
    private void showPicker() {
        ArrayList<String> provinces = list("广东", "湖南", "台湾");
        HashMap<String, ArrayList<String>> cities = new HashMap<>();
        cities.put("广东", list("广州", "深圳"));
        cities.put("湖南", list("长沙", "株洲"));
        HashMap<String, ArrayList<String>> counties = new HashMap<>();
        counties.put("广州", list("天河", "越秀"));
        counties.put("深圳", list("南山"));
        counties.put("长沙", list("岳麓", "芙蓉"));
        counties.put("株洲", new ArrayList<String>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // refresh reads dialog, which this statement assigns; the callback only reads it when
        // called, after the assignment.
        dialog = new AddressPickerDialog(activity, provinces, cities, counties, new Refreshable() {
            @Override
            public void refresh() {
                picked.addAll(Arrays.asList(dialog.selectedProvince, dialog.selectedCity, dialog.selectedCounty));
            }

            @Override
            public void reset() {
            }
        });
        dialog.show();
        // Idling the main looper lets the dialog lay out its wheels, whose sizes turnOneItem
        // reads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a wheel up by one row, slowly enough not to fling, and lets it settle. */
    private void turnOneItem(int wheelId) {
        View wheel = dialog.findViewById(wheelId);
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // One row is taken as a fifth of the wheel's height; on a 500 pixel wheel the drag goes 50
        // then 100 pixels up from the centre.
        float row = wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, x, y);
        // Moves spread over 700 milliseconds, ending with a hold at the final spot, keep the
        // release velocity low so the wheel settles one row on rather than flinging.
        touch(wheel, t, t + 200, MotionEvent.ACTION_MOVE, x, y - row / 2);
        touch(wheel, t, t + 400, MotionEvent.ACTION_MOVE, x, y - row);
        touch(wheel, t, t + 600, MotionEvent.ACTION_MOVE, x, y - row);
        touch(wheel, t, t + 700, MotionEvent.ACTION_UP, x, y - row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Events are recycled once dispatched, as MotionEvent.obtain expects.
        event.recycle();
    }

    @Test
    public void turningTheProvinceRefillsCitiesAndCountiesAndOkHandsBackThePick() {
        showPicker();
        // Province moves from 广东 to 湖南, so cities become 长沙 and 株洲 and counties 岳麓 and 芙蓉; the
        // county turn then picks 芙蓉.
        turnOneItem(R.id.wv_province);
        turnOneItem(R.id.wv_county);
        dialog.findViewById(R.id.picker_ok).performClick();

        assertEquals(Arrays.asList("湖南", "长沙", "芙蓉"), picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cityWithEmptyCountyListGivesEmptyCounty() {
        showPicker();
        turnOneItem(R.id.wv_province);
        // The city turn reaches 株洲, whose county list is empty, so the county comes back as an
        // empty string.
        turnOneItem(R.id.wv_city);
        dialog.findViewById(R.id.picker_ok).performClick();

        assertEquals(Arrays.asList("湖南", "株洲", ""), picked);
    }

    @Test
    public void aCityWithoutCountiesAfterAPickedCountyAndAProvinceWithoutCitiesGiveEmptyNames() {
        showPicker();
        // After picking 芙蓉 and then 株洲, a second province turn reaches 台湾, which has no city list,
        // so city and county both come back empty.
        turnOneItem(R.id.wv_province);
        turnOneItem(R.id.wv_county);
        turnOneItem(R.id.wv_city);
        turnOneItem(R.id.wv_province);
        dialog.findViewById(R.id.picker_ok).performClick();

        assertEquals(Arrays.asList("台湾", "", ""), picked);
    }

    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
