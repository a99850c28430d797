/*
 * A Picasso transformation that redraws a bitmap into a new one of the same size with its corners
 * rounded by a fixed radius in pixels.
 */
package com.beltevex.mylife.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso 圆角变换
 */
public class RangleTransForm implements Transformation {
    private int radius;

    public RangleTransForm(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Picasso expects the source to be recycled whenever a different bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The radius is part of the key so cached results for different radii stay apart.
        return "rangle_" + radius;
    }
}
