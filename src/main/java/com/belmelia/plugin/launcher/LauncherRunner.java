/*
 * A settings page for the launcher action that stores a chosen app's package and class. The choice
 * comes only from the page's arguments, so fillSetting refuses until an app has been passed in.
 * The button forwards the same arguments to the chooser, and a successful result is handed
 * straight to the hosting activity, which then ends.
 */
package com.belmelia.plugin.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.util.LauncherUtils;

/**
 * The settings page of the launcher action. The app arrives in the arguments "package_name" and
 * "class_name" when the page is opened from AppChooserActivity; otherwise its button opens that
 * chooser, which saves the choice through a page of its own and ends this one.
 */
public class LauncherRunner extends ActionRunner<LauncherSetting> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.action_launcher_runner, container, false);
        Button choose = (Button) view.findViewById(R.id.action_launcher_choose);
        String packageName = getArguments().getString("package_name");
        if (!TextUtils.isEmpty(packageName)) {
            // With an app already chosen, the button shows that app's label instead of its default
            // text.
            choose.setText(LauncherUtils.getAppLabel(packageName, getArguments().getString("class_name")));
        }
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClassName(getActivity(), "com.dalrivo.platform.AppChooserActivity");
                // Passes the current arguments along, so the chooser receives whatever context
                // this page was opened with.
                intent.putExtras(getArguments());
                // Request code 1 is not checked in onActivityResult, so any result returned to
                // this fragment is handled the same way.
                startActivityForResult(intent, 1);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser leaves this page open, and the user can choose again.
        if (resultCode == Activity.RESULT_OK) {
            // The chooser's result and data are passed through unchanged as this activity's own
            // result.
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    @Override
    protected void fillSetting(LauncherSetting setting) throws InvalidActionSettingException {
        String packageName = getArguments().getString("package_name");
        if (TextUtils.isEmpty(packageName)) {
            // The button's own text doubles as the error message telling the user to choose an
            // app.
            throw new InvalidActionSettingException(getString(R.string.action_launcher_choose));
        }
        setting.setPackageName(packageName);
        // The class name is stored as given, and may be null if the arguments lack it.
        setting.setClassName(getArguments().getString("class_name"));
    }
}
