/*
 * Carries one pay result and can be passed between components as a Parcelable. The message is
 * optional: when none was given, getMsg looks up the string resource named for the code in the
 * static table, falling back to an unknown-failure text. DUPLICATE_ORDER and USER_CANCELLED are
 * shared instances with channel 0 and no message.
 */
package cn.m4399.recharge.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 支付结果：渠道、结果码、信息、订单号与提示
 */
public class PayResult implements Parcelable {
    /** 订单重复 */
    public static final PayResult DUPLICATE_ORDER = new PayResult(0, 5006, null, null, null);
    /** 用户取消 */
    public static final PayResult USER_CANCELLED = new PayResult(0, 6001, null, null, null);

    /** 结果码对应的信息 */
    private static final SparseArray<String> MESSAGES = new SparseArray<String>();

    static {
        MESSAGES.put(9000, "m4399_rec_result_success");
        MESSAGES.put(9001, "m4399_rec_result_order_on_process");
        MESSAGES.put(5003, "m4399_rec_result_console_pay_success");
        MESSAGES.put(5004, "m4399_rec_result_console_pay_failed");
        MESSAGES.put(5006, "m4399_rec_result_mark_repeat");
        MESSAGES.put(5007, "m4399_rec_result_console_sing_invalid");
        MESSAGES.put(6001, "m4399_rec_result_user_canclled");
        MESSAGES.put(6002, "m4399_rec_result_failed_pay");
        MESSAGES.put(7001, "m4399_rec_result_failed_pay_online");
        MESSAGES.put(7002, "m4399_rec_result_failed_exchange_youbi");
        MESSAGES.put(7003, "m4399_rec_result_error_data");
        MESSAGES.put(3003, "m4399_rec_result_server_communication_error");
    }

    private final int id;
    private final int code;
    /**
     * Not final, because setMsg can replace it after construction; null means the code's message
     * is used.
     */
    private String msg;
    private final String orderId;
    private final String hint;

    public PayResult(int channelId, int code, String msg, String orderId, String hint) {
        this.id = channelId;
        this.code = code;
        this.msg = msg;
        this.orderId = orderId;
        this.hint = hint;
    }

    public static String codeToMessage(Context context, int code) {
        // Resolves the resource name through FtnnRes and reads it from the given context; e.g.
        // 6001 gives the user-cancelled text, and an unlisted code such as 1234 gives the
        // unknown-failure text.
        return context.getString(FtnnRes.RString(MESSAGES.get(code, "m4399_rec_result_failed_unknown")));
    }

    /** 已支付：支付成功，或单机游戏确认支付成功 */
    public boolean isPaid() {
        // 5003 counts as paid as well as 9000; 9001 (order still in process) does not.
        return code == 9000 || code == 5003;
    }

    public int getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    /** 未给出信息时取结果码对应的信息 */
    public String getMsg() {
        // The fallback is worked out again on every call with the application context from
        // RechargeSettings and is never stored in msg.
        return msg != null ? msg : codeToMessage(RechargeSettings.getSettings().getAppContext(), code);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getHint() {
        return hint;
    }

    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel in) {
            // Reads must follow the write order in writeToParcel (id, code, msg, orderId, hint);
            // changing one side alone mixes up the fields.
            return new PayResult(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeString(orderId);
        dest.writeString(hint);
    }
}
