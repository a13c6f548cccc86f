/*
 * Starts a paid purchase through the 4399 single-player operate center, picking the price and item
 * name for a three-digit pay code from tables chosen by the device's provider type. initSDK must
 * run first. It builds the global config, stores the SingleOperateCenter in a static field and
 * registers a listener. That listener reports failure through SdkManager and ServiceControler, or
 * grants the item through SDKControler. pay reads the provider type and passes the looked-up
 * strings to recharge, so it needs initSDK to have run and onDestroy not to have run since.
 */
package com.SyriTo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargeOrder;

import com.LCSDK.TelephoneUtils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.SdkManager;

public class SDK_Sisanjiu {
	public static final String TAG = "4399SDK-GameActivity";

	/**
	 * Set by initSDK, used by pay and cleared by onDestroy.
	 */
	private static SingleOperateCenter mOpeCenter;
	
	static public String payCode="";
	
	/**
	 * Passed to setOrientation in initSDK.
	 */
	public static int landscape = 0;//横屏
	public static int portrait = 1;//竖屏
	
	
	/**
	 * Prices keyed by pay code, used for provider type 1 and any type outside 1 to 3; the strings
	 * go unchanged to recharge, so "003" charges "4".
	 */
	public static Map<String, String> prices_mm = new HashMap<String, String>() { 
		{ 
		    put("001", "0.01"); 
		    put("002", "30"); 
		    put("003", "4"); 
		    put("004", "30"); 
		    put("005", "30");
		    put("006", "12");
		    put("007", "20");
		    put("008", "30");
		    put("009", "8");
		    put("010", "30");
		    put("011", "20");
		    put("012", "30");
		    put("013", "10");
		    put("014", "3");
		    put("015", "30");
		    put("016", "15");
		    put("017", "20");
		    put("018", "20");
		    put("019", "25");
		    put("020", "30");
		} 
	};
	/**
	 * Prices for provider type 3; same keys as prices_mm and the same values except "001".
	 */
	public static Map<String, String> prices_ai = new HashMap<String, String>() { 
		{ 
		    put("001", "0.1"); 
		    put("002", "30"); 
		    put("003", "4"); 
		    put("004", "30"); 
		    put("005", "30");
		    put("006", "12");
		    put("007", "20");
		    put("008", "30");
		    put("009", "8");
		    put("010", "30");
		    put("011", "20");
		    put("012", "30");
		    put("013", "10");
		    put("014", "3");
		    put("015", "30");
		    put("016", "15");
		    put("017", "20");
		    put("018", "20");
		    put("019", "25");
		    put("020", "30");
		} 
	};
	/**
	 * Prices for provider type 2; this table has no "013" but adds "021", "022" and "024", so a
	 * lookup of "013" returns null. SDK_WoShangDian also reads it.
	 */
	public static Map<String, String> prices_wo = new HashMap<String, String>() { 
		{ 
		    put("001", "0.1"); 
		    put("002", "30"); 
		    put("003", "4"); 
		    put("004", "30"); 
		    put("005", "30");
		    put("006", "12");
		    put("007", "20");
		    put("008", "30");
		    put("009", "8");
		    put("010", "30");
		    put("011", "20");
		    put("012", "30");
		    put("014", "3");
		    put("015", "30");
		    put("016", "15");
		    put("017", "20");
		    put("018", "20");
		    put("019", "25");
		    put("020", "30");
		    put("021", "10");
		    put("022", "10");
		    put("024", "10");
		} 
	};
	/**
	 * Names for provider type 2, with exactly the keys of prices_wo, so each code priced there
	 * also has a name.
	 */
	public static Map<String, String> goodNames_wo = new HashMap<String, String>() { 
	{ 
	    put("001", "飞行球家族新成员 "); 
	    put("002", "跳跳兔的宝藏"); 
	    put("003", "一包钻石");
	    put("004", "钻石宝箱"); 
	    put("005", "美美猪的鼓励"); 
	    put("006", "召唤跳跳兔"); 
	    put("007", "召唤企博博"); 
	    put("008", "飞行球家族大集合"); 
	    put("009", "技能觉醒"); 
	    put("010", "豪华技能套餐"); 
	    put("011", "一键满级"); 
	    put("012", "流光炫影"); 
	    put("014", "复活"); 
	    put("015", "贵族"); 
	    put("016", "神秘道具"); 
	    put("017", "挑战资助"); 	    
	    put("018", "三星助战"); 	    
	    put("019", "大嘴鸥的旅行囊"); 	    
	    put("020", "五星祝福"); 
	    put("021", "召唤炫影-枫叶");
		put("022", "召唤炫影-雪花");
		put("024", "召唤炫影-学年");
	} 
	};
	
