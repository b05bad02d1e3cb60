/*
 * Reports a fixed compatibility score of 100 when Manufacturer.SAMSUNG is true, otherwise falls
 * back to the inherited score.
 */
package com.dalrivo.framework.compat.samsung;

import android.content.Context;

import com.dalrivo.framework.compat.AbstractCompatibilityHandler;
import com.dalrivo.framework.util.Manufacturer;

public class SamsungCompatibilityHandler extends AbstractCompatibilityHandler {
	public SamsungCompatibilityHandler(Context context) {
		super(context);
	}

	@Override
	public int getCompatibility() {
		if (Manufacturer.SAMSUNG) {
			// The fixed score replaces the inherited value instead of being combined with it.
			return 100;
		}
		return super.getCompatibility();
	}
}
