/*
 * Builds the order request's form parameters from the order and adds the game key from
 * RechargeSettings. The mark is the order's UUID, so copies of one order send the same mark.
 */
package cn.m4399.recharge.control.payimpl.params;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.OrderInfo;

import com.loopj.android.http.RequestParams;

/**
 * 下单请求的参数
 */
public class ParamsBuilder {

    public static RequestParams build(String channelId, OrderInfo order) {
        RequestParams params = new RequestParams();
        params.put("channel", channelId);
        params.put("money", order.getMoney());
        params.put("subject", order.getSubject());
        params.put("mark", order.getMark());
        params.put("uid", order.getAppUserId());
        params.put("gamekey", RechargeSettings.getSettings().getGameKey());
        return params;
    }
}
