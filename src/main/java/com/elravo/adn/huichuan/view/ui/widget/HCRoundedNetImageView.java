package com.elravo.adn.huichuan.view.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.sdk.common.glide.SdkImgLoader;
import com.elravo.sdk.download.manager.view.roundimageview.RoundedImageView;

/**
 * A rounded image view that shows an image from the network; it keeps its own image until one loads.
 */
public class HCRoundedNetImageView extends RoundedImageView {

    public HCRoundedNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The url goes to the loader unchecked.
     */
    public void loadImage(String url) {
        SdkImgLoader.getInstance().decodeNetImage(url, new SimpleImageDecodeListener() {
            @Override
            public void onImageDecoded(String imageUrl, boolean success, Bitmap bitmap) {
                // A failed decode leaves the current image in place.
                if (success) {
                    setImageBitmap(bitmap);
                }
            }
        });
    }
}
