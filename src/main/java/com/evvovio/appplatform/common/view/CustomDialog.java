/*
 * Builds a themed dialog from the alert_dialog layout. Builder collects a title, a message and up
 * to two buttons. create inflates the layout, hides every part left null, and wires each shown
 * button to call its listener and then dismiss. Each create call makes a new dialog and view from
 * the builder's current values.
 */
package com.evvovio.appplatform.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvovio.txds.R;

/**
 * 通用提示框（布局 alert_dialog）。没设置的按钮不显示；点任一按钮先调监听再关闭
 */
public class CustomDialog extends Dialog {

	/**
	 * theme is a style resource; Builder passes CustomDialogStyle.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private final Context context;
		/**
		 * A null value hides the matching view in create.
		 */
		private String title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// The int overloads resolve the string resource immediately and store plain text.
			return setTitle(context.getString(title));
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			// A null text hides the button even when a listener is given; a button with text but
			// no listener only dismisses.
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context, R.style.CustomDialogStyle);
			// The layout must contain the ids title, message, positiveButton, negativeButton and
			// line; a missing one causes a NullPointerException in create.
			View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
			text((TextView) view.findViewById(R.id.title), title);
			text((TextView) view.findViewById(R.id.message), message);
			button(dialog, (Button) view.findViewById(R.id.positiveButton), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			button(dialog, (Button) view.findViewById(R.id.negativeButton), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			// 两个按钮之间的分隔线只在两个都有时显示
			if (positiveText == null || negativeText == null) {
				view.findViewById(R.id.line).setVisibility(View.GONE);
			}
			dialog.setContentView(view);
			return dialog;
		}

		private static void text(TextView view, String text) {
			if (text == null) {
				view.setVisibility(View.GONE);
			} else {
				view.setText(text);
			}
		}

		private static void button(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener receives this dialog and BUTTON_POSITIVE or
						// BUTTON_NEGATIVE, so one listener can serve both buttons.
						listener.onClick(dialog, which);
					}
					// Dismissing after the listener means a listener cannot keep the dialog open.
					// Dismissing does not fire the cancel listener, which Utils.filishDialog
					// depends on.
					dialog.dismiss();
				}
			});
		}
	}
}
