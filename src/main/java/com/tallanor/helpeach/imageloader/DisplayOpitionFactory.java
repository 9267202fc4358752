/*
 * Two shared Universal Image Loader option sets. Both cache in memory and on disk, wait 100 ms
 * before loading, decode as RGB_565 (two bytes per pixel, no alpha) and scale down by a
 * whole-number sample factor.
 */
package com.tallanor.helpeach.imageloader;

import android.graphics.Bitmap;

import com.tallanor.helpeach.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class DisplayOpitionFactory {

    public static DisplayImageOptions sDefaultDisplayOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .delayBeforeLoading(100)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    /**
     * For header images, icon_head_loading is shown while loading, for an empty URI and on
     * failure; default images instead reset the view before loading.
     */
    public static DisplayImageOptions sHeaderDisplayOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.mipmap.icon_head_loading)
            .showImageForEmptyUri(R.mipmap.icon_head_loading)
            .showImageOnFail(R.mipmap.icon_head_loading)
            .delayBeforeLoading(100)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();
}
