package com.dalrivo.framework.compat.motorola;

import android.content.Context;

import com.dalrivo.framework.compat.AbstractCompatibilityHandler;
import com.dalrivo.framework.util.Manufacturer;

/**
 * Compatibility handler for motorola devices
 *
 */
public class MotorolaCompatibilityHandler extends AbstractCompatibilityHandler {

    /**
     * Constructor
     *
     * @param context to be sent to the handler
     */
    public MotorolaCompatibilityHandler(Context context) {
        super(context);
    }

    @Override
    public int getCompatibility() {
        // Motorola devices get a fixed score of 100; every other device falls back to the base
        // handler's score.
        if (Manufacturer.MOTOROLA) {
            return 100;
        } else {
            return super.getCompatibility();
        }
    }
}
