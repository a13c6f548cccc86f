/*
 * Tracks recharge orders whose outcome is not yet known, using two static queues shared by every
 * instance: one for orders to query and one for orders with a final result. The constructor
 * reloads stored orders still in PROCESSING state. start() then runs two loops. One loop takes a
 * queued order every 6 seconds and, once the order is due, asks the server for its status with a
 * signed request; confirmed orders move to the result queue and unconfirmed ones go back to the
 * query queue. The other loop takes a finished order every 2 seconds, runs the callback and the
 * storage update on the handler's thread, and reports the order back to the server on a two-thread
 * pool. stop() needs start() to have run first.
 */
package cn.m4399.recharge.control.inquiry;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.model.order.InquiryOrder;
import cn.m4399.recharge.model.order.OrderStatus;
import cn.m4399.recharge.provider.order.OrderProvider;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.network.HttpStack;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * Polls the server for pending orders and dispatches their results.
 */
public class InquiryDispatcher {

	/**
	 * Runs on the handler's thread. For a successful order, returning true shows a notification,
	 * and returning false sends the order back to be queried and dispatched again.
	 */
	public interface Callback {
		public boolean onOrderResult(OrderStatus res, RechargeOrder order);
	}

	/** Orders waiting to be queried */
	private static final LinkedBlockingDeque<InquiryOrder> inquiryQueue = new LinkedBlockingDeque<InquiryOrder>();
	/** Orders with a final result, waiting to be dispatched */
	private static final LinkedBlockingDeque<InquiryOrder> notifyQueue = new LinkedBlockingDeque<InquiryOrder>();

	/**
	 * Set to null by stop(). showNotification only posts a notification while this is an Activity
	 * that is not finishing.
	 */
	private Context mContext;

	private final Callback callback;
	/**
	 * Runs each task through handler.post, so the callback and the storage updates run on the
	 * handler's looper thread, not on the notify loop.
	 */
	private final Executor mainExecutor;
	/**
	 * Server reports run here rather than on the notify loop, so a slow request does not hold up
	 * later dispatches. stop() shuts the pool down, and nothing recreates it.
	 */
	private final ExecutorService notifyPool;
	private final HttpStack httpStack;
	private InquiryThread inquiryThread;
	private NotifyThread notifyThread;

	public InquiryDispatcher(Context ctx, Callback cb, final Handler handler) {
		mContext = ctx;
		notifyPool = Executors.newFixedThreadPool(2);

		// Reload orders still being processed
		InquiryOrder[] orders = OrderProvider.getInstance().queryOrders(OrderStatus.PROCESSING);
		// queryOrders may return null, and null entries are skipped. Because the queue is static,
		// each new dispatcher adds these orders on top of whatever is already queued.
		if (orders != null) {
			for (int i = 0; i < orders.length; i++) {
				// The deque is unbounded, so put does not wait for space. An interrupt is only
				// logged, and the loop carries on with the next order.
				try {
					if (orders[i] != null)
						inquiryQueue.put(orders[i]);
				} catch (InterruptedException e) {
					FtnnLog.e("Put new InqOrder into InqQueue interrupted.");
				}
			}
		}

		this.callback = cb;
		httpStack = HttpStack.newHttpStack();
		mainExecutor = new Executor() {
			@Override
			public void execute(Runnable command) {
				handler.post(command);
			}
		};
	}

	public void start() {
		notifyThread = new NotifyThread();
		notifyThread.start();
		inquiryThread = new InquiryThread();
		inquiryThread.start();
	}

	/** Ends the threads and the pool and lets the context go; orders still processing reload at the next start. */
	public void stop() {
		notifyThread.interrupt();
		inquiryThread.interrupt();
		notifyPool.shutdown();
		mContext = null;
	}

	public static boolean offerInquiry(InquiryOrder order) {
		boolean ret = false;
		synchronized (inquiryQueue) {
			if (inquiryQueue != null) {
				ret = inquiryQueue.offerLast(order);
			}
		}
		return ret;
	}

