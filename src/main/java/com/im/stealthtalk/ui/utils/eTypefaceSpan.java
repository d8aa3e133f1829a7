/*
 * Span that sets text measuring and drawing to a typeface loaded by file name from the assets
 * fonts folder and turns on subpixel text. Loaded typefaces are shared through a static LRU cache
 * of 12 names, so repeated spans for one font load it once.
 */
package com.im.stealthtalk.ui.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

import com.im.stealthtalk.eApplication;

public final class eTypefaceSpan extends MetricAffectingSpan {
	private static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);
	private Typeface typeface;

	/**
	 * Load the {@link Typeface} from the assets fonts folder.
	 */
	public eTypefaceSpan(String typefaceName) {
		typeface = typefaceCache.get(typefaceName);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(eApplication.Instance().getAssets(), String.format("fonts/%s", typefaceName));
			// Cache the loaded Typeface
			if (typeface != null) {
				// Only a non-null result is cached, so a failed load is retried by the next span
				// with that name.
				typefaceCache.put(typefaceName, typeface);
			}
		}
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(typeface);
		// The subpixel flag is OR'd in, keeping every flag the paint already has.
		p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(typeface);
		tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}
}
