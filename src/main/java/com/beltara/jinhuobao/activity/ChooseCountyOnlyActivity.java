/*
 * Lets the user pick one county from the list returned for request 1043 and stores the choice. The
 * names are laid out as tappable cells in rows of four weight units. initViews shows a close icon
 * and sends the request. onRequestSuccess hands a non-empty list to showCounties and opens
 * LoginActivity for an empty one. Tapping a cell calls selectCounty, which writes the county's ids
 * and name into AppConfig and AppPrefs and then either broadcasts an area change or opens
 * TabMainActivity.
 */
package com.beltara.jinhuobao.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppPrefs;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.UserCountiesResult;

import java.util.ArrayList;

public class ChooseCountyOnlyActivity extends BaseActivity {
    private LinearLayout rowsLayout;
    private ArrayList<UserCountiesResult.UserCounty> counties = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choose_county_only;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_choose_county;
    }

    @Override
    protected void initViews() {
        showCloseButton();
        // Request 1043 carries no parameters; its result is handled under the same id in
        // onRequestSuccess.
        sendRequest(1043, null);
        rowsLayout = (LinearLayout) findViewById(R.id.ly_main);
    }

    @Override
    protected void onRequestSuccess(Object result, int requestId) {
        super.onRequestSuccess(result, requestId);

        switch (requestId) {
            case 1043:
                UserCountiesResult userCountiesResult = (UserCountiesResult) result;
                // A status other than "ok" leaves the screen empty and shows no message.
                if (userCountiesResult.status.equals("ok")) {
                    // An empty list leaves nothing to choose, so the user goes to LoginActivity
                    // and this screen closes. Only a non-empty list reaches showCounties, which
                    // relies on at least one row existing.
                    if (userCountiesResult.position_infoes.size() > 0) {
                        showCounties(userCountiesResult.position_infoes);
                    } else {
                        startActivity(new Intent(ChooseCountyOnlyActivity.this, LoginActivity.class));
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showCloseButton() {
        // Reuses the title bar's back image as a close icon, whose click onClick gates on a county
        // having been chosen.
        ImageView imgBack = (ImageView) findViewById(R.id.img_title_back);
        imgBack.setImageResource(R.drawable.close_gray);
        imgBack.setVisibility(View.VISIBLE);
    }

    /**
     * Packs the counties into horizontal rows with weightSum 4, one cell per county, using
     * first-fit. A name longer than 4 characters takes 2 units and any other name takes 1, and
     * each county goes into the earliest row with room, so list order is not always kept.
     */
    private void showCounties(ArrayList<UserCountiesResult.UserCounty> counties) {
        this.counties = counties;

        for (int i = 0; i < this.counties.size(); i++) {
            final UserCountiesResult.UserCounty county = this.counties.get(i);
            // The first row is created before anything is placed and, unlike later rows, has no
            // top margin.
            if (i == 0) {
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ll.setWeightSum(4);
                ll.setLayoutParams(lp);
                rowsLayout.addView(ll);
            }
            TextView textView = new TextView(this);
            textView.setBackgroundResource(R.color.white);
            textView.setTextColor(getResources().getColor(R.color.txt_dark_gray));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setText(county.county_name);
            textView.setPadding(0, AppUtils.dpToPx(ChooseCountyOnlyActivity.this, 5), 0, AppUtils.dpToPx(ChooseCountyOnlyActivity.this, 5));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = AppUtils.dpToPx(ChooseCountyOnlyActivity.this, 5);
            layoutParams.leftMargin = AppUtils.dpToPx(ChooseCountyOnlyActivity.this, 5);
            layoutParams.weight = county.county_name.length() > 4 ? 2 : 1;
            textView.setLayoutParams(layoutParams);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCounty(county);
                }
            });

            boolean isAdd = false;
            // Trace with name lengths 3, 5, 6, 2: the first takes 1 unit in row 0; the second
            // brings row 0 to 3; the third needs 2, and 3+2>4, so it starts a new row; the fourth
            // fits row 0 at exactly 4, ahead of the third.
            for (int j = 0; j < rowsLayout.getChildCount(); j++) {
                LinearLayout linearLayout = (LinearLayout) rowsLayout.getChildAt(j);
                int usedNum = 0;
                for (int k = 0; k < linearLayout.getChildCount(); k++) {
                    TextView cell = (TextView) linearLayout.getChildAt(k);
                    // Used units are recomputed from each cell's text length with the same rule as
                    // the weight above, not stored.
                    usedNum += cell.getText().toString().length() > 4 ? 2 : 1;
                }
                if (usedNum + (county.county_name.length() > 4 ? 2 : 1) <= 4) {
                    linearLayout.addView(textView);
                    isAdd = true;
                    break;
                }
            }

            // No existing row had room, so a new row with a 10dp top margin takes the cell.
            if (!isAdd) {
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = AppUtils.dpToPx(ChooseCountyOnlyActivity.this, 10);
                ll.setWeightSum(4);
                ll.setLayoutParams(lp);
                rowsLayout.addView(ll);
                ll.addView(textView);
            }
        }

        // The last row exists here because the first county created row 0.
        LinearLayout lastLayout = (LinearLayout) rowsLayout.getChildAt(rowsLayout.getChildCount() - 1);
        int usedNum = 0;
        for (int k = 0; k < lastLayout.getChildCount(); k++) {
            TextView cell = (TextView) lastLayout.getChildAt(k);
            usedNum += cell.getText().toString().length() > 4 ? 2 : 1;
        }

        // Pads only the last row with invisible weight-1 cells up to 4 units; a last row holding
        // one 2-unit name gets two spacers, while earlier rows with spare units get none.
        if (usedNum < 4) {
            for (int i = 0; i < 4 - usedNum; i++) {
                TextView spacer = new TextView(this);
                spacer.setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = AppUtils.dpToPx(ChooseCountyOnlyActivity.this, 5);
                layoutParams.leftMargin = AppUtils.dpToPx(ChooseCountyOnlyActivity.this, 5);
                layoutParams.weight = 1;
                spacer.setLayoutParams(layoutParams);
                lastLayout.addView(spacer);
            }
        }
    }

    /**
     * The in-memory AppConfig values are set first, then the same four values are persisted
     * through AppPrefs.
     */
    private void selectCounty(UserCountiesResult.UserCounty county) {
        AppConfig.companyId = county.company_id;
        AppConfig.cityId = county.city_id;
        AppConfig.countyId = county.county_id;
        AppConfig.countyName = county.county_name;
        AppPrefs.setCompanyId(ChooseCountyOnlyActivity.this, AppConfig.companyId);
        AppPrefs.setCityId(ChooseCountyOnlyActivity.this, AppConfig.cityId);
        AppPrefs.setCountyId(ChooseCountyOnlyActivity.this, AppConfig.countyId);
        AppPrefs.setCountyName(ChooseCountyOnlyActivity.this, AppConfig.countyName);
        // When AddressFlags.mainOpened is true the change goes out as the ChangeArea broadcast
        // instead of starting TabMainActivity; either way this screen finishes.
        if (AddressFlags.mainOpened) {
            sendBroadcast(new Intent("android.intent.action.ChangeArea"));
        } else {
            startActivity(new Intent(ChooseCountyOnlyActivity.this, TabMainActivity.class));
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                // TextUtils.isEmpty treats null and "" alike, so closing is refused with a prompt
                // toast until some county has been chosen, now or earlier.
                if (!TextUtils.isEmpty(AppConfig.countyId)) {
                    finish();
                } else {
                    showShortToast("请选择一个地区");
                }
                break;
            default:
                break;
        }
    }
}
