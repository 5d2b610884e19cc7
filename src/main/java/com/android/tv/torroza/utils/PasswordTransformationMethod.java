/*
 * Masks every password character with maskChar but briefly shows the last character after text is
 * inserted. getTransformation must run before onTextChanged, because it creates the masked
 * sequence, the Handler and the view reference that onTextChanged uses. Each insertion shows the
 * last character and schedules a re-mask timeBeforeMask milliseconds later, cancelling any earlier
 * pending one. A deletion cancels the timer and masks at once. Re-masking calls requestLayout so
 * the change is drawn.
 */
package com.android.tv.torroza.utils;

import android.os.Handler;
import android.view.View;

public class PasswordTransformationMethod extends android.text.method.PasswordTransformationMethod{
	private int timeBeforeMask;
	private char maskChar;
	PasswordCharSequence passwordCharSequence;
	Handler handler;
	Runnable runnable;
	View view;

	public PasswordTransformationMethod(char maskChar, int timeBeforeMask) {
		this.maskChar = maskChar;
		this.timeBeforeMask = timeBeforeMask;
	}

	public void setMaskChar(char maskChar) {
		this.maskChar = maskChar;
	}

	public void setTimeBeforeMask(int timeBeforeMask) {
		this.timeBeforeMask = timeBeforeMask;
	}

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		passwordCharSequence = new PasswordCharSequence(source);
		// The Handler binds to the calling thread's Looper, so this must be called on a Looper
		// thread such as the UI thread.
		handler = new Handler();
		this.view = view;
		return passwordCharSequence;
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		super.onTextChanged(text, start, before, count);
		if (before > 0) {
			handler.removeCallbacks(runnable);
			passwordCharSequence.showLast = false;
			view.requestLayout();
		} else {
			passwordCharSequence.showLast = true;
			handler.removeCallbacks(runnable);


			runnable = new Runnable() {
				@Override
				public void run() {
					passwordCharSequence.showLast = false;
					view.requestLayout();
				}
			};

			handler.postDelayed(runnable, timeBeforeMask);
		}
	}

	private class PasswordCharSequence implements CharSequence {
		private final CharSequence mSource;
		boolean showLast = false;

		public PasswordCharSequence(CharSequence source) {
			mSource = source; // Store char sequence
		}

		@Override
		public char charAt(int index) {
			// Only the final index can show its real character, and only while showLast is set.
			if (index != mSource.length() - 1) {
				return maskChar;
			} else {
				if (showLast) {
					return mSource.charAt(index);
				} else {
					return maskChar;
				}
			}
		}

		@Override
		public int length() {
			return mSource.length(); // Return default
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			// Copies through charAt so substrings carry the same masking as single characters.
			char[] chars = new char[end - start];
			for (int i = start; i < end; i++) {
				chars[i - start] = charAt(i); // Apply the same masking as charAt
			}
			return new String(chars);
		}
	}

}
