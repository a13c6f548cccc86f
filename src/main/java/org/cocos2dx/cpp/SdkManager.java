/*
 * Bridges the Cocos2d-x native side and Java billing and content services through static state.
 * Sdk_Init must run first: it captures the activity and context, creates the PayHandler and reads
 * the carrier type. setParam then pushes ServiceControler flags into the native setters. Native
 * code starts a payment with setSMS, which stores the charge index and posts MSG_DOBILLING.
 * PayHandler debounces that request, maps the index to a pay code and either pays at once or goes
 * through toPay. Payment, redeem, lottery and contact-info results reach native code through
 * native callbacks queued on the GL thread with queueEvent.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.LCSDK.TelephoneUtils;
import com.SyriTo.SDKControler;
import com.SyriTo.SDK_Jd;
import com.SyriTo.ServiceControler;
import com.wz.senddata.cj.Manager;
import com.wz.senddata.cj.ResultInterface;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("serial")
public class SdkManager {

	// 定义消息
	public static final int MSG_DOBILLING = 0;
	public static final int MSG_MOREGAMES = 1;
	public static final int MSG_REDEEMCODE = 2;
	public static final int MSG_SUCCESS = 3;
	public static final int MSG_FAIL = 4;

	public static final int MSG_EXITGAME = 999;

	/**
	 * This stays null until Sdk_Init runs, so sendHandleMsg called earlier throws
	 * NullPointerException.
	 */
	public static Handler handler = null;

	public static Context context = null;
	public static Activity activity = null;

	/**
	 * This is the key into code or code1. setSMS sets it, and the billing case reads it later.
	 */
	public static int chargeSMSId = 0;

	/**
	 * The carrier type is read once in Sdk_Init. setParam maps it to an operator type, and in
	 * billing a value of 2 selects code1 instead of code.
	 */
	public static int type = 0;

	/**
	 * HashMap.get returns null for a missing key, so an unmapped chargeSMSId leaves this null.
	 */
	public static String payCode = "";

	/**
	 * Together with MIN_CLICK_DELAY_TIME, this drops billing requests that arrive within 1000 ms
	 * of the last accepted one.
	 */
	private static long lastClickTime = 0; // 上一次点击时间

	public static final int MIN_CLICK_DELAY_TIME = 1000;

	public static boolean setlib = true;

	/**
	 * toPay subtracts this from the current time. With its initial value of 0, the difference is
	 * the current epoch time in milliseconds, which is above either threshold, so toPay pays
	 * immediately.
	 */
	public static long prelongTim = 0;
	/**
	 * Selects the toPay wait threshold: 19000 ms when true, which the carrier-1 branch sets, and
	 * 18000 ms when false, which the carrier-2 branch sets.
	 */
	public static boolean time = false;

	/**
	 * This holds the ID from redeemResult until the queued GL runnable reads it. A second result
	 * that arrives before then overwrites the first.
	 */
	public static int redeemCode = 0;

	/**
	 * Maps charge indexes 1 to 20 to zero-padded three-digit strings.
	 */
	public static Map<Integer, String> code = new HashMap<Integer, String>() {
		{
			put(1, "001");
			put(2, "002");
			put(3, "003");
			put(4, "004");
			put(5, "005");
			put(6, "006");
			put(7, "007");
			put(8, "008");
			put(9, "009");
			put(10, "010");
			put(11, "011");
			put(12, "012");
			put(13, "013");
			put(14, "014");
			put(15, "015");
			put(16, "016");
			put(17, "017");
			put(18, "018");
			put(19, "019");
			put(20, "020");
		}
	};

	/**
	 * The same scheme, but keys 13 and 23 are absent and the keys run to 24. For example, with
	 * type 2 and chargeSMSId 13, payCode becomes null.
	 */
	public static Map<Integer, String> code1 = new HashMap<Integer, String>() {
		{
			put(1, "001");
			put(2, "002");
			put(3, "003");
			put(4, "004");
			put(5, "005");
			put(6, "006");
			put(7, "007");
			put(8, "008");
			put(9, "009");
			put(10, "010");
			put(11, "011");
			put(12, "012");
			put(14, "014");
			put(15, "015");
			put(16, "016");
			put(17, "017");
			put(18, "018");
			put(19, "019");
			put(20, "020");
			put(21, "021");
			put(22, "022");
			put(24, "024");
		}
	};
	// 初始化
	public static void Sdk_Init() {

		// AppActivity.activity and AppActivity.context must already be set. The cast on the next
		// line also requires context to be an AppActivity instance, or it throws
		// ClassCastException.
		activity = AppActivity.activity;

		context = AppActivity.context;

		handler = new PayHandler((AppActivity) context);
		type = TelephoneUtils.getProvidersType(activity);
		Log.e("运营商类型", "type=" + type);

	}

	/**
	 * Depends on type from Sdk_Init. A type outside 1 to 3 skips SetOperatorType entirely.
	 */
	public static void setParam() {

		setlib = false;

		Log.e("isJiDi", "ServiceControler.j1=" + ServiceControler.j1);

		// Mapping: type 1 with j1 equal to 0 gives 1; type 1 with any other j1 gives 2; type 2
		// gives 3; type 3 gives 4.
		if (type == 1) {
			if (ServiceControler.j1 == 0) {
				SetOperatorType(1);
			} else {
				SetOperatorType(2);
			}
		} else if (type == 2) {
			SetOperatorType(3);
		} else if (type == 3) {
			SetOperatorType(4);
		}

		SetPopupType(1);
		SetShowMoreGame(0);

		SetAboutType(0);

		Log.e("基地黑白", "ServiceControler.h1=" + ServiceControler.h1);

		// h1 equal to 1 selects value 1 for both the text and button-size setters, and any other
		// h1 selects 2. SetQuitPackage gets 0 either way.
		if (ServiceControler.h1 == 1) {
			SetPayTextClearDimType(1);
			SetPayButtonSizeType(1);
			SetQuitPackage(0);
		} else {
			SetPayTextClearDimType(2);
			SetPayButtonSizeType(2);
			SetQuitPackage(0);
		}

		Log.e("购买领取情况", "apple-isGouMai = " + ServiceControler.g1);

		// g1 equal to 0 or 2 gives text type 2, and every other g1 gives 1.
		if (ServiceControler.g1 == 0) {
			SetPayButtonTextType(2);
		} else if (ServiceControler.g1 == 2) {
			SetPayButtonTextType(2);
		} else {
			SetPayButtonTextType(1);
		}

		Log.e("服务器参数", "apple-isDrop = " + ServiceControler.d1);
		Log.e("服务器参数", "apple-isDropB = " + ServiceControler.d2);

		// There are three branches: d1 and d2 both 0; d1 0 with d2 1; and all other combinations,
		// including any nonzero d1. SetKey(1) and SetAuditPackage0(20) are the same in every
		// branch.
		if (ServiceControler.d1 == 0 && ServiceControler.d2 == 0) {
			SetKey(1);
			SetReward(0);

			SetAuditPackage0(20);

			SetAuditPackageA1(0);
			SetAuditPackageA2(0);

			SetAuditPackageB1(0);
			SetAuditPackageB2(0);

			SetAuditPackageC1(0);
			SetAuditPackageC2(0);

			SetAuditPackageD1(0);
			SetAuditPackageD2(0);

			SetAuditPackageE1(0);
			SetAuditPackageE2(0);

			SetAuditPackageF1(1);
			SetAuditPackageF2(0);

			SetAuditPackageG1(0);
			SetAuditPackageG2(0);

			SetAuditPackageH01(0);
			SetAuditPackageH02(0);
			SetAuditPackageH1(0);
			SetAuditPackageH2(0);

			SetAuditPackageI1(1);
			SetAuditPackageI2(0);
		} else if (ServiceControler.d1 == 0 && ServiceControler.d2 == 1) {
			SetKey(1);
			SetReward(1);

			SetAuditPackage0(20);

			SetAuditPackageA1(1);
			SetAuditPackageA2(0);

			SetAuditPackageB1(1);
			SetAuditPackageB2(20);

			SetAuditPackageC1(0);
			SetAuditPackageC2(0);

			SetAuditPackageD1(0);
			SetAuditPackageD2(0);

			SetAuditPackageE1(0);
			SetAuditPackageE2(0);

			SetAuditPackageF1(1);
			SetAuditPackageF2(18);

			SetAuditPackageG1(19);
			SetAuditPackageG2(20);

			SetAuditPackageH01(1);
			SetAuditPackageH02(1);
			SetAuditPackageH1(0);
			SetAuditPackageH2(0);

			SetAuditPackageI1(1);
			SetAuditPackageI2(18);
		} else {
			SetKey(1);
			SetReward(1);

			SetAuditPackage0(20);

			SetAuditPackageA2(20);
			SetAuditPackageA1(1);

			SetAuditPackageB1(1);
			SetAuditPackageB2(20);

			SetAuditPackageC1(1);
			SetAuditPackageC2(19);

			SetAuditPackageD1(1);
			SetAuditPackageD2(18);

			SetAuditPackageE1(0);
			SetAuditPackageE2(0);

			SetAuditPackageF1(1);
			SetAuditPackageF2(0);

			SetAuditPackageG1(19);
			SetAuditPackageG2(20);

			SetAuditPackageH01(1);
			SetAuditPackageH02(1);
			SetAuditPackageH1(0);
			SetAuditPackageH2(0);

			SetAuditPackageI1(1);
			SetAuditPackageI2(18);
		}

	}

	/* 发送消息 */
	public static void sendHandleMsg(final int type) {
		Message msg = new Message();
		msg.what = type;
		handler.sendMessage(msg);
	}

	/******************************************************** Native Function **********************************************************/
	public static native void SetOperatorType(int value);

	public static native void SetPopupType(int value);

	public static native void SetShowMoreGame(int value);

	public static native void SetAboutType(int value);

	public static native void SetPayTextClearDimType(int value);

	public static native void SetPayButtonSizeType(int value);

	public static native void SetPayButtonTextType(int value);

	public static native void SetKey(int value);

	public static native void SetReward(int value);

	public static native void SetQuitPackage(int value);

	public static native void SetAuditPackageA1(int value);

	public static native void SetAuditPackageA2(int value);

	public static native void SetAuditPackageB1(int value);

	public static native void SetAuditPackageB2(int value);

	public static native void SetAuditPackageC1(int value);

	public static native void SetAuditPackageC2(int value);

	public static native void SetAuditPackageD1(int value);

	public static native void SetAuditPackageD2(int value);

	public static native void SetAuditPackageE1(int value);

	public static native void SetAuditPackageE2(int value);

	public static native void SetAuditPackageF1(int value);

	public static native void SetAuditPackageF2(int value);

	public static native void SetAuditPackageG1(int value);

	public static native void SetAuditPackageG2(int value);

	public static native void SetAuditPackageH01(int value);

	public static native void SetAuditPackageH02(int value);

	public static native void SetAuditPackageH1(int value);

	public static native void SetAuditPackageH2(int value);

	public static native void SetAuditPackageI1(int value);

	public static native void SetAuditPackageI2(int value);

	/* 购买成功 */
	public static native void BuySuccess();

	/* 购买失败 */
	public static native void BuyFailure();

	/* 抽奖结果 */
	public static native void GetLotteryResult(int result, int level);

	/* 留资结果 */
	public static native void GetInfoResult(int result);

	/* 兑换结果 */
	public static native void GetRedeemResult(int id);

	/***************************************************************** end *****************************************************************/
	public static class PayHandler extends Handler {
		/**
		 * A weak reference, so this handler does not keep the activity alive.
		 */
		WeakReference<AppActivity> mActivity;

		PayHandler(AppActivity activity) {
			mActivity = new WeakReference<AppActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			case MSG_DOBILLING:
				// Debounce example: requests at 0 ms and 800 ms keep only the first, and a request
				// at 1001 ms is accepted. A dropped request gets no success or fail message.
				long currentTime = Calendar.getInstance().getTimeInMillis();
				if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
					Log.e("ysj", "支付请求: " + chargeSMSId);
					lastClickTime = currentTime;
					// 计费请求
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Log.e("", "apple-支付doBilling");

							if (type == 2) {
								payCode = code1.get(chargeSMSId);
							} else {
								payCode = code.get(chargeSMSId);
							}

							Log.e("", "paycode=" + payCode);

							// The carrier type is read again here instead of using the cached
							// type, so the map choice above and this switch come from separate
							// reads.
							switch (TelephoneUtils.getProvidersType(activity)) {
							case 1: // 移动

								// Set before toPay so the carrier-1 path waits against the 19000
								// ms threshold.
								time = true;

								// Pays directly only when g1 is 1, h1 is nonzero and c1 is not 1.
								// Otherwise it goes through the delayed toPay.
								if (ServiceControler.g1 == 1
										&& ServiceControler.h1 != 0
										&& ServiceControler.c1 != 1) {

									SDKControler.pay_LC(activity, payCode);

									break;
								}

								Log.e("", "app-移动黑包");

								toPay();

								break;
							case 2: // 联通

								time = false;

								// Pays directly only when g1 is not 1, h1 is not 1 and c1 is
								// nonzero. Otherwise it uses toPay with the 18000 ms threshold.
								if (ServiceControler.g1 != 1
										&& ServiceControler.h1 != 1
										&& ServiceControler.c1 != 0) {
									Log.e("", "app-联通黑包");

									SDKControler.pay_LC(activity, payCode);

									break;
								}

								Log.e("", "app-联通白包");

								toPay();

								break;
							// Carrier 3 and unrecognized carriers always pay directly, with no
							// wait.
							case 3: // 电信
								Log.e("", "app-其它");

								SDKControler.pay_LC(activity, payCode);
								break;
							default: // 其它
								Log.e("", "app-其它");

								SDKControler.pay_LC(activity, payCode);
								break;
							}

						}
					});
				}
				break;
			case MSG_SUCCESS:
			
				// queueEvent runs BuySuccess on the GL render thread rather than the handler's
				// thread.
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					public void run() {
						BuySuccess(); // 成功回调
					}
				});
				break;
			case MSG_REDEEMCODE:
				Log.e("code:", "code:" + redeemCode);
				
				// redeemCode is read when the runnable runs, not when it is queued.
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					public void run() {
						GetRedeemResult(redeemCode);
						
					}
				});
			
				break;
			case MSG_FAIL:
			
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					public void run() {
						BuyFailure();
					}
						
				});
				break;
			}
		}
	}

	/**
	 * jianGe is the number of milliseconds since prelongTim. Above the threshold (19000 if time is
	 * set, else 18000), it pays immediately. Otherwise it shows a non-cancelable spinner and pays
	 * after threshold minus jianGe. For example, with time true and jianGe 5000, the payment
	 * starts 14000 ms later.
	 */
	public static void toPay() {
		// 支付
		long paytime = new Date().getTime();
		long jianGe = paytime - prelongTim;

		final ProgressDialog dialog = new ProgressDialog(context);

		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍后...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		Log.e("", "app-prilongtim=" + prelongTim);
		Log.e("", "app-time=" + (time ? 19000 : 18000));

		if (jianGe > (time ? 19000 : 18000)) {

			Log.e("", "app-大于时间正常购买");

			SDKControler.pay_LC(activity, payCode);

		} else {
			Log.e("", "app-小于时间");
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					dialog.show();

					// Created inside the UI-thread runnable, so this Handler posts the delayed
					// payment to the main Looper.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (dialog != null || dialog.isShowing()) {
								dialog.dismiss();
							}
							SDKControler.pay_LC(activity, payCode);
						}

					}, (time ? 19000 : 18000) - jianGe);
				}

			});
		}
	}

	/*** 测试支付 ***/
	public static void PayTest() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.activity);
		builder.setTitle("测试购买  计费点：" + chargeSMSId);
		builder.setCancelable(false);

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sendHandleMsg(MSG_SUCCESS);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sendHandleMsg(MSG_FAIL);
			}
		});
		builder.create().show();
	}

	// 退出游戏
	public static void QuitGame() {
		// The dialog is built inside runOnUiThread, so QuitGame can be called from a non-UI thread
		// such as the GL thread.
		AppActivity.activity.runOnUiThread(new Runnable() {
			public void run() {
				exitGame_Game();
			}
		});
	}

	public static void exitGame_Game() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.activity);
		builder.setTitle("确定要退出游戏吗?");
		builder.setCancelable(false);

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Exceptions from SDK_Jd.exitGame are caught and printed, so they do not propagate
				// out of the dialog click.
				try {
					Log.e("", "apple-退出-ExitApp");
					SDK_Jd.exitGame();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public static void MoreGames() {

	}

	public static int GetMoreGame() {
		return 1;
	}

	/************************************************** 内容区 ********************************************************/
	/* 兑换码 */
	public static void SendRedeemCode(String redeemCode) {
		// The result is read from codeID in the first array element. For example, [{"codeID":5}]
		// gives 5. A parse failure gives 992, and a null value gives 0.
		Manager.sendRedeemcodeRequest(context, redeemCode, new ResultInterface() {

			@Override
			public void result(String value) {
				if (value != null) {
					try {
						JSONArray jsonArray = new JSONArray(value);
						int id = jsonArray.getJSONObject(0).getInt("codeID");

						redeemResult(id);

					} catch (JSONException e) {
						e.printStackTrace();
						redeemResult(992); // 兑换失败
					}

				} else {
					// 兑换失败
					redeemResult(0);
				}
			}
		});
	}

	/**
	 * Stores the ID in a static field before posting MSG_REDEEMCODE, because the handler reads the
	 * ID from that field rather than from the message.
	 */
	public static void redeemResult(int ID) {
		
		redeemCode = ID;
		
		sendHandleMsg(MSG_REDEEMCODE);
	}

	/* 抽奖 */
	public static void SendLottery() {
		// result comes from element 0 and level from element 1. A missing element or key throws
		// JSONException, which reports (0, 0), the same as a null value.
		Manager.sendLotteryRequest(context, "", new ResultInterface() {

			@Override
			public void result(String value) {
				if (value != null) {
					try {
						JSONArray jsonArray = new JSONArray(value);
						int result = jsonArray.getJSONObject(0).getInt(
								"result");
						int level = jsonArray.getJSONObject(1).getInt("level");

						lotteryResult(result, level);

					} catch (JSONException e) {
						// 发起抽奖失败
						e.printStackTrace();
						lotteryResult(0, 0);
					}

				} else {
					// 发起抽奖失败
					lotteryResult(0, 0);
				}

			}
		});

	}

	/**
	 * Unlike redeem results, this skips PayHandler and queues straight onto the GL thread.
	 */
	public static void lotteryResult(final int result, final int level) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				GetLotteryResult(result, level);
			}
		});
	}

	/* 留资 */
	public static void SendInfo(String phoneNumber) {
		// phoneNumber：用户手机号

		Manager.sendContactInfoRequest(context, "", phoneNumber,
				new ResultInterface() {

					@Override
					public void result(String value) {
						// Reads result from element 0. A parse failure or a null value reports 0.
						if (value != null) {
							try {

								JSONArray jsonArray = new JSONArray(value);
								int id = jsonArray.getJSONObject(0).getInt(
										"result");

								infoResult(id);

							} catch (JSONException e) {
								e.printStackTrace();
								infoResult(0);
							}

						} else {
							infoResult(0);
						}

					}
				});

	}

	public static void infoResult(final int result) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				GetInfoResult(result);
			}
		});
	}

	public static native void SetAuditPackage0(int value);

	/***************************************************************************************/
	public static void setSMS(int Index) {

		// Stored before posting, and the handler reads it later, so a second setSMS before
		// handling makes both requests use the newer index.
		chargeSMSId = Index;

		Log.e("发起支付", "chargeSMSId=" + chargeSMSId);

		System.out.println(Index);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				sendHandleMsg(MSG_DOBILLING);
			}
		});

	}

	/**
	 * Entry points that route the payment outcome through PayHandler to BuySuccess or BuyFailure.
	 */
	public static void PaySuccess(){
		sendHandleMsg(MSG_SUCCESS);
	}
	public static void PayFailed(){
		sendHandleMsg(MSG_FAIL);
	}
}
