/*
 * Connects a console game to the recharge flow through one shared instance. init must run first.
 * It marks the settings as a console game and loads the device user whose uid goes into each
 * order. It also forwards pay-finished events to the game's listener and starts an inquiry
 * dispatcher that reports order results through a main-looper handler. recharge then stores the
 * current order and opens the recharge page, and destroy clears pending inquiries and stops the
 * dispatcher.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.model.userinfo.ConsoleUserInfo;
import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.inquiry.InquiryDispatcher;
import cn.m4399.recharge.model.order.OrderInfo;
import cn.m4399.recharge.model.order.OrderStatus;
import cn.m4399.recharge.ui.activity.RechargeActivity;

/**
 * 单机游戏的运营中心：充值与订单结果通知
 */
public class SingleOperateCenter {

    /**
     * The game's side of the flow: onRechargeFinished hears the pay result, and what
     * notifyDeliverGoods returns goes back to the dispatcher as the result of onOrderResult.
     */
    public static interface SingleRechargeListener {
        /** 充值支付完成 */
        public void onRechargeFinished(boolean paid, String msg);

        /** 查询到订单结果，发放物品；返回物品是否已发放 */
        public boolean notifyDeliverGoods(boolean paid, RechargeOrder order);
    }

    private static SingleOperateCenter instance;

    private final ConsoleUserInfo user = new ConsoleUserInfo();
    /**
     * Null until init and again after destroy, so destroy does nothing to it when called twice or
     * before init.
     */
    private InquiryDispatcher dispatcher;

    public static synchronized SingleOperateCenter getInstance() {
        if (instance == null) {
            instance = new SingleOperateCenter();
        }
        return instance;
    }

    public void init(Activity activity, final SingleRechargeListener listener) {
        RechargeSettings.getSettings().setConsoleGame(true);
        user.load(activity);
        RechargeCenter.setPayFinishedListener(new RechargeCenter.OnPayFinishedListener() {
            @Override
            public void onPayFinished(boolean success, int code, String msg, RechargeOrder order) {
                listener.onRechargeFinished(success, msg);
            }
        });
        dispatcher = new InquiryDispatcher(activity, new InquiryDispatcher.Callback() {
            @Override
            public boolean onOrderResult(OrderStatus res, RechargeOrder order) {
                // paid is true only for OrderStatus.SUCCESS; every other status reaches the game
                // as unpaid.
                return listener.notifyDeliverGoods(res == OrderStatus.SUCCESS, order);
            }
        }, new Handler(Looper.getMainLooper()));
        dispatcher.start();
    }

    /**
     * @param money 金额(元)
     * @param subject 商品名称
     */
    public void recharge(Context context, String money, String subject) {
        // The uid comes from the user loaded in init; RechargeActivity reads this order back
        // through OrderInfo.getCurrent.
        OrderInfo.setCurrent(new OrderInfo(money, subject, user.getUid()));
        context.startActivity(new Intent(context, RechargeActivity.class));
    }

    public void destroy() {
        InquiryDispatcher.clearInquiries();
        if (dispatcher != null) {
            dispatcher.stop();
            dispatcher = null;
        }
    }
}
