/*
 * Shows the logo layout, then after 2 seconds starts Splash_Activity and finishes itself. The back
 * key is not passed to the default handling while this screen is up.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cynelio.fxq.m4399.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashLogoActivity extends BaseActivity {
	

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.logosplash);
	}
	
    @Override
	protected void initVariables() {
		
		final Intent it = new Intent(SplashLogoActivity.this, Splash_Activity.class); // 你要转向的Activity   
        Timer timer = new Timer(); 
        // TimerTask runs on the Timer's own background thread, not the UI thread.
        TimerTask task = new TimerTask() { 
         @Override 
         public void run() { 
          SplashLogoActivity.this.startActivity(it); 
          SplashLogoActivity.this.finish(); 
         } 
        }; 
        timer.schedule(task, 2000); //2秒后跳转 
	}

	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
		// For BACK this returns without calling super, so the Activity's default back handling
		// does not receive this key press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false; // 取消返回键是否能back
		} 
		return super.onKeyDown(keyCode, event);	
    } 
}
