/*
 * Hosts the settings page for one action. It reads a serialized ActionEntity from the launching
 * intent, looks up the action's descriptor by name, and places the descriptor's runner fragment
 * into the container. When the runner's setting class has at most two annotated persisted fields,
 * the setting is saved at once and the activity closes; otherwise the user confirms with the
 * positive button. RESULT_OK is set only after a successful save, while other exits set
 * RESULT_CANCELED or leave the result unset.
 */
package com.dalrivo.platform;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.j256.ormlite.field.DatabaseField;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionDescriptors;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.entity.ActionEntity;

import java.io.Serializable;
import java.lang.reflect.Field;

public class ActionSettingActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Area behind the page; a tap on it closes the activity without setting a result.
     */
    private FrameLayout backgroundLayer;
    private Button negativeButton;
    private Button positiveButton;

    /**
     * Entity from the "action_entity" extra; it stays null when the extras are missing or hold
     * another type, and its name keys the preference cleared on save.
     */
    private ActionEntity actionEntity;

    /**
     * App-private preferences file named after the package; it is only used to drop the "plugin:"
     * key for this action.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_action_setting);
        backgroundLayer = (FrameLayout)findViewById(R.id.activity_action_setting_pressed);
        backgroundLayer.setOnClickListener(this);

        String packageName = getPackageName();
        preferences = getSharedPreferences(packageName, Context.MODE_PRIVATE);

        negativeButton = (Button)findViewById(R.id.activity_action_setting_btn_negative);
        negativeButton.setOnClickListener(this);

        positiveButton = (Button)findViewById(R.id.activity_action_setting_btn_positive);
        positiveButton.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        // Without extras there is no action to configure, so the caller gets RESULT_CANCELED.
        if (extra == null) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
        } else {
            Serializable entityExtra = extra.getSerializable("action_entity");
            if (entityExtra instanceof ActionEntity) {
                actionEntity = (ActionEntity) entityExtra;

                String actionName = actionEntity.getName();
                // An unknown action name has no descriptor and cancels the page.
                Action.ActionDescriptor<?, ?> desc = ActionDescriptors.getDescriptor(actionName);
                if (desc == null) {
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                } else {
                    Class<? extends ActionRunner<?>> runnerClass = desc.getRunnerClass();
                    if (runnerClass != null) {
                        ActionRunner<?> actionRunner = createFragment(runnerClass);
                        if (actionRunner == null) {
                            setResult(RESULT_CANCELED, getIntent());
                            finish();
                            // finish only schedules the close, so the return keeps the rest of
                            // onCreate from using a null runner.
                            return;
                        }

                        // Counts only fields declared on the setting class itself, because
                        // getDeclaredFields skips inherited ones. Example: fields a and b
                        // annotated with DatabaseField and c unannotated give 2, so the setting is
                        // saved at once; a third annotated field gives 3 and the page waits for
                        // the positive button.
                        int persistedFields = 0;
                        Class<?> clsSetting = actionRunner.getSettingClass();
                        Field[] fields = clsSetting.getDeclaredFields();
                        for (Field field : fields) {
                            if (field.getAnnotation(DatabaseField.class) != null) {
                                ++persistedFields;
                            }
                        }

                        // With few persisted fields the setting is saved right away
                        if (persistedFields <= 2) {
                            try {
                                actionRunner.saveSetting();
                            } catch (InvalidActionSettingException e) {
                                e.printStackTrace();
                                // Not saved: the page stays, and its OK button shows why.
                                return;
                            }

                            setResult(RESULT_OK, getIntent());
                            this.getCallingActivity().getClassName();

                            finish();
                        }
                    } else {
                        setResult(RESULT_CANCELED, getIntent());
                        finish();
                    }
                }
            } else {
                setResult(RESULT_CANCELED, getIntent());
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        FragmentManager fm = getSupportFragmentManager();
        if (R.id.activity_action_setting_btn_negative == id) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
    }
    else if (R.id.activity_action_setting_btn_positive == id) {
            // Takes the first fragment the manager reports as the runner placed by createFragment.
            ActionRunner<?> runner = (ActionRunner<?>)fm.getFragments().get(0);

            try {
                runner.saveSetting();
                setResult(RESULT_OK, getIntent());
                finish();

                // finish only schedules the close, so this cleanup still runs; the action's
                // "plugin:" key is removed only when present, and commit writes it synchronously.
                if (actionEntity != null) {
                    String key = "plugin:" + actionEntity.getName();
                    if (preferences.contains(key)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove(key);
                        editor.commit();
                    }
                }

            } catch (InvalidActionSettingException e) {
                // Save failed: the page stays open and the exception message is shown under the
                // runner's title.
                Dialogs.showAlert(ActionSettingActivity.this, runner.getTitle(), e.getMessage(), android.R.string.ok);
            }

        } else if (R.id.activity_action_setting_pressed == id) {
            // Closes without calling setResult.
            finish();
        }
    }

    @Override
    public void finish() {
        // Every close, including those from onCreate, uses no enter animation and slides this page
        // out to the bottom.
        super.finish();
        super.overridePendingTransition(0, R.anim.activity_out_to_bottom);
    }

    /**
     * Builds the runner through its no-argument constructor, gives it the activity's full extras
     * (including "action_entity") as arguments, and puts it into the fragment container; any
     * exception, such as a missing public constructor, yields null so onCreate can cancel.
     */
    private ActionRunner<?> createFragment(Class<? extends ActionRunner<?>> clazz) {
        try {
            final ActionRunner<?> runner = clazz.newInstance();
            runner.setArguments(getIntent().getExtras());

            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.action_fragment_container, runner);
            ft.addToBackStack(null);
            ft.commit();

            return runner;

        } catch (Exception x) {
            return null;
        }
    }
}
