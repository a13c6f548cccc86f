/*
 * Robolectric tests of BaseDialog's builder. They check texts and button clicks, what is hidden
 * when only a custom view is given, and the refusal of a context that isn't an activity. Each test
 * first builds the operate-center config from the application and starts a fresh activity.
 */
package cn.m4399.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {
    private Activity activity;
    /**
     * The which of the latest click; stays null until a dialog button is clicked.
     */
    private Integer clicked;
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            clicked = which;
        }
    };

    @Before
    public void setUp() {
        new OperateCenterConfig.Builder(RuntimeEnvironment.getApplication()).build();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private View view(BaseDialog dialog, String id) {
        // Finds a dialog view by the resource name that FtnnRes maps to an id.
        return dialog.findViewById(FtnnRes.RId(id));
    }

    @Test
    public void showsTitleMessageAndButtons() {
        BaseDialog dialog = new BaseDialog.Builder(activity).setTitle("标题").setMessage("内容")
                .setPositiveButton("确定", listener).setNegativeButton("取消", listener).create();
        dialog.show();

        assertEquals("标题", ((TextView) view(dialog, "base_dialog_default_title")).getText().toString());
        assertEquals("内容", ((TextView) view(dialog, "base_dialog_default_content")).getText().toString());
        assertEquals("确定", ((TextView) view(dialog, "base_dialog_right_btn")).getText().toString());
        view(dialog, "base_dialog_right_btn").performClick();
        // The right button reports 1 and the left one 0; clicked keeps only the latest value.
        assertEquals(Integer.valueOf(1), clicked);
        view(dialog, "base_dialog_left_btn").performClick();
        assertEquals(Integer.valueOf(0), clicked);
    }

    @Test
    public void hidesTitleAndButtonBarWhenNotGiven() {
        TextView custom = new TextView(activity);
        BaseDialog dialog = new BaseDialog.Builder(activity).setCustomView(custom).create();
        dialog.show();

        // The custom view goes into the main content area, and with no title or buttons the title
        // area, separator and button bar are all GONE.
        assertEquals(custom.getParent(), view(dialog, "base_dialog_main_content"));
        assertEquals(View.GONE, view(dialog, "base_dialog_title_erea").getVisibility());
        assertEquals(View.GONE, view(dialog, "base_dialog_separator").getVisibility());
        assertEquals(View.GONE, view(dialog, "base_dialog_ll_btns_container").getVisibility());
        assertNull(clicked);
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesANonActivityContext() {
        // Building from the Application context alone is enough to throw.
        new BaseDialog.Builder(RuntimeEnvironment.getApplication());
    }
}