	/**
	 * Names for every type but 2, with the same keys as prices_mm and prices_ai.
	 */
	public static Map<String, String> goodNames_mm = new HashMap<String, String>() { 
	{ 
	    put("001", "飞行球家族新成员 "); 
	    put("002", "跳跳兔的宝藏"); 
	    put("003", "一包钻石");
	    put("004", "钻石宝箱"); 
	    put("005", "美美猪的鼓励"); 
	    put("006", "召唤跳跳兔"); 
	    put("007", "召唤企博博"); 
	    put("008", "飞行球家族大集合"); 
	    put("009", "技能觉醒"); 
	    put("010", "豪华技能套餐"); 
	    put("011", "一键满级"); 
	    put("012", "流光炫影");
	    put("013", "召唤炫影");
	    put("014", "复活"); 
	    put("015", "贵族"); 
	    put("016", "神秘道具"); 
	    put("017", "挑战资助"); 	    
	    put("018", "三星助战"); 	    
	    put("019", "大嘴鸥的旅行囊"); 	    
	    put("020", "五星祝福"); 
	    
	} 
	};
	
	
	/**
	 * Quick-pay names for "001" to "012", read by SDK_WoShangDian.order when wait is true.
	 */
	public static Map<String, String> qucikpay_names = new HashMap<String, String>() { 
		{ 
		    put("001", "一小箱金币"); 
		    put("002", "特大箱金币"); 
		    put("003", "大型金币宝箱");
		    put("004", "巨型金币宝箱"); 
		    put("005", "神秘金币宝箱"); 
		    put("006", "史诗金币宝箱"); 
		    put("007", "一大袋钻石"); 
		    put("008", "小型宝石箱"); 
		    put("009", "大型宝石箱"); 
		    put("010", "巨型钻石宝箱");
		    put("011", "神秘钻石宝箱"); 
		    put("012", "史诗钻石宝箱"); 
		    
		} 
	};
	
	/**
	 * Paired with qucikpay_names by key: "005" charges "198" for the name stored under "005".
	 */
	public static Map<String, String> qucikpay_prices = new HashMap<String, String>() { 
		{ 
		    put("001", "6"); 
		    put("002", "12"); 
		    put("003", "30");
		    put("004", "68"); 
		    put("005", "198"); 
		    put("006", "298"); 
		    put("007", "6"); 
		    put("008", "20"); 
		    put("009", "30"); 
		    put("010", "68");
		    put("011", "198"); 
		    put("012", "298"); 
		} 	  
	};
	
	// type: 1 移动, 2 联通, 3 电信
	private static String showPrice(String paycode, int type) {
		
		String price;
		
		// Example: showPrice("013", 2) reads prices_wo, which lacks "013", so null is logged and
		// returned; a type of 0 or 4 falls to prices_mm.
		switch (type) {
		case 1:
			price = prices_mm.get(paycode);
			break;
		case 2:
			price = prices_wo.get(paycode);
			break;
		case 3:
			price = prices_ai.get(paycode);
			break;
			
		default:
			price = prices_mm.get(paycode);
			break;
			
		}
		
		Log.e("", "apple-showPrice() price = " + price + " / type = " + type);
		
		return price;
	}
	
