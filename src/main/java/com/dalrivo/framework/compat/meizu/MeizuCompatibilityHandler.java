/*
 * Supplies Meizu defaults: gallery and screenshot folder paths under external storage, and a
 * compatibility score of 100 on Meizu devices.
 */
package com.dalrivo.framework.compat.meizu;

import android.content.Context;
import android.os.Environment;

import com.dalrivo.framework.compat.AbstractCompatibilityHandler;
import com.dalrivo.framework.util.Manufacturer;

import java.io.File;

/**
 * @description: 魅族的一些默认值
 */
public class MeizuCompatibilityHandler extends AbstractCompatibilityHandler {

    private final static String PHOTO = File.separator + "Photo";

    public MeizuCompatibilityHandler(Context context) {
        super(context);
    }

    @Override
    public int getCompatibility() {
        // Non-Meizu devices fall back to the base class score.
        return Manufacturer.MEIZU ? 100 : super.getCompatibility();
    }

    public String getGalleryPath() {
        return Environment.getExternalStorageDirectory().getPath() + CAMERA;
    }

    public String getScreenshotsPath() {
        // Screenshots sit one level deeper: storage root, then /Photo, then the inherited
        // screenshots suffix.
        return Environment.getExternalStorageDirectory().getPath() + PHOTO + SCREENSHOTS;
    }

}
