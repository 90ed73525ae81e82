/*
 * Lets the user pick a county from server data, grouped by city, and saves it as the app's current
 * area. initViews sends request 1032, and its CitiesResult fills an expandable list with one group
 * per city. A city's single child row lays out all of its county names in packed rows. Tapping a
 * county calls selectCounty, which writes the choice to AppConfig and AppPrefs. It then either
 * broadcasts an area change or opens TabMainActivity, and finishes this screen.
 */
package com.beltara.jinhuobao.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppPrefs;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.CitiesResult;
import com.beltara.jinhuobao.model.CitiesResult.City;
import com.beltara.jinhuobao.model.CitiesResult.County;

import java.util.ArrayList;

public class ChooseCountyActivity extends BaseActivity {
    private ExpandableListView cityListView;
    /**
     * Replaced by showCities with the same list the adapter uses, so the group and county indexes
     * passed to selectCounty match positions in this list.
     */
    private ArrayList<City> cities = new ArrayList<City>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_choose_county;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_choose_county;
    }

    @Override
    protected void initViews() {
        showCloseButton();
        cityListView = (ExpandableListView) findViewById(R.id.exp_city);
        // A null indicator removes the list's built-in group arrow; each group row shows its own
        // img_arrow instead.
        cityListView.setGroupIndicator(null);
        sendRequest(1032, null);
    }

    @Override
    protected void onRequestSuccess(Object result, int requestCode) {
        super.onRequestSuccess(result, requestCode);
        switch (requestCode) {
            case 1032: // 城市\区县数据
                CitiesResult citiesResult = (CitiesResult) result;
                // Any status other than "ok" leaves the list empty and shows nothing.
                if (citiesResult.status.equals("ok")) {
                    showCities(citiesResult.data);
                }
                break;
        }
    }

    private void showCloseButton() {
        ImageView backView = (ImageView) findViewById(R.id.img_title_back);
        backView.setImageResource(R.drawable.close_gray);
        backView.setVisibility(View.VISIBLE);
    }

    private void showCities(ArrayList<City> list) {
        cities = list;
        final CityCountyAdapter cityCountyAdapter = new CityCountyAdapter(this, list);
        cityListView.setAdapter(cityCountyAdapter);
        // The first city starts expanded. The listener added below then keeps at most one city
        // open, collapsing every other group whenever one expands.
        cityListView.expandGroup(0);
        cityListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < cityCountyAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        cityListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * Each city is one group with at most one child; that child is a single view holding every
     * county of the city, so child positions other than 0 never occur.
     */
    class CityCountyAdapter extends BaseExpandableListAdapter {
        private ArrayList<City> cities = new ArrayList<City>();
        private Context context;
        private LayoutInflater inflater;

        public CityCountyAdapter(Context context, ArrayList<City> cities) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.cities = cities;
        }

        @Override
        public int getGroupCount() {
            return cities.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A city with no counties has no child, so expanding it shows nothing under the
            // header.
            return cities.get(groupPosition).counties.size() > 0 ? 1 : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return cities.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the whole county list rather than one county, because the single child row
            // draws all of them.
            return cities.get(groupPosition).counties;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // One holder type serves both row kinds: group rows fill cityName and arrowView, child
            // rows fill only countiesContainer.
            CountyViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.exp_county_head, null);
                holder = new CountyViewHolder();
                holder.cityName = (TextView) convertView.findViewById(R.id.txt_city);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
                convertView.setTag(holder);
            } else {
                holder = (CountyViewHolder) convertView.getTag();
            }

            City city = (City) getGroup(groupPosition);
            holder.cityName.setText(city.city_name);
            // The arrow's selected state follows isExpanded, so the drawable can change with the
            // open or closed state.
            holder.arrowView.setSelected(isExpanded);
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            CountyViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.exp_county_content, null);
                holder = new CountyViewHolder();
                holder.countiesContainer = (LinearLayout) convertView.findViewById(R.id.ly_county_main);
                convertView.setTag(holder);
            } else {
                holder = (CountyViewHolder) convertView.getTag();
            }

            ArrayList<County> counties = (ArrayList<County>) getChild(groupPosition, childPosition);
            // Clearing the container first matters because recycled child views still hold the
            // rows built for another city.
            holder.countiesContainer.removeAllViews();
            for (int i = 0; i < counties.size(); i++) {
                // The first row is created without a top margin; rows added later in the loop get
                // 10 dp of spacing.
                if (i == 0) {
                    LinearLayout horizontalLayout = new LinearLayout(context);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    horizontalLayout.setWeightSum(4);
                    horizontalLayout.setLayoutParams(horizontalLayoutParams);
                    holder.countiesContainer.addView(horizontalLayout);
                }

                final TextView countyView = new TextView(context);
                countyView.setBackgroundResource(R.color.white);
                countyView.setTextColor(getResources().getColor(R.color.txt_dark_gray));
                countyView.setGravity(Gravity.CENTER);
                countyView.setTextSize(16);
                countyView.setText(counties.get(i).count_name);
                countyView.setPadding(0, AppUtils.dpToPx(context, 5), 0, AppUtils.dpToPx(context, 5));
                LinearLayout.LayoutParams countyViewParams = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                countyViewParams.rightMargin = AppUtils.dpToPx(context, 5);
                countyViewParams.leftMargin = AppUtils.dpToPx(context, 5);
                // A weight of 2 gives long names half the row, and a weight of 1 gives a quarter.
                countyViewParams.weight = (counties.get(i).count_name.length() > 4) ? 2 : 1;
                countyView.setLayoutParams(countyViewParams);
                // The index is copied into a final local so the click listener selects this county
                // and not the loop's final value.
                final int index = i;
                countyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectCounty(groupPosition, index);
                    }
                });


                boolean countyAppended = false;
                int childCount = holder.countiesContainer.getChildCount();
                // Recomputes each row's used weight from the text lengths of its existing
                // TextViews, with the same 4-character rule, since the rows keep no running total.
                for (int j = 0; j < childCount; j++) {
                    LinearLayout childLayout = (LinearLayout) holder.countiesContainer.getChildAt(j);
                    int weightSum = 0;
                    int grandchildCount = childLayout.getChildCount();
                    for (int k = 0; k < grandchildCount; k++) {
                        TextView tempView = (TextView) childLayout.getChildAt(k);
                        weightSum += (tempView.getText().toString().length() > 4) ? 2 : 1;
                    }

                    if (weightSum + ((counties.get(i).count_name.length() > 4) ? 2 : 1) <= 4) {
                        childLayout.addView(countyView);
                        countyAppended = true;
                        break;
                    }
                }


                // No existing row could fit this county, so a new spaced row is added at the
                // bottom and the county becomes its first entry.
                if (!countyAppended) {
                    LinearLayout horizontalLayout = new LinearLayout(context);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    horizontalLayoutParams.topMargin = AppUtils.dpToPx(context, 10);
                    horizontalLayout.setWeightSum(4);
                    horizontalLayout.setLayoutParams(horizontalLayoutParams);
                    holder.countiesContainer.addView(horizontalLayout);
                    horizontalLayout.addView(countyView);
                }
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // County rows are not selectable as list items; selection happens only through each
            // county TextView's own click listener.
            return false;
        }
    }

    class CountyViewHolder {
        TextView cityName;
        ImageView arrowView;
        LinearLayout countiesContainer;
    }

    private void selectCounty(int cityIndex, int countyIndex) {
        // Indexes into cities, the list the adapter was built from, so cityIndex is a group
        // position and countyIndex is a position in that city's counties.
        AppConfig.companyId = cities.get(cityIndex).company_id;
        AppConfig.cityId = cities.get(cityIndex).city_id;
        AppConfig.countyId = cities.get(cityIndex).counties.get(countyIndex).county_id;
        AppConfig.countyName = cities.get(cityIndex).counties.get(countyIndex).count_name;

        // 保存选定的区域
        AppPrefs.setCompanyId(this, AppConfig.companyId);
        AppPrefs.setCityId(this, AppConfig.cityId);
        AppPrefs.setCountyId(this, AppConfig.countyId);
        AppPrefs.setCountyName(this, AppConfig.countyName);

        // 通知区域变更或跳转到主页
        if (AddressFlags.mainOpened) {
            // When the main screen is already open it is told about the change by broadcast rather
            // than started again; either way this screen then closes.
            sendBroadcast(new Intent("android.intent.action.ChangeArea"));
        } else {
            Intent intent = new Intent(ChooseCountyActivity.this, TabMainActivity.class);
            startActivity(intent);
        }
        this.finish();
    }
}
