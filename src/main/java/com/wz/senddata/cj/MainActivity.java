/*
 * A test screen whose buttons each send one Manager request with fixed sample arguments (a lottery
 * request, a contact-info request with a sample phone number, and a redeem-code request). Each
 * request's result callback wraps the returned string in a Message and posts it to hand, which
 * writes it into tv.
 */
package com.wz.senddata.cj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.cynelio.fxq.m4399.R;

@SuppressLint("HandlerLeak") public class MainActivity extends Activity {
	private Button isOpne;
	private Button sendInfo;//发送手机号码
	private Button choujiang;//去抽奖
	private Button code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tv = (TextView)findViewById(R.string.confirm_title);
		isOpne = (Button)findViewById(R.string.ensure);
		isOpne.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		} );
		choujiang=(Button)findViewById(R.string.cancel);
		choujiang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The result is not written to tv here; it is posted through hand, whose
				// handleMessage runs on the Looper of the thread that built hand.
				Manager.sendLotteryRequest(MainActivity.this, "000000", new ResultInterface() {
					@Override
					public void result(String value) {
						Message msg = new Message();
						msg.obj = value;
						hand.sendMessage(msg);
					}
				});
			}
		});
		sendInfo=(Button)findViewById(R.string.processing);
		sendInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Manager.sendContactInfoRequest(MainActivity.this, "000000", "13000000000", new ResultInterface() {
					@Override
					public void result(String value) {
						Message msg = new Message();
						msg.obj = value;
						hand.sendMessage(msg);
					}
				});
			}
		});
		code=(Button)findViewById(R.string.m4399_default_content_description);
		code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Manager.sendRedeemcodeRequest(MainActivity.this, "4353453", new ResultInterface() {
					
					@Override
					public void result(String value) {
						Message msg=new Message();
						msg.obj=value;
						hand.sendMessage(msg);
					}
				});
			}
		});
	}
	/**
	 * The field initializer runs while the Activity is constructed, so this no-argument Handler
	 * binds to that thread's Looper. handleMessage casts obj to String, so any other object type
	 * would throw ClassCastException.
	 */
	private Handler hand = new Handler(){
		public void handleMessage(Message msg) {
			String s=(String)msg.obj;
			tv.setText(s);
		};
	};
	/**
	 * tv is assigned in onCreate, and messages are only posted after a button click, so
	 * handleMessage never runs before tv is set.
	 */
	private TextView tv;
}
