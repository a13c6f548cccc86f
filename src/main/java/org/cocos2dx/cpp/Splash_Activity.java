/*
 * Shows the qdsplash layout, then after 2 seconds starts AppActivity and finishes itself, unless
 * the activity is destroyed first.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.cynelio.fxq.m4399.R;

import java.util.Timer;
import java.util.TimerTask;

public class Splash_Activity extends Activity {

	TextView text;
	Button btn;
	/**
	 * Kept as a field so onDestroy can cancel the pending jump.
	 */
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qdsplash);
       
       // Called from onCreate, so timer is non-null by the time onDestroy runs.
       goToSplash2();
	}
	public void goToSplash2(){
		final Intent it = new Intent(Splash_Activity.this, AppActivity.class); // 你要转向的Activity   
        timer = new Timer(); 
        TimerTask task = new TimerTask() { 
         @Override 
         public void run() { 
          Splash_Activity.this.startActivity(it); 
          Splash_Activity.this.finish(); 
         } 
        }; 
        timer.schedule(task, 2000); //2秒后跳转 
	}

	@Override
	protected void onDestroy() {
		// Cancelling drops the scheduled task if it has not started yet, so a screen that is left
		// early does not launch AppActivity.
		timer.cancel(); // 已离开则不再跳转
		super.onDestroy();
	}
}
