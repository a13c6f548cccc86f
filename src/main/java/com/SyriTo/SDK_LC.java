/*
 * Connects in-game purchases to the CasgameInterface payment SDK and shows dialogs that ask the
 * player to go online. A purchase code such as "001" is the key into the name and price tables.
 * CPAorder shows a confirmation dialog, and its confirm button calls order. order blocks the
 * screen with a loading dialog, hands the name and price to CasgameInterface.orderView, and
 * reports the result to SDKControler from a main-looper Handler. onCreate initialises the SDK and
 * registers payment. show_DialogCheckNet and showExit open each other in turn until the device is
 * online or the player quits.
 */
package com.SyriTo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LCSDK.LoadingProgressDialog;
import com.LCSDK.NetStateManager;
import com.gu.game.sdk.CasgameInterface;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.SdkManager;

public class SDK_LC {
    private static final String TAG = "*** SDK_LC";
	


	/**
	 * Display names keyed by three-digit purchase code. CPAorder and order both read this table,
	 * so each code passed to them needs an entry here.
	 */
	public static Map<String, String> goodNames = new HashMap<String, String>() {
		{
			put("001","飞行球家族新成员 ");
			put("002","跳跳兔的宝藏");
			put("003","一包钻石");
			put("004","钻石宝箱");
			put("005","美美猪的鼓励");
			put("006","召唤跳跳兔");
			put("007","召唤企博博");
			put("008","飞行球家族大集合");
			put("009","技能觉醒");
			put("010","豪华技能套餐");
			put("011","一键满级");
			put("012","流光炫影");
			put("013","召唤炫影");
			put("014","复活");
			put("015","贵族");
			put("016","神秘道具");
			put("017","挑战资助");
			put("018","三星助战");
			put("019","大嘴鸥的旅行囊");
			put("020","五星祝福");
			
		}
	};

    /**
     * Second name table. It has no "013" and adds "021", "022" and "024".
     */
    public static Map<String, String> goodNames2 = new HashMap<String, String>() {
        {
            put("001","飞行球家族新成员 ");
            put("002","跳跳兔的宝藏");
            put("003","一包钻石");
            put("004","钻石宝箱");
            put("005","美美猪的鼓励");
            put("006","召唤跳跳兔");
            put("007","召唤企博博");
            put("008","飞行球家族大集合");
            put("009","技能觉醒");
            put("010","豪华技能套餐");
            put("011","一键满级");
            put("012","流光炫影");
            put("014","复活");
            put("015","贵族");
            put("016","神秘道具");
            put("017","挑战资助");
            put("018","三星助战");
            put("019","大嘴鸥的旅行囊");
            put("020","五星祝福");
            put("021","召唤炫影-枫叶");
            put("022","召唤炫影-雪花");
            put("024","召唤炫影-学年");

        }
    };

	/**
	 * Price for each code in goodNames, in the SDK's integer unit. CPAorder converts it to yuan
	 * for the confirmation title.
	 */
	public static Map<String, Integer> prices = new HashMap<String, Integer>() {
		{
			put("001", 10);
			put("002", 3000);
			put("003", 400);
			put("004", 3001);
			put("005", 3002);
			put("006", 1200);
			put("007", 2000);
			put("008", 3003);
			put("009", 800);
			put("010", 3004);
			put("011", 2001);
			put("012", 3005);
			put("013", 1000);
			put("014", 300);
			put("015", 3006);
			put("016", 1500);
			put("017", 2002);
			put("018", 2003);
			put("019", 2500);
			put("020", 3007);
			
		}
	};
    /**
     * Price table paired with goodNames2. It also holds "025", which goodNames2 has no name for.
     */
    public static Map<String, Integer> prices2 = new HashMap<String, Integer>() {
        {
            put("001", 10);
            put("002", 3000);
            put("003", 400);
            put("004", 3001);
            put("005", 3002);
            put("006", 1200);
            put("007", 2000);
            put("008", 3003);
            put("009", 800);
            put("010", 3004);
            put("011", 2001);
            put("012", 3005);
            put("014", 300);
            put("015", 3006);
            put("016", 1500);
            put("017", 2002);
            put("018", 2003);
            put("019", 2500);
            put("020", 3007);

            put("021", 1000);
            put("022", 1000);
            put("024", 1000);
            put("025", 1000);

        }
    };

	/**
	 * Loading dialog for the order in progress, shared between order and its Handler callback. A
	 * second order started before the first callback arrives replaces it.
	 */
	static LoadingProgressDialog dialog = null;

	// 初始化
	public static void onCreate(final Activity actInstance) {
        Log.e(TAG, "apple-初始化4");
        try
        {
            // Both SDK calls sit in one try, so a Throwable from either is only logged and startup
            // continues. If init throws, payReg is skipped.
            CasgameInterface.init(actInstance, true);
            CasgameInterface.payReg(actInstance, null);
        } catch (Throwable t) {
            Log.e(TAG, "apple-4-init异常Throwable=" + t);
        }
        
	}
	
