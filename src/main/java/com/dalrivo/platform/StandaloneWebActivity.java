/*
 * Reuses WebActivity unchanged under a separate activity class.
 */
package com.dalrivo.platform;

public class StandaloneWebActivity extends WebActivity {

}
