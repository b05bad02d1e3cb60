/*
 * Compatibility handler that reports a fixed score when the Manufacturer.OPPO flag is set and
 * builds a screenshots path under external storage.
 */
package com.dalrivo.framework.compat.oppo;

import android.content.Context;
import android.os.Environment;

import com.dalrivo.framework.compat.AbstractCompatibilityHandler;
import com.dalrivo.framework.util.Manufacturer;

import java.io.File;

public class OppoCompatibilityHandler extends AbstractCompatibilityHandler {

  private static final String PICTURES = File.separator + "Pictures";
  
  public OppoCompatibilityHandler(Context context) {
    super(context);
  }
  
  @Override
  public int getCompatibility() {
    // Returns 100 only when Manufacturer.OPPO is true; otherwise the superclass decides.
    return Manufacturer.OPPO ? 100 : super.getCompatibility();
  }
  
  public String getScreenshotsPath() {
    // The path is rebuilt on each call from the current external storage directory, then Pictures,
    // then the inherited SCREENSHOTS suffix.
    return Environment.getExternalStorageDirectory().getPath() + PICTURES + SCREENSHOTS;
  }
}
