/*
 * Builds and shows a themed dialog from an inflated layout: Builder collects a title, message,
 * button texts, listeners, an optional custom view and an optional layout resource, and
 * createDialog turns them into a ShoveDialog. createDialog looks up the title, message, two
 * buttons and a content container by framework ids, so any layout passed to setLayout must contain
 * those views. Each static show helper builds a dialog through Builder, shows it at once and
 * returns it.
 */
package com.tornezo.android.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tornezo.android.R;

public class ShoveDialog extends Dialog {

	public static class Builder {
		/**
		 * Style resource passed to the ShoveDialog constructor; the one-argument Builder
		 * constructor sets it to base_shove_dialog.
		 */
		private int theme;
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private OnClickListener positive;
		private OnClickListener negative;
		private View customView;
		private int layoutRes;

		public Builder(Context context) {
			this(context, R.style.base_shove_dialog);
		}

		public Builder(Context context, int define_style) {
			this.context = context;
			theme = define_style;
		}

		public Builder setLayout(int resId) {
			layoutRes = resId;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// The resource must be plain text, since the CharSequence returned by getText is cast
			// to String.
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setCustomView(View view) {
			customView = view;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			positiveText = (String) context.getText(positiveButtonText);
			positive = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			positiveText = positiveButtonText;
			positive = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			negativeText = (String) context.getText(negativeButtonText);
			negative = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			negativeText = negativeButtonText;
			negative = listener;
			return this;
		}

		public ShoveDialog createDialog() {
			// Zero, whether never set or passed to setLayout, selects the default layout; the
			// field keeps that value, so later createDialog calls on the same Builder reuse it.
			if (layoutRes == 0)
				layoutRes = R.layout.shove_dialog;

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; setContentView then makes it the dialog's whole content.
			View layout = inflater.inflate(layoutRes, null);
			final ShoveDialog dialog = new ShoveDialog(context, theme);
			dialog.setContentView(layout);

			TextView tvTitle = (TextView) layout.findViewById(android.R.id.title);
			TextView tvMessage = (TextView) layout.findViewById(android.R.id.message);
			// button1 carries the negative action and button2 the positive one, so a custom layout
			// must place them to match.
			Button negativeButton = (Button) layout.findViewById(android.R.id.button1);
			Button positiveButton = (Button) layout.findViewById(android.R.id.button2);
			ViewGroup vgContent = (ViewGroup) layout.findViewById(android.R.id.content);

			// The custom view is added to the content container, which is made visible; the
			// message text is then never set.
			if (customView != null) {
				vgContent.addView(customView);
				vgContent.setVisibility(View.VISIBLE);
				// the custom view replaces the message panel
				((ViewGroup) tvMessage.getParent()).setVisibility(View.GONE);
			} else {
				tvMessage.setText(message);
			}

			// A null or empty title leaves the title panel's visibility as the layout defines it.
			if (!TextUtils.isEmpty(title)) {
				tvTitle.setText(title);
				((ViewGroup) tvTitle.getParent()).setVisibility(View.VISIBLE);
			}

			// A null text hides the button even if a listener was given, while a non-null text
			// with a null listener still shows a button that only dismisses.
			if (positiveText != null) {
				positiveButton.setText(positiveText);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (positive != null) {
							// The listener runs before dismiss, so it sees the dialog still
							// showing.
							positive.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						dialog.dismiss();
					}
				});
			} else {
				positiveButton.setVisibility(View.GONE);
			}

			if (negativeText != null) {
				negativeButton.setText(negativeText);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negative != null) {
							negative.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						dialog.dismiss();
					}
				});
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			return dialog;

		}
	}

	public ShoveDialog(Context context) {
		// Zero as the style lets Dialog fall back to the context's default dialog theme.
		this(context, 0);
	}

	public ShoveDialog(Context context, int define_style) {
		super(context, define_style);
	}

	/**
	 * Both buttons get fixed label strings; the negative one has a null listener, so it only
	 * dismisses.
	 */
	public static Dialog showConfirmDialog(Context context, String message, DialogInterface.OnClickListener okclick) {
		Dialog dialog = new Builder(context).setMessage(message)
				.setPositiveButton("确定", okclick).setNegativeButton("取消", null).createDialog();
		dialog.show();
		return dialog;
	}

	/**
	 * Passing null for okText or cancelText hides that button.
	 */
	public static Dialog showConfirmDialog(Context context, String message,
			String okText, OnClickListener okclick, String cancelText,
			OnClickListener cancelclick) {
		Dialog dialog = new Builder(context).setMessage(message)
				.setPositiveButton(okText, okclick)
				.setNegativeButton(cancelText, cancelclick).createDialog();
		dialog.show();
		return dialog;
	}

	public static Dialog showConfirmDialog(Context context, String message,
			OnClickListener okclick, OnClickListener cancelclick) {
		// Delegates with a null title, so the title panel is not made visible.
		return showConfirmDialog(context, null, message, okclick, cancelclick);
	}

	public static Dialog showConfirmDialog(Context context, String title,
			String message, OnClickListener okclick, OnClickListener cancelclick) {
		Dialog dialog = new Builder(context).setTitle(title)
				.setMessage(message).setPositiveButton("确定", okclick)
				.setNegativeButton("取消", cancelclick).createDialog();
		dialog.show();
		return dialog;
	}

	public static Dialog showMessageDialog(Context context, String message,
			OnClickListener positive) {
		Dialog dialog = new Builder(context).setMessage(message)
				.setPositiveButton("确定", positive).createDialog();
		dialog.show();
		return dialog;
	}

	/**
	 * The dismiss listener fires however the dialog closes, including through the single button,
	 * which has no click listener of its own.
	 */
	public static Dialog showMessageDialog(Context context, String message,
			OnDismissListener listener) {
		Dialog dialog = new Builder(context).setMessage(message)
				.setPositiveButton("确定", null).createDialog();
		dialog.setOnDismissListener(listener);
		dialog.show();
		return dialog;
	}

	public static Dialog showMessageDialog(Context context, String message) {
		Dialog dialog = new Builder(context).setMessage(message)
				.setPositiveButton("确定", null).createDialog();
		dialog.show();
		return dialog;
	}

	/**
	 * Shows the given view in place of the message, with one positive button that calls the
	 * listener and then dismisses.
	 */
	public static Dialog showViewDialog(Context context, View view,
			OnClickListener positive) {
		Dialog dialog = new Builder(context).setCustomView(view)
				.setPositiveButton("确定", positive).createDialog();
		dialog.show();
		return dialog;
	}

	public static Dialog showViewDialog(Context context, View view) {
		// No button text is set, so both buttons are hidden and nothing in this code dismisses the
		// dialog.
		Dialog dialog = new Builder(context).setCustomView(view).createDialog();
		dialog.show();
		return dialog;
	}

}
