/*
 * Saves a PNG snapshot of an Activity's window to a given file. shoot creates any missing parent
 * directories and opens the output stream, then asks takeScreenShot for a bitmap. takeScreenShot
 * renders the decor view through its drawing cache and crops off the rows above the visible
 * display frame. Compression writes straight into the stream, which the finally block flushes and
 * closes.
 */
package com.belririo.androidjnitsocket.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("all")
public class ScreenShot_simple {

    /**
     * A null file returns before anything is created. A FileNotFoundException from opening the
     * stream is printed and not rethrown, so the caller cannot tell whether a file was written.
     */
    public static void shoot(Activity a, File file) {
        FileOutputStream fos = null;
        try {
            if (file == null){
                return;
            }

            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value 100.
            ScreenShot_simple.takeScreenShot(a).compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // This runs whenever the stream was opened, including when compress throws, so the
            // file handle does not stay open.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 获取指定Activity的截屏
    private static Bitmap takeScreenShot(Activity activity) {
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        // Enabling and building the cache first lets getDrawingCache return a bitmap of the whole
        // decor view, including the status bar area.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height. For example, top 72 with
        // a display height of 1920 keeps rows 72 to 1919, giving a bitmap 1848 rows tall.
        int statusBarHeight = frame.top;

        // 获取屏幕长和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay()
                .getHeight();
        // 去掉状态栏
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
                - statusBarHeight);
        // The cache is destroyed only after createBitmap has produced the cropped result.
        view.destroyDrawingCache();
        return b;
    }
}