	public static boolean offerNotify(InquiryOrder order) {
		boolean ret = false;
		synchronized (notifyQueue) {
			if (notifyQueue != null) {
				ret = notifyQueue.offerLast(order);
			}
		}

		return ret;
	}

	/**
	 * Empties only the query queue; finished orders already in the notify queue are still
	 * dispatched.
	 */
	public static void clearInquiries() {
		synchronized (inquiryQueue) {
			if (inquiryQueue != null) {
				inquiryQueue.clear();
			}
		}
	}

	/**
	 * Synchronized on this dispatcher, so the inquiry loop and the pool threads never enter the
	 * native encoder at the same time through one instance.
	 */
	private final synchronized String nativeEncode(String[] params) {
		return SignUtils.nativeEncode(params);
	}

	/**
	 * Queries the status of queued orders and moves finished ones to the
	 * notify queue.
	 */
	private class InquiryThread extends Thread implements Runnable {

		@Override
		public void run() {
			while (true) {
				try {
					// Each loop pass handles at most one order, so with N orders queued each is
					// ticked about every 6N seconds. For example, 3 orders means about 18 seconds
					// between ticks of the same order.
					Thread.sleep(6000);

					if (!InquiryDispatcher.inquiryQueue.isEmpty()) {
						final InquiryOrder order = InquiryDispatcher.inquiryQueue
								.take();
						// The order's own counters decide when it is due. Orders that are not due
						// go to the back of the queue, behind the others.
						order.tick();
						if (order.isDue()) {
							handleOrder(order);
						}
						// Not yet due, put it back
						else {
							InquiryDispatcher.offerInquiry(order);
						}
					}
				} catch (InterruptedException e) {
					// stop() interrupts this thread while it sleeps or takes. An interrupt that
					// arrives during handleOrder leaves the flag set, so the next sleep throws at
					// once and the loop ends.
					e.printStackTrace();
					return;
				}
			}
		}

		private void handleOrder(InquiryOrder order) {
			// Orders over the limit are dropped from both queues, and their stored state is not
			// updated here.
			if (order.isOverLimit()) {
				FtnnLog.v("InqOrder's count is to the limit, so discard it, count: "
						+ order.getCount());
				return;
			}

			OrderStatus status = queryStatus(order);
			// Any status other than SUCCESS, FAILED or PROCESSING drops the order without
			// requeueing it.
			switch (status) {
			case SUCCESS:
			case FAILED:
				order.setStatus(status);
				InquiryDispatcher.offerNotify(order);
				break;

			case PROCESSING:
				InquiryDispatcher.offerInquiry(order);
				break;

			default:
				break;
			}

		}

		private OrderStatus queryStatus(InquiryOrder order) {
			// PROCESSING is the fallback, so a failed request, a "stat" other than "success", a
			// missing sign or a payload that does not match all lead to the order being requeued.
			OrderStatus status = OrderStatus.PROCESSING;

			JSONObject json = requestStatus(order);

			if (json != null && "success".equals(json.optString("stat"))
					&& !json.isNull("sign")) {
				// The decoded sign is split on a literal "|". Only exactly three fields with "1"
				// as the third counts as success: "a|b|1" gives SUCCESS, while "a|b|0" or "a|1"
				// stay PROCESSING.
				String[] data = SignUtils
						.nativeDecode(json.optString("sign")).split("\\|");

				FtnnLog.v(Arrays.toString(data));
				if (data != null && data.length == 3 && "1".equals(data[2])) {
					status = OrderStatus.SUCCESS;
				}
			}

			return status;
		}

