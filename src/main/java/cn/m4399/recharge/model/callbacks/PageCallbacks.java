/*
 * Two calls: showFragment for a step of the pay and showResult for its result page, each with an
 * id.
 */
package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;

/**
 * 执行支付的页面：显示支付过程页与结果页
 */
public interface PageCallbacks {
    public void showFragment(BaseFragment fragment, int id);

    public void showResult(PayResultFragment fragment, int id);
}
