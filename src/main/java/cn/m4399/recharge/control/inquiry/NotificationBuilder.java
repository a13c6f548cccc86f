/*
 * Builds the status-bar notification for a finished order, taking strings and drawables from
 * resources looked up by name and choosing the success or failure texts from order.isSuccess(). It
 * returns null unless the context is an Activity that is not finishing. A static counter numbers
 * notifications across every builder, and InquiryDispatcher uses that number as the notification
 * id. Tapping a failure notification opens an after-sales web page; success notifications get no
 * tap intent.
 */
package cn.m4399.recharge.control.inquiry;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.InquiryOrder;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public class NotificationBuilder {
	/**
	 * Shared by every builder and never reset. It is pre-incremented, so the first notification
	 * gets 1.
	 */
	private static int notificationCount = 0;

	/**
	 * Build the notification for an order
	 * 
	 * @param context
	 * @param order
	 */
	public Notification buildNotification(Context context, InquiryOrder order) {
		if (context == null || !(context instanceof Activity)
				|| ((Activity) context).isFinishing()) {
			return null;
		}
		Activity activity = (Activity) context;
		boolean isSucc = order.isSuccess();
		// The large icon uses the application's icon. If the package lookup fails, resource id 0
		// is decoded.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context)
				.setTicker(getTickerText(isSucc))
				.setSmallIcon(
						FtnnRes.RDrawable("m4399_rec_small_ftnn_logo"))
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								getAppIconRes(context)))
				.setContentTitle(getContentTitle(isSucc))
				.setContentText(getContentText(order.getSubject(), isSucc))
				.setDefaults(Notification.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setNumber(++notificationCount);

		// For a success this is null, so no content intent is set. With request code 0 and
		// FLAG_CANCEL_CURRENT, a new pending intent replaces any earlier matching one.
		Intent intent = getLaunchIntent(activity, isSucc);
		if (intent != null) {
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(contentIntent);
		}
		return builder.build();
	}

	/**
	 * icon
	 * 
	 * @param context
	 * @return
	 */
	private int getAppIconRes(Context context) {
		// Stays 0 when the package info cannot be found.
		int appIconId = 0;
		try {
			appIconId = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), 0).icon;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appIconId;
	}

	/**
	 * Ticker text, formatted with the game name
	 */
	private String getTickerText(boolean isSucc) {
		// The game name fills a format placeholder in the resource string; if the string has no
		// placeholder, the name is ignored.
		String game = RechargeSettings.getSettings().getGameName();
		return String.format(
				getString(isSucc ? "m4399_rec_ntf_ticker_text_success"
						: "m4399_rec_ntf_ticker_text_failed"), game);
	}

	/**
	 * Notification content title
	 * 
	 * @param isSucc
	 *            Recharge success
	 * @return
	 */
	private String getContentTitle(boolean isSucc) {
		return isSucc ? getString("m4399_rec_ntf_content_title_success")
				: getString("m4399_rec_ntf_content_title_failed");
	}

	/**
	 * Notification content, with '+' in the subject replaced
	 * 
	 * @param subject
	 *            major short desc of the recharge
	 * @param isSucc
	 *            Recharge success
	 * @return
	 */
	private String getContentText(String subject, boolean isSucc) {
		// subject must not be null. String.replace is literal, not a regex, so "A+B" becomes "A",
		// the "and" resource text, then "B".
		String goods = subject.replace("+",
				getString("m4399_rec_ntf_content_and"));
		return String.format(
				getString(isSucc ? "m4399_rec_ntf_content_success_text"
						: "m4399_rec_ntf_content_failed_text"), goods);
	}

	/**
	 * Choose launch Intent
	 * 
	 * @param activity
	 *            The activity showing the notification.
	 * @param isSucc
	 *            Recharge is successful
	 * @return The intent to launch, or null
	 */
	private Intent getLaunchIntent(Activity activity, boolean isSucc) {
		Intent intent = null;

		// No intent is attached after a successful recharge.
		if (isSucc) {
			// Both lookups must succeed, meaning the package must have a launch intent and the
			// activity's intent a component; otherwise this throws.
			String gameMainActivity = activity.getPackageManager()
					.getLaunchIntentForPackage(activity.getPackageName())
					.getComponent().getClassName();
			String curAct = activity.getIntent().getComponent().getClassName();
			FtnnLog.v(gameMainActivity + ": " + curAct);
			if (gameMainActivity.equals(curAct)) {
			}
		} else {
			// When the settings give no after-sales URL, the built-in address is used. ACTION_VIEW
			// lets a browser open it.
			String afterSaleUrl = RechargeSettings.getSettings()
					.getAfterSalesUrl();
			if (StringUtils.isEmpty(afterSaleUrl))
				afterSaleUrl = "http://forum.recharge.example/forums-thread-tagid-81906-id-44627948.html";
			Uri uri = Uri.parse(afterSaleUrl);

			intent = new Intent(Intent.ACTION_VIEW, uri);
		}
		
		return intent;
	}

	/**
	 * Looks up strings by resource name through FtnnRes rather than by generated id.
	 */
	private String getString(String name) {
		return FtnnRes.RStringStr(name);
	}
}
