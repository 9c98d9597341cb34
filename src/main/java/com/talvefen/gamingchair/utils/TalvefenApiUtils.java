/*
 * Sends signed, form-encoded POST requests to a JSON API and hands each outcome back on the main
 * thread through TalvefenApiCallback; it also offers MD5 helpers and phone and password input
 * checks. post passes the caller's map through getCommonParams, which adds the shared fields,
 * drops empty values and signs the key-sorted map, then enqueues the request on the lazily built
 * shared OkHttpClient. The response body is read on OkHttp's thread, while parsing and every
 * callback method run on the main Looper through the shared Handler. There, result_code decides
 * between onSuccess and onFail.
 */
package com.talvefen.gamingchair.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talvefen.gamingchair.R;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * API统一处理帮助类
 */
public class TalvefenApiUtils {
    private static final String TAG = "SN_API";
    /**
     * Built on first use by getOkHttpClient and shared by every request; its interceptor is fixed
     * when it is built.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Main-thread Handler: every callback method of post is posted through it, so callers always
     * get results on the UI thread.
     */
    private static Handler handler;

    private static final String API_HOST = "api.chairvendor.example";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String COMPANY_ID = "YOUR_COMPANY_ID";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * api_name is used as the whole request URL. A non-null params map is filled and signed in
     * place; null starts from an empty map.
     */
    public static void post(final Context context, final String api_name, TreeMap<String, String> params, final TalvefenApiCallback callback) {
        // The common fields are put after the caller's entries, so a caller key with the same
        // name, such as timestamp, is overwritten.
        params = getCommonParams(context.getApplicationContext(), params);
        FormBody.Builder builder = new FormBody.Builder();
        // TreeMap iterates in key order, so the form fields go out in the same sorted order the
        // signature was built from.
        for (Map.Entry<String, String> entry:params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }

        Request request = new Request.Builder().url(api_name).post(builder.build()).build();
        // enqueue returns at once; either onFailure or onResponse runs later on an OkHttp worker
        // thread.
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Transport errors such as no connection or a timeout reach the caller
                        // only as onError.
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // The body is read here, off the main thread, which may not touch the network.
                final String result;
                try {
                    result = response.body().string();
                } catch (IOException e) {
                    // A failed body read is routed through onFailure, so it also ends as onError
                    // on the main thread.
                    onFailure(call, e);
                    return;
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i(TAG, result);
                            JSONObject baseObject = new JSONObject(result);
                            // A missing result_code reads as -1, so a body without it goes to
                            // onFail rather than onSuccess.
                            int result_code = baseObject.optInt("result_code", -1);
                            if (result_code != 0) {
                                // optString gives an empty string when result_message is absent.
                                String message = baseObject.optString("result_message");
                                callback.onFail(result_code, message, result);
                            } else {
                                // Code 0 without a result_data object makes getJSONObject throw,
                                // which the catch below turns into onError.
                                JSONObject dataObject = baseObject.getJSONObject("result_data");
                                callback.onSuccess(dataObject, result);
                            }
                        } catch (Exception e) {
                            // Malformed JSON, and any exception thrown from inside onSuccess or
                            // onFail, end up here, so onError can follow a callback that already
                            // ran.
                            e.printStackTrace();
                            callback.onError(e);
                        }
                    }
                });

            }
        });
    }

    /**
     * One client is created on first use and reused for every call. With the system property
     * "talvefen.api.url" set (e.g. http://127.0.0.1:8080), requests to the API host go there instead.
     */
    public static OkHttpClient getOkHttpClient() {
        if (null == okHttpClient) {
            okHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String apiUrl = System.getProperty("talvefen.api.url");
                    // Requests pass through unchanged unless the property is non-empty and the
                    // request host equals API_HOST exactly; other hosts are never redirected.
                    if (TextUtils.isEmpty(apiUrl) || !API_HOST.equals(request.url().host())) {
                        return chain.proceed(request);
                    }
                    // HttpUrl.get throws IllegalArgumentException for a value that is not a valid
                    // http or https URL, so that request fails.
                    HttpUrl target = HttpUrl.get(apiUrl);
                    // Only scheme, host and port come from the property; the path, query and body
                    // of the original request are kept.
                    HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            }).build();
        }
        return okHttpClient;
    }

    private static Handler getHandler() {
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static TreeMap<String, String> getCommonParams(Context context, TreeMap<String, String> params) {
        if (null == params) {
            params = new TreeMap<>();
        }
        // These eight fields are put last, so they win over any caller entry with the same key.
        params.put("app_key", APP_KEY);
        params.put("company_id", COMPANY_ID);
        params.put("imei", CommonUtil.getIMEI(context));
        params.put("timestamp", CommonUtil.getTimeStamp());
        params.put("language", getLanguage());
        params.put("client", getSystemOS());
        params.put("client_version", getClientVersion());
        params.put("network", getNetWorkType(context));
        // 去除空值参数
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            if (TextUtils.isEmpty(params.get(iterator.next()))) {
                iterator.remove();
            }
        }
        // The signature is computed before the sign key is added, so it covers only the other
        // fields.
        params.put("sign", sign(params, APP_SECRET));
        return params;
    }

    public static String getLanguage() {
        // Yields e.g. "en-US"; a locale without a country gives a trailing dash, such as "en-".
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    private static String getClientVersion() {
        return "1.1.5;15";
    }

    private static String getSystemOS() {
        return "Android "+ Build.VERSION.RELEASE+";"+ Build.MODEL;
    }

    private static String getNetWorkType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo aActiveInfo = connectivityManager.getActiveNetworkInfo(); // 获取活动网络连接信息
            // Only a connected active network reports its type name; no active network, a
            // disconnected one, or any exception while asking yields "NA".
            if(aActiveInfo != null && aActiveInfo.isConnected()){
                return aActiveInfo.getTypeName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NA";
    }

    /**
     * Hashes secret + key1value1 + key2value2 ... + secret over the TreeMap's sorted keys.
     * Example: {a=1, b=2} with secret S hashes the string "Sa1b2S". The result is 32 uppercase hex
     * digits, or null if hashing fails.
     */
    public static String sign(TreeMap<String, String> treeMap, String secret_key){
        StringBuilder sb = new StringBuilder(secret_key);
        Set<Map.Entry<String, String>> entrySet = treeMap.entrySet();
        for(Map.Entry<String, String> entry : entrySet){
            sb.append(entry.getKey()).append(entry.getValue());
        }
        String result = sb.append(secret_key).toString();
        return MD5(result);
    }

    public static String MD5(String info) {
        // Null or empty input returns null instead of a digest.
        if (TextUtils.isEmpty(info))
            return null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(info.getBytes());
            byte[] digest = messageDigest.digest();
            return byte2hex(digest);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same digest as MD5, in lower case; a null result is passed through.
     */
    public static String LowerCaseMD5(String info) {
        String md5 = MD5(info);
        return md5 != null ? md5.toLowerCase() : null;
    }

    private static String byte2hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        String tmp = null;
        for (int n = 0; n < b.length; n++) {
            // Masking with 255 maps the signed byte to 0..255, so byte -1 gives "ff", not a
            // negative number.
            tmp = Integer.toHexString(b[n] & 255);
            // One-digit values are zero-padded, e.g. byte 10 gives "0a", keeping two characters
            // per byte.
            if (tmp.length() == 1) {
                sb.append("0");
                sb.append(tmp);
            } else
                sb.append(tmp);
        }
        // A 16-byte MD5 digest thus becomes 32 uppercase hex characters.
        return sb.toString().toUpperCase();
    }

    /**
     * post calls exactly one of these per request, always on the main thread; sourceInfo is the
     * raw response body.
     */
    public interface TalvefenApiCallback {
        void onSuccess(JSONObject dataObject, String sourceInfo);
        void onFail(int resultCode, String message, String sourceInfo);
        void onError(Exception e);
    }

    /**
     * Shows a Toast and returns false for an empty number or one that is not exactly 11 digits
     * starting with 1; a 10-digit string, or one starting with 2, fails.
     */
    public static boolean checkPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, R.string.please_in_mobile, Toast.LENGTH_SHORT).show();
            return false;
        }  else if(!Pattern.compile("^1\\d{10}$").matcher(phone).matches()){
            Toast.makeText(context, R.string.please_in_correct_mobile, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Accepts 6 to 16 characters inclusive; empty, shorter or longer input shows the matching
     * Toast and returns false. The characters themselves are not checked.
     */
    public static boolean checkPassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(context, R.string.please_in_password, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            int length = password.length();
            if(length < 6) {
                Toast.makeText(context, R.string.password_too_short, Toast.LENGTH_SHORT).show();
                return false;
            }
            if(length > 16) {
                Toast.makeText(context, R.string.password_too_long, Toast.LENGTH_SHORT).show();
                return  false;
            }
        }
        return true;
    }
}
