/*
 * Template activity: subclasses build their views first, then their variables, right after the
 * platform's onCreate.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because views are set up before variables, initViews cannot rely on anything
		// initVariables sets.
		initViews(savedInstanceState);
		initVariables();
	}

	protected abstract void initViews(Bundle savedInstanceState);

	protected abstract void initVariables();
}
