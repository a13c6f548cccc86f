/*
 * Starts a payment through the dcLoader Utils singleton, reusing the price and name tables held in
 * SDK_Sisanjiu. order posts all of its work to the UI thread. With wait true it uses the quick-pay
 * tables. Otherwise a SIM state of 1 opens the pay window with a mapped code, and any other state
 * picks tables by provider type before calling pay. preorder is order with wait set to true.
 */
package com.SyriTo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.LCSDK.TelephoneUtils;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.Map;

public class SDK_WoShangDian {
	public static final String TAG = "*** SDK_WoShangDian";
	public static int isWoShangDian = 1;
	public static boolean isFirstInit = true;
	public static int isWoInit = 0;

	/**
	 * Maps each code to itself, with the same keys as SDK_Sisanjiu.prices_wo; a code missing here,
	 * such as "013", leads to the tip instead of the pay window.
	 */
	static Map<String, String> WoSDPayCodes = new HashMap<String, String>() { // 沃商店
		{
			put("001", "001");
			put("002", "002");
			put("003", "003");
			put("004", "004");
			put("005", "005");
			put("006", "006");
			put("007", "007");
			put("008", "008");
			put("009", "009");
			put("010", "010");
			put("011", "011");
			put("012", "012");
			put("014", "014");
			put("015", "015");
			put("016", "016");
			put("017", "017");
			put("018", "018");
			put("019", "019");
			put("020", "020");
			put("021", "021");
			put("022", "022");
			put("024", "024");
		}
	};

	public static ProgressDialog loadingDialog = null;
	
	public static void initPayContext(final Activity activity, final Utils.UnipayPayResultListener listener) {
	}

	public static void order(final Activity activity, final String payCode, final boolean wait) {
		
		Log.e("*** SDK_WoShangDian", "apple-order2-进入2");
	
		// Lookups and payment run on the UI thread, so order returns before any payment starts.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                

				// Every branch that reaches pay overwrites this value, possibly with null for an
				// unknown code.
				String price = "0.01";
				// Holds an item name, not a code, and is passed to pay as the item name.
				String paycode = "";
				if(wait)
				{
					price = SDK_Sisanjiu.qucikpay_prices.get(payCode);
					paycode = SDK_Sisanjiu.qucikpay_names.get(payCode);
				}
				else
				{
					
					// This branch returns early in both outcomes, so pay is never called when the
					// SIM state is 1.
					if (TelephoneUtils.getSimState(activity) == 1)
					{
						String spid = WoSDPayCodes.get(payCode);	
						if(spid != null)
							Utils.getInstances().gotoPayWindow(spid);
						else
							ServiceControler.TiShi(activity, "请用沃商店支付");
						return;
					}
					// 2: 联通
					switch(TelephoneUtils.getProvidersType(activity))
					{
					// Only type 2 uses the type-2 tables; type 3 falls to prices_mm here, unlike
					// SDK_Sisanjiu.showPrice, which uses prices_ai.
					case 2:
						price = SDK_Sisanjiu.prices_wo.get(payCode);
						paycode = SDK_Sisanjiu.goodNames_wo.get(payCode);
						break;					
					default:
						price = SDK_Sisanjiu.prices_mm.get(payCode);
						paycode = SDK_Sisanjiu.goodNames_mm.get(payCode);
						break;
        			}
					
				}
				
				Log.e("apple-换-01市面上的商店", "paycode="+paycode+" price="+price);
				

				// Only exceptions thrown by the pay call itself land in the catch, which reports
				// failure and shows a tip; later results go to the comibnation listener.
				try {
					Log.e("apple-4399GrodSend", "apple- 准备请求计费  QucikPay="+wait+ "price="+price);
					Utils.getInstances().pay(activity, price, paycode, null,
							new comibnation(activity, price, paycode, null));
					
				} catch (Exception e) {
					e.printStackTrace();
					SDKControler.buyFailed();
					ServiceControler.TiShi(activity, "购买失败");
				}
			}
		});
	}

	public static void preorder(Activity actInstance, String payCode) {
		// The log runs as soon as the work is posted, before the payment has run.
		order(actInstance, payCode, true);
		Log.e("*** SDK_WoShangDian", "preorder 结束");
	}
	
}
