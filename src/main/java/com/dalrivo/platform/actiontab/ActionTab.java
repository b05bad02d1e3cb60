/*
 * The base fragment for a home tab, built around the gesture string each subclass returns. The
 * gesture finds the tab's title string by a hash and the binding row whose id is the gesture, and
 * the binding's action id finds the action row. onResume rebuilds the icon and label from that
 * action's descriptor. For descriptors of the abstract type it also uses the setting stored under
 * gesture:actionId. Tapping the icon starts the action chooser for a result, passing the gesture
 * and the current action.
 */
package com.dalrivo.platform.actiontab;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivo.ResourceUtils;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionDescriptors;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.entity.ActionBinding;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.util.HashUtil;
import com.dalrivo.platform.R;

/**
 * A home tab: one gesture and the action bound to it. Tapping the action opens the chooser for the
 * gesture; the tab shows the stored binding again whenever it comes back.
 */
public abstract class ActionTab extends Fragment {

    /** The gesture this tab binds. */
    protected abstract String getGestureSignature();

    /** The gesture's name: the string "gesture_" + hash + "_signature". */
    private int getGestureName() {
        // Looked up by name at run time, so a string resource with exactly this pattern must exist
        // for every gesture a subclass returns.
        return ResourceUtils.getStringId("gesture_" + HashUtil.hash(getGestureSignature()) + "_signature");
    }

    /**
     * The header view is built apart from the page and returned for the caller to attach; the
     * layout's root must be a TextView.
     */
    public View createTabView(LayoutInflater inflater) {
        TextView tab = (TextView) inflater.inflate(R.layout.action_tab, null);
        tab.setText(getGestureName());
        return tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the container for layout params but does not attach, as onCreateView requires.
        View page = inflater.inflate(R.layout.action_tab_page, container, false);
        ((TextView) page.findViewById(R.id.action_tab_gesture)).setText(getGestureName());
        page.findViewById(R.id.action_tab_action_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser is named by a string, so renaming that activity breaks this only at
                // run time.
                Intent intent = new Intent().setClassName(getActivity(), "com.dalrivo.platform.ActionChooserActivity");
                intent.putExtra("gesture_signature", getGestureSignature());
                // Null when no action is bound; the entity travels as an extra, so ActionEntity
                // must be parcelable or serializable.
                intent.putExtra("action_entity", getBoundAction());
                // The tab shows a new choice because onResume runs again once the chooser closes
                // and re-reads the binding.
                startActivityForResult(intent, 1);
            }
        });
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageView icon = (ImageView) getView().findViewById(R.id.action_tab_action_icon);
        TextView label = (TextView) getView().findViewById(R.id.action_tab_action_label);
        ActionEntity entity = getBoundAction();
        // Both no bound action and an action name without a descriptor end in the empty choose
        // state.
        Action.ActionDescriptor<?, ?> descriptor = entity == null ? null : ActionDescriptors.getDescriptor(entity.getName());
        if (descriptor == null) {
            icon.setImageDrawable(null);
            label.setText(R.string.action_tab_choose);
        } else {
            icon.setImageResource(descriptor.getIcon());
            label.setText(descriptor.getLabel());
            // Only this descriptor type can describe a stored setting; others keep the plain
            // descriptor icon and label.
            if (descriptor instanceof Action.AbstractActionDescriptor)
                showSetting((Action.AbstractActionDescriptor) descriptor, entity, icon, label);
        }
    }

    /** What the gesture's stored setting names, such as the chosen app or the number to call. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void showSetting(Action.AbstractActionDescriptor descriptor, ActionEntity entity, ImageView icon, TextView label) {
        ActionSetting setting;
        try {
            // Setting rows use the key gesture, colon, action id, the same key SmartKeyDatabase
            // seeds, e.g. "**:" plus the acceleration action's id.
            setting = SmartKey.getInstance().getRepository(ActionDescriptors.getActionSettingClass(entity.getName()))
                    .findById(getGestureSignature() + ":" + entity.getId());
        } catch (ClassNotFoundException e) {
            // An unknown setting class leaves the descriptor's default icon and label in place.
            return;
        }
        Drawable drawable = descriptor.getActionIcon(setting);
        String text = descriptor.getActionLabel(setting), summary = descriptor.getSummary(setting);
        // Each part overrides the default only when the descriptor returns one; the summary goes
        // on a second line, as in text, "\n", summary.
        if (drawable != null)
            icon.setImageDrawable(drawable);
        if (text != null)
            label.setText(summary == null ? text : text + "\n" + summary);
    }

    /**
     * Two lookups: the binding by gesture id, then the action by the binding's action id; a
     * missing binding or an empty id gives null without the second query.
     */
    private ActionEntity getBoundAction() {
        SmartKey app = SmartKey.getInstance();
        ActionBinding binding = app.getRepository(ActionBinding.class).findById(getGestureSignature());
        String actionId = binding == null ? null : binding.getActionId();
        return TextUtils.isEmpty(actionId) ? null : app.getRepository(ActionEntity.class).findById(actionId);
    }
}
