/*
 * Copies an order through OrderInfo's copy constructor, which keeps its mark, and adds the bank
 * code.
 */
package cn.m4399.recharge.model.order;

/**
 * 银行卡支付的订单：订单信息加银行代码
 */
public class BankOrderInfo extends OrderInfo {
    private final String bankCode;

    public BankOrderInfo(OrderInfo order, String bankCode) {
        super(order);
        this.bankCode = bankCode;
    }

    public String getBankCode() {
        return bankCode;
    }
}
