package cn.m4399.recharge.provider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PayCONST {
    /** 卡类支付渠道 */
    public static final Set<Integer> CARD_SET = new HashSet<Integer>(Arrays.asList(222));
}
