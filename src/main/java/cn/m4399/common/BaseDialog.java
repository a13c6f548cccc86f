package cn.m4399.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * A dialog with an optional title, a message or custom content view and up to
 * two buttons. It can only be built by the {@link Builder} with an Activity
 * context.
 */
public class BaseDialog extends Dialog {
    protected BaseDialog(Context context, DialogParams params) {
        super(context, params.styleId);
        mParams = params;
        // The title and message views start in this detached layout; setTitle and setMessage move
        // them into the dialog's own areas.
        sectionsLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                FtnnRes.RLayout("m4399_com_base_dialog_default_sections"), null, false);
        setCancelable(mParams.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Use the dialog layout with an explicit size if one was given.
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(mParams.layoutId, null, false);
        // With an explicit size the layout gets those width and height LayoutParams; otherwise it
        // keeps the sizes its XML declares.
        if (mParams.size != null) {
            setContentView(contentLayout,
                    new ViewGroup.LayoutParams(mParams.size.first, mParams.size.second));
        } else {
            setContentView(mParams.layoutId);
        }

        // Find the title area.
        titleArea = (FrameLayout) findViewById(getResId("base_dialog_title_erea"));

        // Find the content area.
        contentArea = (FrameLayout) findViewById(getResId("base_dialog_main_content"));

        // This must run after both areas are found, because every setup step adds to or hides
        // them.
        apply();
    }

    @Override
    public void setTitle(CharSequence title) {
        // This works once. After the move the view is no longer under sectionsLayout, so a later
        // call finds nothing and leaves the first title. A null title also changes nothing.
        TextView titleText = (TextView) sectionsLayout
                .findViewById(getResId("base_dialog_default_title"));
        if (title != null && titleText != null && titleArea != null) {
            titleText.setText(title);
            // A view that still has a parent cannot be added to another one, so it is detached
            // first.
            sectionsLayout.removeView(titleText);
            titleArea.addView(titleText);
        }
    }

    public void setMessage(CharSequence message) {
        // As with setTitle, only the first non-null message is shown.
        TextView messageText = (TextView) sectionsLayout
                .findViewById(getResId("base_dialog_default_content"));
        if (message != null && messageText != null && contentArea != null) {
            messageText.setText(message);
            sectionsLayout.removeView(messageText);
            contentArea.addView(messageText);
        }
    }

    /**
     * The order is title, then content, then buttons. Each step reads only mParams and the areas
     * found in onCreate.
     */
    protected void apply() {
        if (mParams != null) {
            setupTitle();
            setupContent();
            setupButtons();
        }
    }

    /**
     * This holds everything the Builder collects. Zero style and layout ids mean "use the default"
     * and are replaced in create().
     */
    private static class DialogParams {
        public int styleId;
        public int layoutId;
        public boolean cancelable;
        public Context context;
        public CharSequence titleText;
        public CharSequence messageText;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public OnClickListener positiveListener;
        public OnClickListener negativeListener;
        public View titleView;
        public View messageView;
        public Pair<Integer, Integer> size;

        public DialogParams(Context context) {
            this.context = context;
        }

        @Override
        public String toString() {
            return "BuildParams [mCancelable=" + cancelable + ", mTitleText=" + titleText
                    + ", mMessage=" + messageText + ", mPositiveButtonText=" + positiveText
                    + ", mNegativeButtonText=" + negativeText + "]";
        }
    }

    public static class Builder {
        public DialogParams mParams;

        /**
         * A dialog window needs an Activity's window, so any other context is rejected here rather
         * than failing later at show().
         */
        public Builder(Context context) {
            if (!(context instanceof Activity)) {
                throw new IllegalArgumentException(
                        "Only Activit context can be used to create BaseDialog");
            }
            mParams = new DialogParams(context);
        }