		private JSONObject requestStatus(InquiryOrder order) {
			// Only the encoded order id and sign key are sent, URL-encoded into the sign
			// parameter. The response may be null, and queryStatus checks for that.
			String[] params = new String[] { order.getOrderId(), "|",
					order.getSignKey(), };
			String sign = nativeEncode(params);

			StringBuffer url = new StringBuffer();
			url.append("https://m.recharge.example/pay/sdk_pay_notify.php?ac=offcall")
					.append("&sign=").append(StringUtils.URLEncode(sign));
			JSONObject response = httpStack.performRequest(url.toString());

			FtnnLog.v("inquiry: {" + url + ", " + response + "}");

			return response;
		}
	}

	/**
	 * Passes finished orders to the callback on the handler's thread and
	 * reports them back to the server.
	 */
	private class NotifyThread extends Thread implements Runnable {

		@Override
		public void run() {
			while (true) {
				try {
					// Dispatches at most one finished order every 2 seconds.
					Thread.sleep(2000);

					if (!InquiryDispatcher.notifyQueue.isEmpty()) {
						dispatch(InquiryDispatcher.notifyQueue.take());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}

		/**
		 * @param order
		 *            the finished order
		 * @throws InterruptedException
		 */
		private void dispatch(final InquiryOrder order)
				throws InterruptedException {
			// These two tasks run independently on different threads, with no fixed order between
			// them. The server report is sent whatever the callback returns.
			mainExecutor.execute(new Runnable() {
				@Override
				public void run() {
					boolean succ = callback.onOrderResult(
							order.getStatus(), order.getRechargeOrder());
					// updateState with 1 runs whether or not the callback accepted the order. A
					// failed order gets state 2 and a notification, and the callback's result is
					// ignored.
					if (order.isSuccess()) {
						// Requeue if the callback did not accept the result
						if (succ) {
							showNotification(order);
						} else {
							InquiryDispatcher.offerInquiry(order);
						}

						OrderProvider.getInstance().updateState(
								order.getOrderId(),
								1);
					} else {
						OrderProvider.getInstance().updateState(
								order.getOrderId(),
								2);
						showNotification(order);
					}
				}
			});

			notifyPool.execute(new Runnable() {
				@Override
				public void run() {
					notifyServer(order);
				}
			});
		}

		private void notifyServer(InquiryOrder order) {
			// Orders without a notify id are not reported.
			if (StringUtils.isEmpty(order.getNotifyId()))
				return;

			// Signed the same way as requestStatus, but with the notify id and the extra
			// mode=checkmark parameter.
			String[] params = new String[] { order.getNotifyId(), "|",
					order.getSignKey(), };
			String sign = nativeEncode(params);

			StringBuffer url = new StringBuffer();

			url.append(
					"https://m.recharge.example/pay/sdk_pay_notify.php?ac=offcall")
					.append("&mode=checkmark").append("&sign=")
					.append(StringUtils.URLEncode(sign));
			JSONObject response = httpStack
					.performRequest(url.toString());
			FtnnLog.d("notify: {" + url.toString() + ", "
					+ response + "}");

			// The response is decoded only for logging. Any exception, including one from a null
			// response, is caught and logged.
			try {
				FtnnLog
						.v("InqDispatcher: "
								+ SignUtils.nativeDecode(
										response.optString("sign")).split(
										"\\|"));
			} catch (Exception e) {
				FtnnLog.v("InqDispatcher: Decode notify response error: "
						+ e.getMessage());
			}
		}

		/**
		 * Posts a notification for the order while the activity is alive.
		 * 
		 * @param order
		 *            the finished order
		 */
		private void showNotification(InquiryOrder order) {
			// Runs on the handler's thread. The builder pre-increments a static counter for
			// notification.number, and that number is used as the id here. Each notification
			// therefore gets a new id (1, then 2, …) and does not replace earlier ones.
			if (mContext == null || !(mContext instanceof Activity)
					|| (((Activity) mContext).isFinishing())) {
				return;
			}
			Notification notification = new NotificationBuilder()
					.buildNotification(mContext, order);
			if (notification != null) {
				NotificationManager nm = null;
				try {
					nm = (NotificationManager) mContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.notify(notification.number, notification);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
