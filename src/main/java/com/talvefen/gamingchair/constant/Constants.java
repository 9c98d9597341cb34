/*
 * App-wide shared values: a mutable access token that the login callback overwrites, fixed contact
 * and page URLs, and parallel arrays of share-target labels and icons.
 */
package com.talvefen.gamingchair.constant;

import com.talvefen.gamingchair.R;

/**
 * 全局常量
 */
public class Constants {
    public static String access_token = "";

    // 客服电话
    public static String customer_number = "tel:4008008888";

    // 宣传页（发现、分享）
    public static String publicityUrl = "https://www.chairvendor.example/publicity";

    // 商城
    public static String lockFunctionIntroductionUrl = "https://www.chairvendor.example/shop";

    // 分享平台：0 微信，1 朋友圈
    public static String[] mShareArray = {"微信", "朋友圈"};
    /**
     * Index i here matches index i in mShareArray.
     */
    public static int[] mShareResArray = {R.drawable.ic_share_wechat, R.drawable.ic_share_moments};
}
