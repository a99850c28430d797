package com.beltevex.mylife.htmlspanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

import com.squareup.picasso.Picasso;

/**
 * Turns HTML text into a Spannable with Android's Html.fromHtml. Images are fetched and scaled
 * to the given width, so fromHtml must run off the main thread, as its callers do.
 */
public class HtmlSpanner {

    private Context context;
    private int width;

    // The callers' handlers ignore every message, so it is not kept.
    public HtmlSpanner(Context context, int width, Handler handler) {
        this.context = context;
        this.width = width;
    }

    public Spannable fromHtml(String html) {
        return new SpannableString(Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                try {
                    Bitmap bitmap = Picasso.with(context).load(source).get();
                    Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    drawable.setBounds(0, 0, width, bitmap.getHeight() * width / bitmap.getWidth());
                    return drawable;
                } catch (Exception e) {
                    return null;
                }
            }
        }, null));
    }
}
