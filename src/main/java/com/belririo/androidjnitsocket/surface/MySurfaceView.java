/*
 * Shows a GL surface whose renderer issues no draw calls and, when asked, saves the current frame
 * as a JPEG file. A caller sets the shared shouldTakePic flag through setShouldTakePic; on the GL
 * thread, MyRenderer.onDrawFrame checks and clears it, reads the framebuffer at the size recorded
 * in onSurfaceChanged, swaps colour bytes, flips rows, compresses to JPEG and writes
 * photo_<millis>.jpeg under the external storage Insight folder. Because the render mode is
 * RENDERMODE_WHEN_DIRTY, the flag is only acted on when a frame is next drawn.
 */
package com.belririo.androidjnitsocket.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MySurfaceView extends GLSurfaceView {

    private MyRenderer renderer;
    File tempDir;
    /**
     * Written on the caller's thread, then read and cleared on the GL thread in onDrawFrame.
     */
    boolean shouldTakePic = false;
    OpenGLESRender openGLESRender = new OpenGLESRender();

    public MySurfaceView(Context context)
    {
        super(context);
        // setRenderer must come before setRenderMode, because GLSurfaceView creates its render
        // thread in setRenderer and setRenderMode uses that thread. MyRenderer takes the photos.
        renderer = new MyRenderer();
        setRenderer(renderer);

        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        Log.e("MySurfaceView","MySurfaceView---------");
    }

    /**
     * Same renderer setup as the one-argument constructor; this form is the one Android uses when
     * inflating the view from layout XML.
     */
    public MySurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        renderer = new MyRenderer();
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Setting true does not itself draw a frame; the capture waits for the next onDrawFrame, for
     * example after requestRender.
     */
    public void setShouldTakePic(boolean shouldTakePic)
    {
        this.shouldTakePic = shouldTakePic;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e("MySurfaceView","onDraw---------");
    }

    class MyRenderer implements Renderer
    {
        int surfaceWidth;
        int surfaceHeight;

        public MyRenderer()
        {
            Log.e("MyRenderer","MyRenderer()------------------------------------------");
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            Log.e("MySurfaceView","onSurfaceCreated------------------------------------------");

        }

        /**
         * onDrawFrame sizes its pixel arrays and read area from these two values.
         */
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            GLES20.glViewport(0, 0, width, height);
            surfaceWidth = width;
            surfaceHeight = height;
        }

        public void onDrawFrame(GL10 gl)
        {
            Log.e("onDrawFrame(GL10 gl) ", "11");
            try {
                if (shouldTakePic)//检查是否需要拍照
                {
                    Log.e("onDrawFrame(GL10 gl) ", "if (shouldTakePic)1");
                    shouldTakePic = false; // 只拍一次
                    // One int per pixel: a 640x480 surface gives 307200 entries in each array.
                    int b[] = new int[surfaceWidth * surfaceHeight];
                    int bt[] = new int[surfaceWidth * surfaceHeight];
                    IntBuffer ib = IntBuffer.wrap(b);
                    ib.position(0);
                    // glReadPixels 从下往上读取，图像是上下颠倒的
                    GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

                    Bitmap bitmap_t= Bitmap.createBitmap(surfaceWidth, surfaceHeight,
                            Bitmap.Config.RGB_565);
                    bitmap_t.copyPixelsFromBuffer(ib);

                    // 交换R、B通道并上下翻转
                    for (int i=0;i<surfaceHeight;i++){
                        for(int j=0;j<surfaceWidth;j++){
                            // Keeps bytes 1 and 3 and swaps bytes 0 and 2 while moving row i to
                            // row surfaceHeight-i-1: pixel 0x11223344 becomes 0x11443322, and with
                            // height 4 row 0 lands in row 3.
                            bt[(surfaceHeight-i-1)*surfaceWidth+j] = (b[i*surfaceWidth+j]&0xFF00FF00
                                    |((b[i*surfaceWidth+j]<<16)&0x00FF0000)
                                    |((b[i*surfaceWidth+j]>>16)&0x000000FF));
                        }
                    }
                    Bitmap bitmap = Bitmap.createBitmap(bt, surfaceWidth, surfaceHeight,
                            Bitmap.Config.RGB_565);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Compressed in memory at quality 90, then copied to the file below.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
                            baos);
                    byte[] datas = baos.toByteArray();
                    ByteArrayInputStream isBm = new ByteArrayInputStream(
                            datas);
                    String fName = "photo_"
                            + System.currentTimeMillis() + ".jpeg";
                    tempDir = new File(
                            Environment.getExternalStorageDirectory()+File.separator+"Insight");
                    Log.e("onDrawFrame(GL10 gl) ", "if (shouldTakePic)2:"+tempDir);
                    tempDir.mkdirs();
                    File tempFile = new File(tempDir, fName);
                    // try-with-resources closes the file stream even if a write throws; closing
                    // isBm and recycling the bitmap happen only after a full copy.
                    try (FileOutputStream fosM = new FileOutputStream(tempFile)) {
                        byte[] buf = new byte[1024];
                        int ch;
                        while ((ch = isBm.read(buf)) > 0) {
                            fosM.write(buf, 0, ch);
                        }
                        isBm.close();
                        bitmap.recycle();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }



    }

}