	/**
	 * type selects the app and company strings and turns on the offline check. Only type 3 fails
	 * at once when offline. Other types go straight to the SDK.
	 */
	public static void order(final Activity actInstance, final String payCode, int type) {
        Log.e(TAG, "apple-执行4");
		// The offline failure goes through SdkManager.BuyFailure, while SDK results go through
		// SDKControler.
		if (type == 3 && !NetStateManager.isOnline(actInstance)) {
			actInstance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SdkManager.BuyFailure();
					Toast.makeText(actInstance, "支付失败，请检查联网配置！", Toast.LENGTH_SHORT).show();
				    Log.i(TAG, "apple-4-爱动漫-离线-获取失败=" + prices.get(payCode));
				}
			});
			return;
		}

		// A non-cancelable, modal dialog stops the player from touching the game until the SDK
		// answers through the Handler below.
		dialog = new LoadingProgressDialog(actInstance);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
        Log.i(TAG, "apple-执行4-dialog");

		
		// A missing code gives a null name. A missing price would throw when unboxed to the int
		// parameter.
		CasgameInterface.orderView(actInstance, goodNames.get(payCode), prices.get(payCode), appname(type), company(type),
						"4000000000", new Handler(Looper.getMainLooper()) {
							public void handleMessage(Message msg) {
								// what is read before posting to the UI thread, because the inner
								// Runnable can only capture a final local.
								final int what = msg.what;
                                Log.i(TAG, "apple-执行4-what=" + what);
								actInstance.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (dialog != null || dialog.isShowing()) {
											dialog.dismiss();
                                            Log.e(TAG, "apple-执行4-dialog.dismiss");

										}
										// 付费后调用，0 表示成功
										if (what == 0) {
											// A what of 0 counts as success; every other value is
											// reported as a failure.
											SDKControler.buySuccess();
                                            Log.i(TAG, "apple-4获取成功=" + prices.get(payCode));
										} else {
											SDKControler.buyFailed();
                                            Log.i(TAG, "apple-4获取失败=" + prices.get(payCode));
										}
									}
								});
								return;
							}

						}, 1,
						1,
						1, 0,
				        3, 1);
	}


    
    /**
     * Types 1 to 3 return the same company string, and any other type returns an empty string.
     */
    public static String company(int type) {
        if (type == 1) {
            return "示例游戏工作室";
        } else if (type == 2) {
            return "示例游戏工作室";
        } else if (type == 3) {
            return "示例游戏工作室";
        } else {
            return "";
        }
    }
    
    /**
     * Like company, this returns one name for types 1 to 3 and an empty string otherwise.
     */
    public static String appname(int type) {
        if (type == 1) {
            return "奔跑吧飞行球家族";
        } else if (type == 2) {
            return "奔跑吧飞行球家族";
        } else if (type == 3) {
            return "奔跑吧飞行球家族";
        } else {
            return "";
        }

    }
    
	// 弹出二次确认框，确认后再下单
	public static void CPAorder(final Activity activity, final String payCode, final int type) {
        Log.e("liny", "EgCPA CPAorder");
		float mylocalprice;
		// A price of 1 is shown as 0.1 yuan directly, rather than going through the division
		// below.
		if (prices.get(payCode) == 1) {
			mylocalprice = 0.1f;
		} else {
			// Integer division by 10 comes before the float multiply. For example, 400 becomes 40
			// and then 4.0, and 3001 becomes 300 and then 30.0, because the last digit is dropped.
			mylocalprice = prices.get(payCode) / 10 * 0.1f;
		}
		final float mylocalpriceFinal = mylocalprice;
		// The dialog is built on the UI thread because CPAorder may be called from another thread.
		// Any Throwable while building it is only printed, and no failure is reported.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					LinearLayout showcla = new LinearLayout(activity);
					TextView showclay = new TextView(activity);
					showclay.setText("点击确定表示二次确认购买");

					LinearLayout phone_LayoutAccount = new LinearLayout(activity);
					LinearLayout.LayoutParams imparmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					phone_LayoutAccount.setGravity(Gravity.CENTER_HORIZONTAL);
					imparmas.setMargins(10, 10, 10, 10);
					phone_LayoutAccount.setLayoutParams(imparmas);
					phone_LayoutAccount.addView(showclay);

					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setView(phone_LayoutAccount);
					// The title shows the item name and the yuan amount worked out above.
					alert.setTitle("尊敬的玩家，您即将购买" + goodNames.get(payCode) + "道具,资费" + mylocalpriceFinal + "元");

					alert.setCancelable(false);
					alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The real order starts only after confirmation. order then makes its
							// own network and SDK checks.
							order(activity, payCode, type);

						}
					});
					alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Cancelling reports a failure, so the caller always gets a result.
							SDKControler.buyFailed();

						}
					});
					alert.show();

				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}




    /**
     * Does nothing when online. Otherwise it shows a dialog that cannot be dismissed without
     * choosing a button.
     */
    public static void show_DialogCheckNet(final Context context) {
        if (!NetStateManager.isOnline(context)) {
            new AlertDialog.Builder(context).setTitle("请联网:").setMessage("    为了更好的游戏体验，请联网!").setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (!NetStateManager.isOnline(context)) {
                                // Opens the wireless settings and queues the same dialog again.
                                // The new dialog opens even before the player comes back from the
                                // settings screen.
                                context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                show_DialogCheckNet(context);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Choosing cancel moves to the quit prompt instead of letting the
                            // player stay offline.
                            showExit(context);
                        }
                    }).show();
        }
    }

    /**
     * Counterpart of show_DialogCheckNet. Either the game ends, or the player goes back to the
     * network prompt.
     */
    private static void showExit(final Context context) {
        new AlertDialog.Builder(context).setMessage("您将退出游戏？").setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Finishes the activity held in AppActivity.activity, not the context
                        // passed in.
                        AppActivity.activity.finish();
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Going back reopens the network check, which shows only if the device is
                        // still offline.
                        show_DialogCheckNet(context);
                    }
                }).show();
    }

}
