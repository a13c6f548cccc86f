/*
 * Stand-in for the cocos2d-x engine's GL view (libcocos2dx). There is no GL thread here:
 * queueEvent runs the event at once, where the engine would run it on its GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView instance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	@Override
	public void queueEvent(Runnable r) {
		// The event has finished when this returns, unlike GLSurfaceView, which may return before
		// it runs.
		r.run();
	}
}
