/*
 * Callbacks a Session gives its listeners when it starts and when it is destroyed.
 */
package com.dalrivo.framework.session;

public interface SessionListener {

    void onDestroy(Session session);

    void onStart(Session session);
}
