/*
 * Helpers that find a child by id under a root view and set its visibility, text, typeface or
 * image, doing nothing when the root or the child is null. GetText returns an empty string in
 * those cases. dpToPx converts using the system display density.
 */
package com.im.stealthtalk.ui.utils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class eUtils {
	public static void SetVisibility(View rootView, int id, int visibility) {
		if (rootView == null) return;
		View view = rootView.findViewById(id);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	public static void SetText(View rootView, int id, String text) {
		if (rootView == null) return;
		// If the id resolves to a view that is not a TextView, the assignment throws
		// ClassCastException.
		TextView view = rootView.findViewById(id);
		if (view != null) {
			view.setText(text);
		}
	}

	public static String GetText(View rootView, int id) {
		String text = "";
		if (rootView == null) return text;
		TextView view = rootView.findViewById(id);
		if (view != null) {
			text = view.getText().toString();
		}
		return text;
	}

	public static void SetTypeface(View rootView, int id, Typeface typeface) {
		if (rootView == null) return;
		SetTypeface((TextView) rootView.findViewById(id), typeface);
	}

	public static void SetTypeface(TextView textView, Typeface typeface) {
		if (textView != null) {
			textView.setTypeface(typeface);
		}
	}

	public static void SetImage(View rootView, int id, int resId) {
		if (rootView == null) return;
		ImageView view = rootView.findViewById(id);
		if (view != null) {
			view.setImageResource(resId);
		}
	}

	public static int dpToPx(int dp) {
		// Uses system resources rather than a context and truncates: 3 dp at density 2.625 is
		// 7.875, giving 7.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
