// Stand-in for Fresco's SimpleDraweeView: an ImageView whose setImageURI loads an http(s)
// image off the main thread and shows it; null clears it.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private Uri current;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(final Uri uri) {
        current = uri;
        if (uri == null) {
            setImageDrawable(null);
            return;
        }
        // Unlike Fresco, nothing is cached: each call downloads the image again.
        new Thread(() -> {
            try (InputStream in = new URL(uri.toString()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                post(() -> {
                    if (uri.equals(current) && bitmap != null) {
                        setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // no image: the view keeps what it shows
            }
        }).start();
    }
}
