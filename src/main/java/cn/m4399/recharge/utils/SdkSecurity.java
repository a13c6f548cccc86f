package cn.m4399.recharge.utils;

import android.os.Bundle;

import cn.m4399.recharge.utils.common.StringUtils;

import java.util.TreeSet;

/**
 * Signs the bundles exchanged with the secure payment module: an MD5 over the
 * bundle's fields (key=value, ordered by key), kept in the field "sdk_sign".
 */
public class SdkSecurity {
    private static final String SIGN = "sdk_sign";

    public static void signPurchase(Bundle bundle) {
        bundle.putString(SIGN, digest(bundle));
    }

    public static boolean validateResult(Bundle bundle) {
        String sign = bundle.getString(SIGN);
        return sign != null && sign.equals(digest(bundle));
    }

    private static String digest(Bundle bundle) {
        StringBuilder fields = new StringBuilder();
        TreeSet<String> keys = new TreeSet<String>(bundle.keySet());
        keys.remove(SIGN);
        for (String key : keys) {
            fields.append(key).append('=').append(bundle.get(key)).append('&');
        }
        // the MD5 of the joined fields alone
        return StringUtils.generateSign(fields.toString(), "", "", "");
    }
}