        public Builder setStyle(int styleId) {
            mParams.styleId = styleId;
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not. Default is false.
         */
        public Builder setCancelable(boolean cancelable) {
            mParams.cancelable = cancelable;
            return this;
        }

        /**
         * Set the title to display.
         * 
         * @param title the title to display.
         * @return This Builder object to allow for chaining of calls to set
         *         methods.
         */
        public Builder setTitle(CharSequence title) {
            mParams.titleText = title;
            return this;
        }

        /**
         * Set the message to display.
         * 
         * @param message the message to display.
         * @return This Builder object to allow for chaining of calls to set
         *         methods.
         */
        public Builder setMessage(CharSequence message) {
            mParams.messageText = message;
            return this;
        }

        /**
         * Set a custom view to use as the content of the alert dialog.
         */
        public Builder setCustomView(View customView) {
            mParams.messageView = customView;
            return this;
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog
         * is pressed.
         * 
         * @param text The text to display in the positive button.
         * @param listener The {@link android.content.DialogInterface.OnClickListener}
         *            to use.
         * @return This Builder object to allow for chaining of calls to set
         *         methods.
         */
        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            mParams.positiveText = text;
            mParams.positiveListener = listener;
            return this;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog
         * is pressed.
         * 
         * @param text The text to display in the negative button
         * @param listener The {@link android.content.DialogInterface.OnClickListener}
         *            to use.
         * @return This Builder object to allow for chaining of calls to set
         *         methods.
         */
        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            mParams.negativeText = text;
            mParams.negativeListener = listener;
            return this;
        }

        /**
         * Create an base dialog with the arguments supplied to this builder. It
         * does not {@link Dialog#show()} the dialog. This allows the user to do
         * any extra processing before displaying the dialog.
         */
        public BaseDialog create() {
            // Use default dialog layout if no custom one specified.
            if (mParams.layoutId <= 0) {
                // Any id of zero or less falls back to the default layout and style.
                mParams.layoutId = FtnnRes.RLayout("m4399_com_base_dialog");
            }

            if (mParams.styleId <= 0) {
                mParams.styleId = FtnnRes.RStyle("m4399BaseDialogStyle");
            }

            // The dialog keeps this same params object, so builder calls made after create() still
            // change it until onCreate applies them.
            return new BaseDialog(mParams.context, mParams);
        }
    }

    protected DialogParams mParams;
    protected LinearLayout sectionsLayout;
    protected FrameLayout contentArea;
    protected FrameLayout titleArea;

    private void setupContent() {
        // A custom view takes precedence, and the message text is then ignored.
        if (mParams.messageView != null) {
            contentArea.addView(mParams.messageView);
        } else {
            setMessage(mParams.messageText);
        }
    }

    private void setupTitle() {
        if (mParams.titleView != null) {
            titleArea.addView(mParams.titleView);
        } else if (mParams.titleText != null) {
            // A title without a custom title view uses the default title text view.
            setTitle(mParams.titleText);
        } else {
            // With no title at all, the separator is hidden too, so no stray line remains above
            // the content.
            titleArea.setVisibility(View.GONE);
            ImageView separator = (ImageView) findViewById(getResId("base_dialog_separator"));
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
        }
    }

    private void setupButtons() {
        // A button is shown whenever its text is non-null, even if that text is empty.
        boolean showPositive = mParams.positiveText != null;
        boolean showNegative = mParams.negativeText != null;

        Button positiveButton = (Button) findViewById(getResId("base_dialog_right_btn"));
        if (positiveButton != null) {
            if (showPositive) {
                positiveButton.setText(mParams.positiveText);
                // Without a listener the button is still shown, but clicking it does nothing. The
                // dialog is never dismissed here, so listeners must do that themselves.
                if (mParams.positiveListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Listeners receive 1 for the right-hand (positive) button and 0 for
                            // the left-hand (negative) one.
                            mParams.positiveListener.onClick(BaseDialog.this, 1);
                        }
                    });
                }
            } else {
                positiveButton.setVisibility(View.GONE);
            }
        }

        Button negativeButton = (Button) findViewById(getResId("base_dialog_left_btn"));
        if (negativeButton != null) {
            if (showNegative) {
                negativeButton.setText(mParams.negativeText);
                if (mParams.negativeListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mParams.negativeListener.onClick(BaseDialog.this, 0);
                        }
                    });
                }
            } else {
                negativeButton.setVisibility(View.GONE);
            }
        }

        // The whole button row is hidden only when neither button has text. One visible button
        // keeps the row.
        if (!showNegative && !showPositive) {
            LinearLayout buttons = (LinearLayout) findViewById(getResId("base_dialog_ll_btns_container"));
            if (buttons != null) {
                buttons.setVisibility(View.GONE);
            }
        }
    }

    private int getResId(String resLabel) {
        return FtnnRes.RId(resLabel);
    }
}
