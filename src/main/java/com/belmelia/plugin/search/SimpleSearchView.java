/*
 * Search box built from a text field, clear, search and voice buttons, a progress bar and a type
 * toggle. A text watcher shows the clear and search buttons while text is present and the voice
 * button while the field is empty. setLoading drives the progress bar and plays a move-left
 * animation on the field when loading ends with a result; the animating flag keeps that animation
 * from restarting mid-run. Listener setters forward to the inner views, except the close listener,
 * which the clear button calls itself.
 */
package com.belmelia.plugin.search;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmelia.plugin.search.util.KeyboardUtils;

public class SimpleSearchView extends RelativeLayout {

	private EditText input;
	private ImageView clearButton;
	private ImageView searchButton;
	private ImageView voiceButton;
	private ProgressBar progressBar;
	private Animation moveLeftAnimation;
	private OnClickListener closeListener;

	private ImageView typeIcon;
	private CheckBox typeToggle;
	/**
	 * True between the move-left animation's start and end callbacks.
	 */
	private boolean animating = false;

	public SimpleSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public SimpleSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SimpleSearchView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		View layout = inflate(context, R.layout.action_search_search_view, this);
		// In the layout editor only the layout is inflated, and the child fields stay null there.
		if (!isInEditMode()) {
			input = (EditText) layout
					.findViewById(R.id.search_view_edit);
			clearButton = (ImageView) layout
					.findViewById(R.id.search_view_clean);
			searchButton = (ImageView) layout
					.findViewById(R.id.search_view_btn);
			voiceButton = (ImageView) layout
					.findViewById(R.id.search_view_voice);
			progressBar = (ProgressBar) layout
					.findViewById(R.id.search_view_progressBar);
			typeIcon = (ImageView) layout
					.findViewById(R.id.search_view_type_icon);
			typeToggle = (CheckBox) layout
					.findViewById(R.id.search_view_type_toggle);
			moveLeftAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.action_search_query_move_left);
			moveLeftAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							animating = true;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							animating = false;
						}
					});
			input.setFocusable(true);
			input.setFocusableInTouchMode(true);
			input.addTextChangedListener(new QueryTextWatcher());
			clearButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close listener runs before the text is cleared, so it can still read the
					// old text.
					if (closeListener != null)
						closeListener.onClick(v);
					input.setText("");
					input.requestFocusFromTouch();
					KeyboardUtils.showKeyboard(input);
				}
			});
		}
	}

	public void setButtonView(int visibility) {
		searchButton.setVisibility(visibility);
	}

	public void setTypeButtonShow(boolean isShow) {
		if (isShow) {
			typeToggle.setVisibility(View.VISIBLE);
			typeIcon.setVisibility(View.VISIBLE);
		} else {
			typeToggle.setVisibility(View.GONE);
			typeIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * When status is true, the progress bar shows. When false, it hides, and the move-left
	 * animation plays if hasResult is true and no animation is running. SearchFloatCard passes
	 * (false, true) when a page finishes and (false, false) on error.
	 */
	public void setLoading(boolean status,boolean hasResult) {
		if (status) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			if (!animating && hasResult) {
				input.startAnimation(moveLeftAnimation);
			}

			progressBar.setVisibility(View.GONE);
		}
	}

	public void focusInput() {
		input.requestFocus();
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		input.setOnEditorActionListener(listener);
	}

	/**
	 * Puts the cursor at the end of the new text.
	 */
	public void setText(String text) {
		input.setText(text);
		input.setSelection(input.getText().length());
	}

	public String getText() {
		return input.getText().toString();
	}

	public Editable getEditable() {
		return input.getText();
	}

	public void setOnSearchListener(OnClickListener listener) {
		searchButton.setOnClickListener(listener);
	}

	public void setOnEdittextTouchListener(OnTouchListener listener) {
		input.setOnTouchListener(listener);
	}

	public void setOnCloseClickListener(OnClickListener listener) {
		closeListener = listener;
	}

	public void setOnVoiceClickListener(OnClickListener listener) {
		this.voiceButton.setOnClickListener(listener);
	}

	/**
	 * Only the text field is enabled or disabled; the buttons and this layout keep their state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		input.setEnabled(enabled);
	}

	/**
	 * Input type 0 stops the keyboard from entering text; passing true restores plain text input.
	 */
	public void setEditable(boolean enabled) {
		input.setInputType(enabled ? InputType.TYPE_CLASS_TEXT : 0);
	}

	public void setOnEditFoucusChangeListener(OnFocusChangeListener listener) {
		this.input.setOnFocusChangeListener(listener);
	}

	public class QueryTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * Runs on every edit, including setText calls, so button visibility follows the current
		 * text.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String qstr = s.toString();
			if (qstr.length() != 0) {
				voiceButton.setVisibility(View.GONE);
				clearButton.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.VISIBLE);
			} else {
				voiceButton.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
			}
		}
	}

}
