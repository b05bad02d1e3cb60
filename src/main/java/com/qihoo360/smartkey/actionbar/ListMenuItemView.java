/*
 * Menu row view that shows a menu item's title and icon, hiding each part that is absent, and
 * mirrors the item's visibility and enabled state. onFinishInflate must run before initialize,
 * since it looks up the title and icon views that setTitle and setIcon use.
 */
package com.qihoo360.smartkey.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.smartkey.R;

import unnamed.MenuItemData;
import unnamed.MenuItemView;

public class ListMenuItemView
		extends
			LinearLayout
		implements
			MenuItemView {
	private MenuItemData menuItemData;
	private ImageView iconView;
	private TextView titleView;

	private Drawable itemBackground;
	/**
	 * -1 means onFinishInflate applies no text appearance to the title.
	 */
	private int textAppearance = -1;
	private Context itemContext;

	public ListMenuItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListMenuItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		// The background set in the layout, which onFinishInflate applies.
		itemBackground = getBackground();
	}

	@Override
	public void initialize(MenuItemData itemData) {
		menuItemData = itemData;

		// Hidden items become GONE, so they take no space in the list.
		setVisibility(itemData.isVisible() ? VISIBLE : GONE);

		final CharSequence title = itemData.getTitleForItemView(this);
		final int titleId = itemData.getTitleId();
		setTitle(title, titleId);
		setIcon(itemData.getIcon());

		setEnabled(itemData.isEnabled());
	}

	@Override
	public boolean prefersCondensedTitle() {
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Reapplies the background captured in the constructor once the children are inflated.
		setBackgroundDrawable(itemBackground);

		titleView = (TextView) findViewById(R.id.title);
		if (textAppearance != -1) {
			titleView.setTextAppearance(itemContext, textAppearance);
		}

		iconView = (ImageView) findViewById(R.id.icon);
	}

	public void setIcon(Drawable icon) {
		// A null icon hides the image view, and a non-null one shows it again.
		if (icon != null) {
			iconView.setImageDrawable(icon);
			if (iconView.getVisibility() != VISIBLE) {
				iconView.setVisibility(View.VISIBLE);
			}
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	public void setTitle(CharSequence title, int titleId) {
		if (title != null) {
			titleView.setText(title);
			// Visibility is written only when it differs from the target state.
			if (titleView.getVisibility() != VISIBLE) {
				titleView.setVisibility(VISIBLE);
			}
		} else {
			if (titleView.getVisibility() != GONE) {
				titleView.setVisibility(GONE);
			}
		}
	}
}
