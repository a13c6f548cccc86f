/*
 * Checks rules of the recharge model under Robolectric: amount limits parsed from a range or a
 * list, per-channel bounds with and without excess support, result codes and their messages, a
 * sign round trip, and the spacing of order inquiries. Each test starts from a config with excess
 * supported. The channel test rebuilds that config midway, and the same pay object's max then
 * changes, so the config is shared global state read at call time.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.recharge.control.payimpl.base.BasePay;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.model.AmountLimit;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.OrderInfo;
import cn.m4399.recharge.model.order.OrderRecord;
import cn.m4399.recharge.model.order.OrderStatus;
import cn.m4399.recharge.provider.ChannelProvider;
import cn.m4399.recharge.ui.activity.RechargeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RechargeRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void configure() {
        configure(true);
    }

    /**
     * Building the config is what puts it in effect; the result is not kept, and a later build
     * replaces it.
     */
    private void configure(boolean supportExcess) {
        new OperateCenterConfig.Builder(app).setGameKey("116632").setSupportExcess(supportExcess).build();
    }

    @Test
    public void fixedAndRangedAmountLimits() {
        AmountLimit range = new AmountLimit("10-500");
        assertFalse(range.isFixed());
        // A range gives the amount itself when it is inside (30), the lower bound when it is below
        // (4 gives 10), and -1 when it is above the upper bound (600).
        assertEquals(10, range.getMinFor(4));
        assertEquals(30, range.getMinFor(30));
        assertEquals(-1, range.getMinFor(600));
        assertEquals(500, range.getMaxFor(30));
        assertEquals(-1, range.getMaxFor(600));
        assertFalse(range.isValid(4));

        // Comma-separated values make a fixed list: min and max are its ends, and only listed
        // amounts are valid, so 20 fails.
        AmountLimit fixed = new AmountLimit("10,30,50");
        assertTrue(fixed.isFixed());
        assertEquals(10, fixed.getMin());
        assertEquals(50, fixed.getMax());
        assertTrue(fixed.isValid(30));
        assertFalse(fixed.isValid(20));
    }

    @Test
    public void channelAmountsWithAndWithoutExcess() {
        // Bank channel 11 with an order of 0.5: bounds are 1 to 5000 with excess, the max drops to
        // 1 without it, and an order of 6000 leaves both bounds at -1.
        BasePay bank = pay(11, "0.5");
        assertEquals(1, bank.getMinAmount());
        assertEquals(5000, bank.getMaxAmount());
        configure(false);
        assertEquals(1, bank.getMinAmount());
        assertEquals(1, bank.getMaxAmount());
        bank = pay(11, "6000");
        assertEquals(-1, bank.getMinAmount());
        assertEquals(-1, bank.getMaxAmount());
    }

    private BasePay pay(int channel, String money) {
        // The pay object reads the current order, so it is set before the page is built and the
        // channel created.
        OrderInfo.setCurrent(new OrderInfo(money, "一小箱金币", ""));
        RechargeActivity page = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        return ChannelProvider.getFactory(ChannelProvider.getChannel(channel)).create(page, channel);
    }

    @Test
    public void resultCodesAndTheirMessages() {
        // Codes 9000 and 5003 both count as paid and 9001 does not; an unlisted code maps to the
        // generic unknown-error message.
        assertTrue(new PayResult(11, 9000, null, "1", null).isPaid());
        assertTrue(new PayResult(11, 5003, null, "1", null).isPaid());
        assertFalse(new PayResult(11, 9001, null, "1", null).isPaid());
        assertEquals("订单重复，请勿重复支付", PayResult.codeToMessage(app, 5006));
        assertEquals("未知错误", PayResult.codeToMessage(app, 1234));
        assertEquals("已取消支付", PayResult.USER_CANCELLED.getMsg());
    }

    @Test
    public void signsRoundTrip() {
        String sign = SignUtils.nativeEncode(new String[] { "43991", "|", "用户" });
        assertEquals("43991|用户", SignUtils.nativeDecode(sign));
    }

    @Test
    public void inquiryOrdersAreQueriedLessOftenUntilTheirLimit() {
        // Over ticks 1 to 8 the order is due at 1, 2, 4 and 7, so the gap grows by one each time.
        // The loop then calls isDue as before until isOverLimit is true, at which point getCount
        // reads 21.
        OrderRecord order = new OrderInfo("6", "一小箱金币", "").buildRecord(11, "43991");
        List<Integer> due = new ArrayList<Integer>();
        for (int tick = 1; tick <= 8; tick++) {
            order.tick();
            if (order.isDue()) {
                due.add(tick);
            }
        }
        assertEquals(Arrays.asList(1, 2, 4, 7), due);
        while (!order.isOverLimit()) {
            order.tick();
            order.isDue();
        }
        assertEquals(21, order.getCount());

        // State 1 reads as success, and state 2 maps to FAILED.
        order.setState(1);
        assertTrue(order.isSuccess());
        order.setState(2);
        assertEquals(OrderStatus.FAILED, order.getStatus());
    }
}
