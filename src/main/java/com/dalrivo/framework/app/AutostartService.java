package com.dalrivo.framework.app;

import android.app.Service;

/**
 * 需要开机自启动的Service必须继承自此类
 * 
 *
 */
public abstract class AutostartService extends Service {
	
}
