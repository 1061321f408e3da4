/*
 * Stand-in for the Cocos2d-x GL view (not the real engine): a GLSurfaceView with no renderer
 * that remembers the EGL configuration it was asked for.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private int[] mEglConfig;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
		super.setEGLConfigChooser(red, green, blue, alpha, depth, stencil);
		mEglConfig = new int[] { red, green, blue, alpha, depth, stencil };
	}

	@Override
	public String toString() {
		return "Cocos2dxGLSurfaceView EGL " + java.util.Arrays.toString(mEglConfig);
	}
}
