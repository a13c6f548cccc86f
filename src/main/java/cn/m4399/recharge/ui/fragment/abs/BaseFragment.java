/*
 * Base class for the recharge page's fragments, and the Host interface that page implements to
 * show a result page.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.support.v4.app.Fragment;

import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;

/**
 * 充值页中的页面
 */
public abstract class BaseFragment extends Fragment {

    /** 显示这些页面的充值页 */
    public static interface Host {
        public void showPayResult(PayResultFragment fragment, int id);
    }
}
