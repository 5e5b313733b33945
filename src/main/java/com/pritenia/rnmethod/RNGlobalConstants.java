/*
 * Builds the constant map React Native hands to JavaScript for this module, from the bundled asset
 * auto_update_config.json plus AppUtil's custom settings. getConstants reads the asset through
 * getJson. It then lets initUrl fill the API and update URLs and save appApi to the entitySetting
 * preferences, and copies the remaining config fields. A JSONException stops the filling where it
 * happens, and the map is returned with only the keys put so far.
 */
package com.pritenia.rnmethod;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.pritenia.BuildConfig;
import com.pritenia.util.AppUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class RNGlobalConstants extends ReactContextBaseJavaModule {

    /**
     * These strings serve as keys both in the JSON asset and in the map JavaScript sees, except
     * IS_UPDATE, IS_CUSTOM and EDITABLE, which only go into the map.
     */
    private static String APP_VERSION = "currentVersion";
    private static String IS_UPDATE = "is_update";
    private static String IS_CUSTOM = "is_custom";
    private static String EDITABLE = "editable";
    private static String ROLE = "role";
    private static String PRODUCT = "product";
    private static String CLIENT_KEY = "clientKey";
    private static String APP_NAME = "appName";
    private static String YINGYAN_ID = "yingYanId";
    private static String TAB_TASK_POSITION = "tabTaskPosition";

    private static String WECHAT_PUBLIC_NO = "weChatPublicNo";
    private static String CONTACT_HELP_TEL = "contactHelpTel";
    private static String COMPANY_EMAIL = "companyEmail";
    private static String COMPANY_ADDRESS = "companyAddress";
    private static String THEME_COLOR = "themeColor";

    private static String APP_API = "appApi";
    private static String WEB_API = "webApi";
    private static String AUTO_UPDATE_URL = "auto_update_url";

    private SharedPreferences preferences;

    public RNGlobalConstants(ReactApplicationContext reactContext) {
        super(reactContext);
        preferences = reactContext.getSharedPreferences("entitySetting", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();

        String jsonStr = getJson("auto_update_config.json", getReactApplicationContext());

        try {
            JSONObject config = new JSONObject(jsonStr);
            String clientKey = config.getString(CLIENT_KEY);
            // Only when clientKey equals the literal YOUR_CLIENT_KEY does AppUtil's custom flag
            // choose the URLs; any other key takes the build-flavor URLs. Both branches set
            // editable to false.
            if (TextUtils.equals(clientKey, "YOUR_CLIENT_KEY")) {
                boolean isCustom = AppUtil.getIsCustom();
                initUrl(isCustom, constants, config);
                constants.put(EDITABLE, false);
            } else {
                initUrl(false, constants, config);
                constants.put(EDITABLE, false);
            }

            constants.put(IS_UPDATE, true);
            // is_custom reports AppUtil's flag even when the URLs came from the flavor branch.
            constants.put(IS_CUSTOM, AppUtil.getIsCustom());
            constants.put(APP_VERSION, config.getString(APP_VERSION));
            constants.put(ROLE, config.getString(ROLE));
            constants.put(PRODUCT, config.getString(PRODUCT));
            constants.put(CLIENT_KEY, config.getString(CLIENT_KEY));
            constants.put(APP_NAME, config.getString(APP_NAME));
            // yingYanId is read as an int, so a value that is not a number throws, and the keys
            // after it are left out.
            constants.put(YINGYAN_ID, config.getInt(YINGYAN_ID));
            constants.put(TAB_TASK_POSITION, config.getString(TAB_TASK_POSITION));

            constants.put(WECHAT_PUBLIC_NO, config.getString(WECHAT_PUBLIC_NO));
            constants.put(CONTACT_HELP_TEL, config.getString(CONTACT_HELP_TEL));
            constants.put(COMPANY_EMAIL, config.getString(COMPANY_EMAIL));
            constants.put(COMPANY_ADDRESS, config.getString(COMPANY_ADDRESS));
            constants.put(THEME_COLOR, config.getString(THEME_COLOR));
        } catch (JSONException e) {
            Log.d("RNGlobalConstants", "JSONException:" + e.getMessage());
            e.printStackTrace();
        }

        return constants;
    }

    /**
     * Fills appApi, webApi and auto_update_url from AppUtil's custom URL object when isCustom is
     * true. Otherwise BuildConfig.FLAVOR decides: the line flavor copies them from the config, dev
     * uses fixed addresses, and any other flavor adds none.
     */
    public void initUrl(boolean isCustom, Map<String, Object> constants, JSONObject config) throws JSONException {
        if (isCustom) {
            constants.put(APP_API, AppUtil.getCustomUrl().getAppApi());
            constants.put(WEB_API, AppUtil.getCustomUrl().getWebApi());
            constants.put(AUTO_UPDATE_URL, AppUtil.getCustomUrl().getAuto_update_url());
        } else {
            switch (BuildConfig.FLAVOR) {
                case "line":
                    constants.put(APP_API, config.getString(APP_API));
                    constants.put(WEB_API, config.getString(WEB_API));
                    constants.put(AUTO_UPDATE_URL, config.getString(AUTO_UPDATE_URL));
                    break;
                case "dev":
                    constants.put(APP_API, "https://bgw.example");
                    constants.put(WEB_API, "https://web.example");
                    constants.put(AUTO_UPDATE_URL, "http://upgrade.example");
                    break;
                default:
                    break;
            }
        }

        // appApi is saved on every call, and commit writes it before getConstants goes on.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("appApi", (String) constants.get(APP_API));
        editor.commit();
    }

    /**
     * Joins the asset's lines with no separator, which keeps JSON valid. A missing or unreadable
     * asset is logged and yields only what was read before the error, which may be empty, and new
     * JSONObject then throws JSONException in getConstants.
     */
    public static String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try (InputStream inputStream = context.getAssets().open(fileName);
             BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    @Override
    public String getName() {
        return "RNGlobalConstants";
    }
}
