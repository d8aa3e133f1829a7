/*
 * Watches the caret of an attached edit text and reports when it sits inside a tag: text that
 * starts after the tag character and runs up to the caret with no separator between. Each
 * selection change scans backward from the caret. A found tag goes to the listener, whose answer
 * decides whether the helper is managing it. A separator, an empty text or a caret at 0 ends a
 * managed tag.
 */
package com.im.stealthtalk.ui.utils;

import android.widget.EditText;

import com.im.stealthtalk.ui.custom_elements.eEditText;

public class eTagHelper {
	private static final char[] DEFAULT_SEPARATORS = {'.', ',', ' '};
	private final        char   tagId;
	private final        char[] separators;
	private              eTagListener tagListener = null;
	private              boolean      managing    = false;
	/**
	 * Both are -1 unless a tag is managed; end is the caret position and is exclusive.
	 */
	private              int          start       = -1;
	private              int          end         = -1;

	private class eTagWatcher implements eEditText.eSelectionChangedListener {
		private final EditText editText;

		private eTagWatcher(final EditText editText) {
			this.editText = editText;
		}

		@Override
		public void OnSelectionChanged(final int selStart, final int selEnd) {
			FindTag(editText.getText(), selStart);
		}
	}

	public eTagHelper(final char tag) {
		this(tag, DEFAULT_SEPARATORS);
	}

	public eTagHelper(final char tag, final char[] customSeparators) {
		tagId = tag;
		this.separators = customSeparators;
	}

	public void SetTagListener(final eTagListener listener) {
		tagListener = listener;
	}

	public void Attach(final eEditText editText) {
		editText.SetSelectionChangedListener(new eTagWatcher(editText));
	}

	public int GetTagStart() {
		return start;
	}

	public int GetTagEnd() {
		return end;
	}

	private void FindTag(final CharSequence text, final int position) {
		if (text == null || text.length() == 0 || position <= 0) {
			DispatchTagEnd();
			return;
		}
		// Example with tag '@': text "hi @bob", caret 7, scans 'b','o','b', then '@' at 3, so the
		// tag is "bob" from 4 to 7. If a space came first the tag ends. If the scan reaches the
		// start without either, the state is left unchanged.
		for(int i = position - 1; i >= 0; i--) {
			final char character = text.charAt(i);
			if (character == tagId) {
				DispatchTag(text, i + 1, position);
				break;
			} else if (separators != null) {
				for(final char separator : separators) {
					if (character == separator) {
						DispatchTagEnd();
						return;
					}
				}
			}
		}
	}

	private void DispatchTagEnd() {
		// OnTagEnd fires only for a tag that was being managed.
		if (!managing)
			return;
		managing = false;
		start = end = -1;
		if (tagListener != null)
			tagListener.OnTagEnd();
	}

	private void DispatchTag(final CharSequence text, final int start, final int end) {
		final CharSequence tag = text.subSequence(start, end);
		// newTag is true when no tag was managed before; without a listener nothing is managed. A
		// declined tag clears start and end without calling OnTagEnd.
		managing = tagListener != null && tagListener.OnTagFound(tag, start, end, !managing);
		if (managing) {
			this.start = start;
			this.end = end;
		} else
			this.start = this.end = -1;
	}

	public boolean IsManaging() {
		return managing;
	}

	public interface eTagListener {
		boolean OnTagFound(final CharSequence tag, final int start, final int end, final boolean newTag);
		void OnTagEnd();
	}
}
