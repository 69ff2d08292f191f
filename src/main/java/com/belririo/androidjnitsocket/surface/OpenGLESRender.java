/*
 * Implements the three GLSurfaceView.Renderer callbacks by only logging each call; it sets no
 * viewport and draws nothing, so a surface using it shows no drawn content.
 */
package com.belririo.androidjnitsocket.surface;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLESRender implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        Log.e("MyRenderer","onSurfaceCreated()------------------------------------------");
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        Log.e("MyRenderer","onDrawFrame()------------------------------------------");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.e("MyRenderer","onSurfaceChanged()------------------------------------------");
    }
}
