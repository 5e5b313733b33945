package com.pritenia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The custom server chosen in the app: whether it is used, and its URLs, kept in the "appSetting"
 * preferences so a new process still has them. init is called by MainApplication.
 */
public class AppUtil {
    private static final String IS_CUSTOM = "is_custom";
    private static final String CUSTOM_URL = "custom_url";
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("appSetting", Context.MODE_PRIVATE);
    }

    public static boolean getIsCustom() {
        return preferences.getBoolean(IS_CUSTOM, false);
    }

    public static void saveIsCustom(boolean isCustom) {
        preferences.edit().putBoolean(IS_CUSTOM, isCustom).commit();
    }

    /**
     * The JSON string that JS saved, with the keys appApi, webApi and auto_update_url.
     */
    public static void saveCustomUrl(String url) {
        preferences.edit().putString(CUSTOM_URL, url).commit();
    }

    public static CustomUrl getCustomUrl() {
        // Gson answers null when nothing was saved.
        CustomUrl customUrl = new Gson().fromJson(preferences.getString(CUSTOM_URL, ""), CustomUrl.class);
        return customUrl == null ? new CustomUrl() : customUrl;
    }

    public static class CustomUrl {
        private String appApi;
        private String webApi;
        private String auto_update_url;

        public String getAppApi() {
            return appApi;
        }

        public String getWebApi() {
            return webApi;
        }

        public String getAuto_update_url() {
            return auto_update_url;
        }
    }
}
