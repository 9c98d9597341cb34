/*
 * Builds the form parameters for the two third-party account calls and posts them through
 * TalvefenApiUtils, which delivers the server's answer to the caller's callback. check asks
 * whether a platform openid is already linked to an account, and bind links it to an existing
 * phone-and-password account.
 */
package com.talvefen.gamingchair.umeng;

import android.content.Context;

import com.talvefen.gamingchair.utils.TalvefenApiUtils;

import java.util.TreeMap;

/**
 * 第三方账号接口：查询是否已绑定、绑定已有账号
 */
public class ThirdpartyApi {

    /**
     * 30117 未绑定；30118 已绑定，result_data.access_token 为登录凭证
     */
    public static void check(Context context, int type, String openid, TalvefenApiUtils.TalvefenApiCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("third_party_type", String.valueOf(type));
        params.put("third_party_openid", openid);
        TalvefenApiUtils.post(context, "https://api.chairvendor.example/v2.0/thirdparty/check", params, callback);
    }

    public static void bind(Context context, int type, String openid, String phone, String password, TalvefenApiUtils.TalvefenApiCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("third_party_type", String.valueOf(type));
        params.put("third_party_openid", openid);
        params.put("user_mobile", phone);
        // The password is sent as its lowercase MD5 digest, the same form CommonUtil.MD5 produces
        // for the other login paths.
        params.put("password", TalvefenApiUtils.LowerCaseMD5(password));
        TalvefenApiUtils.post(context, "https://api.chairvendor.example/v2.0/thirdparty/bind", params, callback);
    }
}
