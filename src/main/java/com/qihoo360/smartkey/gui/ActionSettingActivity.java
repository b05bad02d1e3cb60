/*
 * Shows the setting page of one action, built from the ActionFragment class named in that action's
 * ActionAnnotation, and reports the outcome to the caller as RESULT_OK or RESULT_CANCELED. The
 * caller passes the ActionEntity as "action_entity" and the gesture as "gesture_signature".
 * onCreate validates these, then either finishes at once or places the fragment in the container.
 * The confirm button saves the fragment and returns RESULT_OK, while cancel, back and a changed
 * "*" gesture all return RESULT_CANCELED. The activity listens for gesture changes from
 * registration in onCreate until finish.
 */
package com.qihoo360.smartkey.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.j256.ormlite.field.DatabaseField;
import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.receiver.CounterUpdateListener;
import com.qihoo360.smartkey.receiver.NotificationReceiver;
import com.dalrivo.framework.action.ActionException;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.annotation.ActionAnnotation;
import com.dalrivo.framework.entity.ActionEntity;

import java.io.Serializable;
import java.lang.reflect.Field;

public class ActionSettingActivity extends FragmentActivity implements View.OnClickListener, CounterUpdateListener {

	private String gestureSignature;

	private Button cancelButton, confirmButton;

	/**
	 * Any failure while instantiating or committing yields null, which onCreate turns into
	 * RESULT_CANCELED. The fragment receives all intent extras as arguments, including the entity
	 * and the gesture signature.
	 */
	private ActionFragment<?> createFragment(Class<? extends ActionFragment<?>> actionClass) {
		ActionFragment<?> fragment = null;
		try {
			fragment = actionClass.newInstance();
			fragment.setArguments(getIntent().getExtras());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.actionSettingContainer, fragment);
			transaction.addToBackStack(null);
			transaction.commit();

		} catch (Exception ex) {
			fragment = null;
		}
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_setting);
		cancelButton = (Button) findViewById(R.id.actionCancelButton);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.actionConfirmButton);
		confirmButton.setOnClickListener(this);

		Intent in = getIntent();
		Bundle bundle = in.getExtras();
		// Every early exit sets a result before finishing, so the caller's onActivityResult always
		// sees a definite code.
		if (bundle == null) {
			setResult(RESULT_CANCELED, getIntent());
			finish();
		} else {
			gestureSignature = bundle.getString("gesture_signature");
			NotificationReceiver.register(this);
			Serializable serializable = bundle.getSerializable("action_entity");
			if (serializable instanceof ActionEntity) {
				String name = ((ActionEntity) serializable).getName();
				if (name == null) {
					setResult(RESULT_CANCELED, getIntent());
					finish();
					return;
				}
				ActionAnnotation annotation = null;
				try {
					annotation = Class.forName(name).getAnnotation(ActionAnnotation.class);
				} catch (ClassNotFoundException e) {
				}
				if (annotation == null) {
					setResult(RESULT_CANCELED, getIntent());
					finish();
				} else {
					Class<?> fragmentClass = annotation.fragmentClass();
					// An action with no fragment class needs no settings, so it is accepted with
					// RESULT_OK.
					if (fragmentClass == null) {
						setResult(RESULT_OK, getIntent());
						finish();
					} else {
						if (!ActionFragment.class.isAssignableFrom(fragmentClass)) {
							setResult(RESULT_CANCELED, getIntent());
							finish();
						} else {
							@SuppressWarnings("unchecked")
							ActionFragment<?> fragment = createFragment((Class<? extends ActionFragment<?>>) fragmentClass);
							if (fragment == null) {
								setResult(RESULT_CANCELED, getIntent());
								finish();
								return;
							}
							// Entities with at most two persisted fields need no setting page and are saved directly
							Field[] fields = fragment.getEntityClass().getDeclaredFields();
							int count = 0;
							// Only fields declared on the entity class itself are counted, not
							// inherited ones. For example, two @DatabaseField fields give a count
							// of 2 and skip the page, while three keep it open.
							for (Field field : fields) {
								if (field.getAnnotation(DatabaseField.class) != null) {
									count++;
								}
							}
							if (count <= 2) {
								try {
									// A failed save is only logged; the result is still RESULT_OK.
									fragment.save();
								} catch (ActionException e) {
									e.printStackTrace();
								}
								setResult(RESULT_OK, getIntent());
								finish();
							}
						}
					}
				}
			} else {
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		}
	}

	@Override
	public void onGestureChanged(String signature, String former) {
		// Cancels the page only for the "*" gesture, and only when the new signature is non-empty
		// and differs from the former one.
		if (gestureSignature.equals("*") && !TextUtils.isEmpty(signature)
				&& !signature.equals(former) && !isFinishing()) {
			NotificationReceiver.unregister(this);
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
	}

	@Override
	public void finish() {
		// Unregistering here covers every exit path, including the early ones in onCreate.
		super.finish();
		NotificationReceiver.unregister(this);
		overridePendingTransition(0, R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		// Back always cancels and closes the activity, rather than popping the fragment that
		// createFragment added to the back stack.
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = getSupportFragmentManager();
		switch (v.getId()) {
		case R.id.actionCancelButton:
			setResult(RESULT_CANCELED, getIntent());
			finish();
			break;
		case R.id.actionConfirmButton:
			// The settings fragment is taken as the first one the manager holds. On
			// ActionException the page stays open and shows the message in a dialog titled with
			// the fragment's title.
			ActionFragment<?> fragment = (ActionFragment<?>) fm.getFragments().get(0);
			try {
				fragment.save();
				setResult(RESULT_OK, getIntent());
				finish();
			} catch (ActionException e) {
				new AlertDialog.Builder(this).setTitle(fragment.getTitle()).setMessage(e.getMessage())
						.setPositiveButton(android.R.string.yes, null).create().show();
			}
			break;
		}

	}
}
