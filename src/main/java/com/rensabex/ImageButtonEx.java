/*
 * Draws the view in one of two modes, chosen by the fields set through setResourcesId and
 * setColor; onDraw never calls super, so ImageView's own drawing is replaced. With a resource id,
 * it draws that bitmap in an inner rectangle and overlays the color_mask bitmap, except for
 * layer_off. With only a color, it fills the whole view and then overlays the mask. With neither
 * set, nothing is drawn.
 */
package com.rensabex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gjsglk.gogj.R;

public class ImageButtonEx extends ImageView {
    Paint paint;
    public Context context;
    /**
     * -1 marks both fields as unset; the setters only store values, so a change shows at the next
     * draw.
     */
    private int rId = -1;
    private int color = -1;

    public ImageButtonEx(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
    }

    public ImageButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
    }

    public ImageButtonEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
    }

    public void setResourcesId(int id) {
        rId = id;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (rId != -1) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);

            Bitmap mBmp = BitmapFactory.decodeResource(context.getResources(), rId);
            Bitmap sBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.color_mask);

            // The target rectangle uses integer steps; for a 100-pixel width, left is 100/5 = 20
            // and right is 100/2*5/3 = 83.
            canvas.drawBitmap(mBmp, new Rect(0, 0, mBmp.getWidth(), mBmp.getHeight()), new Rect(getWidth() / 5, getHeight() / 5, getWidth() / 2 * 5 / 3, getHeight() / 2 * 5 / 3), paint);
            if (rId != R.drawable.layer_off) {
                canvas.drawBitmap(sBmp, new Rect(0, 0, sBmp.getWidth(), sBmp.getHeight()), new Rect(0, 0, getWidth(), getHeight()), paint);
            }
        } else {
            if (color != -1) {
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
                Bitmap sBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.color_mask);
                canvas.drawBitmap(sBmp, new Rect(0, 0, sBmp.getWidth(), sBmp.getHeight()), new Rect(0, 0, getWidth(), getHeight()), paint);
            }
        }
    }
}
