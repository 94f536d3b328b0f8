/*
 * Draws a View into a PNG file at path/filename one second after the request and reports the
 * outcome through Inf_ScreenShot. The capture runs on the main looper, and its result travels as a
 * Message to mHandler, which calls OnScreenShotResult with the constructor's iFlag on success or
 * -1 on failure.
 */
package com.rendanix.dautomallbuycontract;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.rendanix.dautomallbuycontract.inf.Inf_ScreenShot;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenShot {
    Context context;
    Inf_ScreenShot inf_screenShot;
    int iFlag = -1;
    String path;
    String filename;

    /**
     * mHandler is set up by its field initializer before this body runs, bound to the constructing
     * thread's Looper, so the object is built on a thread that has one, normally the main thread.
     */
    public ScreenShot(Context context, Inf_ScreenShot inf_screenShot, int iFlag, String path, String filename) {
        this.context = context;
        this.inf_screenShot = inf_screenShot;
        this.iFlag = iFlag;
        this.path = path;
        this.filename = filename;
    }


    public void takeScreenShot(final View view) {


        Handler mainHandler = new Handler(Looper.getMainLooper());
        // A what of 0 reaches mHandler but is skipped by handleMessage, so it produces no
        // callback.
        Message msg = mHandler.obtainMessage();
        msg.what = 0;
        mHandler.sendMessage(msg);


        mainHandler.postDelayed(new Runnable() {

            @Override

            public void run() {
                try {
                    // The view's size is read after the delay; a view with width or height 0 makes
                    // createBitmap throw, and the catch below reports -1.
                    Bitmap screenBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(screenBitmap);
                    view.draw(c);
                    File folder = new File(path);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    File file = new File(path, filename);

                    // An existing file with the same name is replaced. A file that can't be
                    // written ends in the outer catch, which reports the failure.
                    try (FileOutputStream os = new FileOutputStream(file, false)) {
                        // PNG is lossless, so the quality value 90 has no effect on the output.
                        screenBitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
                        os.flush();
                    }
                    view.setDrawingCacheEnabled(false);
                    // Asks the media scanner to index the new file so other apps can find it.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    Bundle bun = new Bundle();
                    bun.putString("ISSEND", "0");
                    Message msg = mHandler.obtainMessage();
                    msg.setData(bun);
                    msg.what = 1;
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle bun = new Bundle();
                    bun.putString("ISSEND", "-1");
                    Message msg = mHandler.obtainMessage();
                    msg.setData(bun);
                    msg.what = -1;
                    mHandler.sendMessage(msg);

                }
            }
        }, 1000);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 and -1 carry ISSEND; "0" passes iFlag back to the caller and any other value
            // passes -1.
            if (msg.what != 0) {
                String isSendYn = msg.getData().getString("ISSEND");
                if ("0".equals(isSendYn)) {
                    inf_screenShot.OnScreenShotResult(iFlag, filename);
                } else {
                    inf_screenShot.OnScreenShotResult(-1, filename);
                }
            }
        }
    };
}
