/*
 * Reports a fixed compatibility score of 100 when the XIAOMI manufacturer flag is set, otherwise
 * falling back to the inherited score.
 */
package com.dalrivo.framework.compat.xiaomi;

import android.content.Context;

import com.dalrivo.framework.compat.AbstractCompatibilityHandler;
import com.dalrivo.framework.util.Manufacturer;

public class XiaomiCompatibilityHandler extends AbstractCompatibilityHandler {

	public XiaomiCompatibilityHandler(Context context) {
		super(context);
	}

	@Override
	public int getCompatibility() {
		if (Manufacturer.XIAOMI) {
			return 100;
		}
		// Non-matching devices get the base handler's score unchanged.
		return super.getCompatibility();
	}
	
}
