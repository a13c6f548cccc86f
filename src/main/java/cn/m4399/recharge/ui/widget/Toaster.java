/*
 * Shows a toast, mapping a duration in milliseconds onto Toast's two lengths. For example, 2000
 * gives short and 2500 gives long.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    public static void show(Context context, int resId, int durationMs) {
        show(context, context.getString(resId), durationMs);
    }

    public static void show(Context context, String text, int durationMs) {
        Toast.makeText(context, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