	private static String showName(String paycode, int type) {
		
		String name;
		
		// Types 1 and 3 share goodNames_mm, which has the same keys as both prices_mm and
		// prices_ai.
		switch (type) {
		case 2:
			name = goodNames_wo.get(paycode);
			break;
			
		default:
			name = goodNames_mm.get(paycode);
			break;
			
		}
		
		Log.e("", "apple-showName() name = " + name + " / type = " + type);
		
		return name;
	}
	
	public static void initSDK(final Activity activity, final Context context){
		
		// The instance must be stored before init is called below and before pay can use it.
		mOpeCenter = SingleOperateCenter.getInstance();

		/**
		 * 需要在应用启动的第一个Activity的onCreate()中，初始化整个运营中心，且仅初始化一次
		 */
		
		new OperateCenterConfig.Builder(context)
				.setDebugEnabled(false)
				.setOrientation(landscape)
				.setSupportExcess(true)
				.setGameKey("116632")   //应用的Key. 不可取官方Demo的Key
				.setGameName("奔跑吧飞行球家族")  //应用的名称. 不可取官方Demo的游戏名.
				.build();
		/**
		 * 第一个参数为调用activity，
		 * 注意SingleRechargeListener回调请写成成员匿名回调对象
		 * 样式如下。
		 */
		SingleOperateCenter.SingleRechargeListener singleRechargeListener = new SingleOperateCenter.SingleRechargeListener() {


			// On success this only logs, because goods are granted in notifyDeliverGoods. On
			// failure it tells SdkManager and then shows a tip on the captured activity.
			@Override
			public void onRechargeFinished(boolean paied, String msg) {
				/**
				 * 单机充值支付完成结果通知
				 */
				Log.d(TAG, "Pay: [" + paied + ", " + msg + "]");

				if (paied)
				{
					// 已支付：物品在 notifyDeliverGoods 中发放
					Log.e("4399paySuc", "true");
				}
				else
				{
					SdkManager.BuyFailure();
					ServiceControler.TiShi(activity, "购买失败");
				}
			}

			// The returned flag tells the SDK whether the goods were delivered. It is true only
			// after SDKControler.buySuccess has run for a paid order, and false when paid is
			// false.
			@Override
			public boolean notifyDeliverGoods(boolean paid, RechargeOrder order) {
				/**
				 * 单机充值发放物品通知接口，以及离线充值查询支付到的充值订单发放物品通知接口
				 * 返回
				 *   true: 表示确认应用已成功收到发放物品指令并正常发放物品
				 *   false: 表示确认应用暂时未收到发放物品指令或者发放物品指令失败
				 *
				 * 注意：此处的返回值不是成功下单的返回值，应该根据应用实际游戏发放物品的结果返回
				 */
				if (paid){
					Log.d(TAG, "单机充值发放物品, [" + order + "]");
					SDKControler.buySuccess();
					return true;
				}else{
					Log.d(TAG, "单机充值查询到的订单状态不正常，建议不要发放物品");
					return false;
				}
			}
		};
		// Runs after the config is built above, with the listener that captured activity for its
		// failure tip.
		mOpeCenter.init(activity, singleRechargeListener);
		
	}

	public static void pay(final Context context, final String paycode, boolean QucikPay){
		
		Log.e("4399支付", "paycode="+paycode);
		
		// The type is read from the static AppActivity.activity, not from the context argument, so
		// that field must already be set.
		int type = TelephoneUtils.getProvidersType(AppActivity.activity);
		
		// Both lookups use the same type, so the price and the name come from matching tables; an
		// unknown code passes null for both.
		mOpeCenter.recharge(context, showPrice(paycode, type), showName(paycode, type));

	}
	
	
	/**
	 * After this, pay needs initSDK to run again, since the field is null.
	 */
	public static void onDestroy(){
		mOpeCenter.destroy();//SDK退出时应该以用户实际游戏的退出操作事件为准
		mOpeCenter=null;
	}
	
    
}
