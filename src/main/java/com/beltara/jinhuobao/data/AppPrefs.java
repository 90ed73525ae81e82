/*
 * Reads and writes the app's string settings, each under a fixed key, through the
 * shared-preference helpers in AppUtils. Every method is static and synchronized on the AppPrefs
 * class, so calls made through this class never interleave. A key that was never written reads
 * back as an empty string. Writes are committed before the call returns, so a value set here can
 * be read back at once.
 */
package com.beltara.jinhuobao.data;

import android.content.Context;

public class AppPrefs {

	// 最新版本更新日期
    public static synchronized void setNewVersionDate(Context context, String date) {
        AppUtils.putPrefString(context, "new_version_date", date);
    }

    public static synchronized String getNewVersionDate(Context context) {
        // Returns "" until a date has been stored, so callers can test with isEmpty.
        return AppUtils.getPrefString(context, "new_version_date", "");
    }

    // 广告名称
    public static synchronized void setAdName(Context context, String adDescription) {
        AppUtils.putPrefString(context, "ad_name", adDescription);
    }

    public static synchronized String getAdName(Context context) {
        return AppUtils.getPrefString(context, "ad_name", "");
    }

    // 广告图片
    public static synchronized void setAdImage(Context context, String ad) {
        AppUtils.putPrefString(context, "ad_image", ad);
    }

    public static synchronized String getAdImage(Context context) {
        return AppUtils.getPrefString(context, "ad_image", "");
    }
    
    // 公司ID
    public static synchronized String getCompanyId(Context context) {
        return AppUtils.getPrefString(context, "company_id", "");
    }

    /**
     * The value is stored under "company_id".
     */
    public static synchronized void setCompanyId(Context context, String companyId) {
        AppUtils.putPrefString(context, "company_id", companyId);
    }
    
    public static synchronized String getCountyId(Context context) {
        return AppUtils.getPrefString(context, "county_id", "");
    }

    /**
     * The value is stored under "county_id".
     */
    public static synchronized void setCountyId(Context context, String countyId) {
        AppUtils.putPrefString(context, "county_id", countyId);
    }

    public static synchronized String getCityId(Context context) {
        // Returns "" when no city id has been stored.
        return AppUtils.getPrefString(context, "city_id", "");
    }

    public static synchronized void setCityId(Context context, String cityId) {
        AppUtils.putPrefString(context, "city_id", cityId);
    }
    // 地区名称
    public static synchronized String getCountyName(Context context) {
        return AppUtils.getPrefString(context, "county_name", "");
    }

    public static synchronized void setCountyName(Context context, String name) {
        AppUtils.putPrefString(context, "county_name", name);
    }

    // Token
    public static synchronized String getToken(Context context) {
        return AppUtils.getPrefString(context, "token", "");
    }

    public static synchronized void setToken(Context context, String token) {
        // Passing null removes the key from the preferences, so the next read returns "".
        AppUtils.putPrefString(context, "token", token);
    }

    // TEL
    public static synchronized void setTel(Context context, String tel) {
        // Stored under "tel"; this class offers no getter for it.
        AppUtils.putPrefString(context, "tel", tel);
    }
}
