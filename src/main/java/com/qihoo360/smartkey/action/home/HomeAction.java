/*
 * Sends the user to the home screen: run records the press with SmartKeyManager, calls
 * ActivityUtil.collapseActivities, then starts the system home intent. The constructor adds flag 2
 * to the session as soon as the action is built.
 */
package com.qihoo360.smartkey.action.home;

import android.content.Intent;

import com.qihoo360.smartkey.statistics.SmartKeyManager;
import com.qihoo360.smartkey.util.ActivityUtil;
import com.dalrivo.framework.action.BaseAction;
import com.dalrivo.framework.annotation.ActionAnnotation;
import com.dalrivo.framework.session.Session;

@ActionAnnotation(
        icon = 2130837648,
        actionIcon = 2130837647,
        label = 2131492881,
        name = "Home")
public class HomeAction extends BaseAction <HomeSetting> {

    public HomeAction (Session session, HomeSetting setting) {
        super(session, setting);
        session.addFlags(2);
    }

    @Override
    public void run () {
        
        SmartKeyManager.getInstance().recordHome();

        ActivityUtil.collapseActivities(getContext());
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK lets startActivity work when the context from getContext() is not an activity.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        getContext().startActivity(mainIntent);
    }

}
