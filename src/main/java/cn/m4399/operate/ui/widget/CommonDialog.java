/*
 * Builds a titled message dialog with up to two buttons from a DialogParams. Each display call
 * inflates a fresh layout and sets it as content. It then binds title, message and logo, and lays
 * out the buttons by how many labels were given and which click listeners are present. Subclasses
 * add their own views into the inflated layout after display returns, and later reach the buttons
 * through the protected fields.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 进入自定义对话框的统一入口
 */
public class CommonDialog extends Dialog {

    protected View contentView;
    protected Context mContext;
    protected RightClickListener rightListener;
    protected LeftClickListener leftListener;

    // views
    private LinearLayout titleContainer;
    protected TextView messageView;
    protected ImageView logoView;
    protected TextView titleView;
    protected Button leftButton;
    protected Button rightButton;

    protected DialogParams params;

    /**
     * Drops the window title bar; Android requires this before content is set, which is why it
     * happens in the constructor.
     */
    public CommonDialog(Context context) {
        super(context, FtnnRes.RStyle("m4399DialogStyle"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
    }

    /**
     * Ignores layout ids, so content can only be set through the View overload that init uses.
     */
    @Override
    public void setContentView(int layoutResID) {
    }

    /**
     * Order matters: init creates contentView, which bindViews and setupButtons then search for
     * their child views.
     */
    public void display(DialogParams params) {
        this.params = params;
        init();
        bindViews();
        setupButtons();
    }

    public void displayWithListeners(DialogParams params, RightClickListener rightClickListener,
                                     LeftClickListener leftClickListener) {
        this.params = params;
        this.rightListener = rightClickListener;
        this.leftListener = leftClickListener;
        init();
        bindViews();
        setupButtons();
    }

    public void setRightListener(RightClickListener rightListener) {
        this.rightListener = rightListener;
    }

    public void setLeftListener(LeftClickListener leftListener) {
        this.leftListener = leftListener;
    }

    /**
     * An iconRes of 0 means no logo, and the image view is taken out of the layout with GONE.
     */
    private void bindViews() {
        titleContainer = (LinearLayout) contentView.findViewById(FtnnRes.RId("dialog_title_container"));
        messageView = (TextView) contentView.findViewById(FtnnRes.RId("tv_dialog_msg"));
        titleView = (TextView) titleContainer.findViewById(FtnnRes.RId("tv_dialog_title"));
        logoView = (ImageView) titleContainer.findViewById(FtnnRes.RId("iv_dialog_title_logo"));

        messageView.setText(params.message);

        titleView.setText(params.title);
        if (params.iconRes == 0) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageResource(params.iconRes);
        }
    }

    /**
     * params.buttons must be non-null. With one label, the left button is used when a left
     * listener is set, otherwise the right one when a right listener is set. With neither
     * listener, both buttons keep their layout state and no click is bound. More than two labels
     * match no case, and nothing is changed.
     */
    protected void setupButtons() {
        int btnSize = params.buttons.length;
        leftButton = (Button) contentView.findViewById(FtnnRes.RId("btn_dialog_left"));
        rightButton = (Button) contentView.findViewById(FtnnRes.RId("btn_dialog_right"));

        switch (btnSize) {
            case 0: {
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            }
            break;
            case 1: {
                if (leftListener != null) { //是否存在左侧按钮的监听事件
                    rightButton.setVisibility(View.GONE);
                    leftButton.setText(params.buttons[0]);
                    bindLeftClick();
                } else if (rightListener != null) { //是否存在右侧按钮的监听事件
                    leftButton.setVisibility(View.GONE);
                    rightButton.setText(params.buttons[0]);
                    bindRightClick();
                }
            }
            break;
            case 2: {
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setText(params.buttons[0]);
                rightButton.setText(params.buttons[1]);
                // Both buttons get handlers that read the listener fields at click time, so
                // setLeftListener or setRightListener may still be called after display.
                bindRightClick();
                bindLeftClick();
            }
            break;
        }
    }

    private void bindLeftClick() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftListener.onLeftClick();
            }
        });
    }

    private void bindRightClick() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightListener.onRightClick();
            }
        });
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(FtnnRes.RLayout("m4399_ope_dialog_common"), null);
        setContentView(contentView);
        setCancelable(params.cancelable);
    }

    //对话框参数
    public static class DialogParams {
        public String title;         //标题
        public String message;       //对话框内容
        public int iconRes;          //Logo
        public String[] buttons;     //按钮内容
        /**
         * Defaults to true, so a back press dismisses the dialog unless a caller turns this off.
         */
        public boolean cancelable = true;
    }

    public interface LeftClickListener {
        void onLeftClick();
    }

    public interface RightClickListener {
        void onRightClick();
    }
}
