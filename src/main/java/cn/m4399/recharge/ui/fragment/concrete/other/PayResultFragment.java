/*
 * Payment result page, built from a PayResult passed in the fragment arguments. It shows the
 * result's message and hint, and its button closes the whole hosting activity.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 交易结果页：结果信息与提示，按钮返回游戏
 */
public class PayResultFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(FtnnRes.RLayout("m4399_rec_page_pay_result"), container, false);
        // The arguments must carry a Parcelable under "pay_result"; without it, result is null and
        // the next line throws.
        PayResult result = getArguments().getParcelable("pay_result");
        ((TextView) view.findViewById(FtnnRes.RId("pay_result"))).setText(result.getMsg());
        ((TextView) view.findViewById(FtnnRes.RId("result_tip"))).setText(result.getHint());
        view.findViewById(FtnnRes.RId("return_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity, not popping this fragment, ends the whole recharge
                // screen and returns the player to the game.
                getActivity().finish();
            }
        });
        return view;
    }
}
