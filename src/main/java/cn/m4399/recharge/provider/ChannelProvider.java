/*
 * Loads the channel list once, on first use, from a raw resource and caches it in a static list.
 * getChannel scans that list, and getFactory maps a channel's type to its pay factory through a
 * fixed table. The list is set before reading starts, so a failed read leaves it empty or partly
 * filled, and it is not read again.
 */
package cn.m4399.recharge.provider;

import android.content.Context;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.BankPayImpl;
import cn.m4399.recharge.control.payimpl.WxPayImpl;
import cn.m4399.recharge.control.payimpl.YoubiPayImpl;
import cn.m4399.recharge.control.payimpl.base.BasePay.PayFactory;
import cn.m4399.recharge.control.payimpl.webpay.NormalWebPay;
import cn.m4399.recharge.control.payimpl.webpay.WechatWebPay;
import cn.m4399.recharge.model.ChannelInfo;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付渠道：res/raw/m4399_rec_paytype 每行一个渠道(JSON)，渠道类型决定其支付工厂
 */
public class ChannelProvider {
    private static final Map<String, PayFactory> FACTORIES = new HashMap<String, PayFactory>();

    static {
        FACTORIES.put("bank", new BankPayImpl.BankPayFactory());
        FACTORIES.put("youbi", new YoubiPayImpl.YoubiPayFactory());
        FACTORIES.put("web", new NormalWebPay.NormalWebPayFactory());
        FACTORIES.put("wechat_web", new WechatWebPay.WechatPayFactory());
        FACTORIES.put("wx", new WxPayImpl.WxPayFactory());
    }

    private static List<ChannelInfo> channels;

    /**
     * Synchronized so two first callers cannot both load the list.
     */
    public static synchronized List<ChannelInfo> getChannels() {
        if (channels == null) {
            channels = new ArrayList<ChannelInfo>();
            Context context = RechargeSettings.getSettings().getAppContext();
            // getIdentifier returns 0 when no such raw resource exists; openRawResource then
            // throws, and the catch below leaves the list empty.
            int id = context.getResources().getIdentifier("m4399_rec_paytype", "raw",
                    context.getPackageName());
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getResources().openRawResource(id), "UTF-8"));
                // Blank lines are skipped; a line that is not valid JSON throws and ends the read,
                // keeping the channels read before it.
                for (String line; (line = reader.readLine()) != null;) {
                    if (line.trim().length() > 0) {
                        channels.add(new ChannelInfo(new JSONObject(line)));
                    }
                }
                reader.close();
            } catch (Exception e) {
                FtnnLog.e("Read pay types failed: %s", e);
            }
        }
        return channels;
    }

    public static ChannelInfo getChannel(int id) {
        // Returns the first channel with that id, or null when none matches.
        for (ChannelInfo channel : getChannels()) {
            if (channel.id == id) {
                return channel;
            }
        }
        return null;
    }

    public static PayFactory getFactory(ChannelInfo channel) {
        // Null for a type not in the table.
        return FACTORIES.get(channel.type);
    }
}
