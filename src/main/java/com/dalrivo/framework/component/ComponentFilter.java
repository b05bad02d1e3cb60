package com.dalrivo.framework.component;

/**
 * Marks an activity that starts SmartKeyService itself; when the app declares one, the
 * application does not start the service at launch.
 */
public interface ComponentFilter {
}
