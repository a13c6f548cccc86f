/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (libcocos2dx). The real one loads the native
 * game and runs it in a GL view; this one only creates the GL view and shows it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}
}
