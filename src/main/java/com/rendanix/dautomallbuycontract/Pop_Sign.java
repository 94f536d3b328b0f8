/*
 * Lets the user draw a signature with a finger on a view added to the sign_pad frame. On OK it
 * renders the drawing onto a white bitmap, writes it as a PNG in the tempPath folder and returns
 * the file's absolute path as the result. Clear empties the drawn path without closing the popup.
 * A failed write shows a message box and leaves the popup open with no result set.
 */
package com.rendanix.dautomallbuycontract;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 서명 팝업. 손가락으로 그린 서명을 tempPath 아래 PNG로 저장하고 그 경로를 "sign"으로 돌려준다.
 */
public class Pop_Sign extends BaseActivity {

    /**
     * Created in onCreate before the buttons are wired; the tests reach it directly to dispatch
     * touch events.
     */
    SignView signView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_sign);

        signView = new SignView(this);
        ((FrameLayout) findViewById(R.id.sign_pad)).addView(signView);

        findViewById(R.id.sign_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.clear();
            }
        });

        findViewById(R.id.sign_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File folder = new File(tempPath);
                folder.mkdirs();
                // The millisecond timestamp gives the seller's and buyer's signatures separate
                // file names, so a second signature does not overwrite the first unless both are
                // saved within the same millisecond.
                File file = new File(folder, "sign_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream os = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality argument of 100 has no effect. The
                    // try-with-resources block closes the stream before the path is handed back.
                    signView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
                } catch (IOException e) {
                    messageBox(Pop_Sign.this, "저장 오류", "서명을 저장하지 못했습니다.");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("sign", file.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    static class SignView extends View {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only ACTION_DOWN starts a new subpath. Every other action, MOVE and UP included,
            // extends the current stroke with a straight segment to the touch point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, which is what makes the view receive the MOVE and
            // UP events that follow DOWN.
            return true;
        }

        void clear() {
            path.reset();
            invalidate();
        }

        Bitmap getBitmap() {
            // Width and height are raised to at least 1 because createBitmap rejects zero, which a
            // view not yet laid out reports. The new ARGB_8888 bitmap starts transparent, hence
            // the white fill before draw() paints the path over it through onDraw.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            draw(canvas);
            return bitmap;
        }
    }
}
