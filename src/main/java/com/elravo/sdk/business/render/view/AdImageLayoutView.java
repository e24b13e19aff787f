package com.elravo.sdk.business.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elravo.api.INativeAdImageLayout;
import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.common.Image;
import com.elravo.sdk.common.glide.SdkImgLoader;

import java.util.List;

/**
 * The SDK's own layout of a native ad's images, side by side, used when no render service is loaded.
 */
public class AdImageLayoutView extends LinearLayout implements INativeAdImageLayout {

    public AdImageLayoutView(Context context, List<Image> images, int width, int height) {
        super(context);
        setLayoutParams(new LayoutParams(width, height));
        // Null images give an empty layout that still has its size.
        if (images == null) {
            return;
        }
        for (Image image : images) {
            final ImageView view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Width 0 with weight 1 splits the width equally, e.g. three images in 900 px get 300
            // each.
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            SdkImgLoader.getInstance().decodeNetImage(image.getUrl(), new SimpleImageDecodeListener() {
                @Override
                public void onImageDecoded(String url, boolean success, Bitmap bitmap) {
                    // A failed decode leaves the view blank.
                    if (success) {
                        view.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    @Override
    public void destroy() {
        removeAllViews();
    }
}
