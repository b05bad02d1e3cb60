/*
 * Dialog subclass whose creation adds nothing beyond its base class.
 */
package com.dalrivo.platform;

import android.os.Bundle;

public class LongPressConflictDialog extends AbstractDialog {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
