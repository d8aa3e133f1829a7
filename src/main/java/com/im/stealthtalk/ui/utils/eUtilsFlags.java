/*
 * Bitmask helpers: Has is true only when every target bit is set (0b110 has 0b010 but not 0b011),
 * and Remove clears the target bits.
 */
package com.im.stealthtalk.ui.utils;

public class eUtilsFlags {
	private eUtilsFlags() {
	}

	public static boolean Has(final int flags, final int target) {
		return (flags & target) == target;
	}

	public static int Remove(int flags, final int target) {
		return (flags & ~target);
	}
}
