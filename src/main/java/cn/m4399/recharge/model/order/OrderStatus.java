/*
 * OrderProvider stores each status by its ordinal, so this order is persisted.
 */
package cn.m4399.recharge.model.order;

public enum OrderStatus {
    PROCESSING, SUCCESS, FAILED
}
