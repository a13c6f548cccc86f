/*
 * Parses one channel from JSON with opt reads, so a missing key gives 0 or an empty string rather
 * than an error.
 */
package cn.m4399.recharge.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 支付渠道：m4399_rec_paytype 中的一项
 */
public class ChannelInfo {

    public static class Detail {
        /** 金额限制，见 {@link AmountLimit} */
        public String limit;
        /** 渠道维护中的公告，有公告即不可用 */
        public String notice;
    }

    public static class Config {
        /** 渠道停用时的提示，有提示即停用 */
        public String disabledTip;
        public String hint;
    }

    public final int id;
    public final String name;
    public final String type;
    /** 银行渠道的银行代码 */
    public final String bank;
    public final Detail detail = new Detail();
    public final Config config = new Config();

    public ChannelInfo(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        type = json.optString("type");
        bank = json.optString("bank");
        detail.limit = json.optString("limit");
        detail.notice = json.optString("notice");
        config.disabledTip = json.optString("disabled_tip");
        config.hint = json.optString("hint");
    }

    public boolean isUnavailable() {
        // True only for a non-empty notice, so a channel without a notice key counts as available.
        return !TextUtils.isEmpty(detail.notice);
    }

    public boolean isDisabled() {
        // The same rule applied to disabled_tip; the two flags are checked separately.
        return !TextUtils.isEmpty(config.disabledTip);
    }

    @Override
    public String toString() {
        // The name is what appears wherever the channel is turned into text.
        return name;
    }
}
