/*
 * Adapts the shared compatibility handler for Huawei devices by returning a fixed score of 100
 * there and building a screenshots path under the external storage Pictures folder.
 */
package com.dalrivo.framework.compat.huawei;

import android.content.Context;
import android.os.Environment;

import com.dalrivo.framework.compat.AbstractCompatibilityHandler;
import com.dalrivo.framework.util.Manufacturer;

import java.io.File;

public class HuaweiCompatibilityHandler extends AbstractCompatibilityHandler {

    private static final String PICTURES = File.separator + "Pictures";

    public HuaweiCompatibilityHandler(Context context) {
        super(context);
    }

    @Override
    public int getCompatibility() {
        // Scores 100 when the Huawei flag is set; otherwise uses the base class score.
        return Manufacturer.HUAWEI ? 100 : super.getCompatibility();
    }

    public String getScreenshotsPath() {
        // Joins the external storage root, the separator-prefixed Pictures segment and the
        // inherited SCREENSHOTS value.
        return Environment.getExternalStorageDirectory().getPath() + PICTURES + SCREENSHOTS;
    }
}
