/*
 * Converts between bytes and lowercase hexadecimal text using a fixed 16-character table and its
 * reverse lookup, which the static block builds once. ToHex expands each byte to two characters,
 * high nibble first; FromHex reads its input as ASCII hex digits and packs each pair into one
 * character.
 */
package com.im.stealthtalk.ui.utils;

import android.util.SparseIntArray;

/**
 * A utility class for converting between hex strings and bytes.
 */
public final class eHexUtils
{
    /********************************************************
     *                  Private members
     *******************************************************/
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
    private static final SparseIntArray MAPPING = new SparseIntArray(16);

    static
    {
        for(int i = 0; i < HEX_CHARS.length; ++i)
        {
            // Keys are the char codes of the lowercase digits only, and SparseIntArray.get returns
            // 0 for a missing key, so uppercase or non-hex input decodes as 0.
            MAPPING.put(HEX_CHARS[i], i);
        }
    }

    /********************************************************
     *          Constructors/deconstructors
     *******************************************************/
    private eHexUtils()
    {
        /*Nothing*/
    }

    /********************************************************
     *                  Public methods
     *******************************************************/
    public static String FromHex(byte[] in)
    {
        if (in == null || in.length == 0)
        {
            return "";
        }

        final char[] out = new char[in.length / 2];

        for (int i = 0, x = 0; i < in.length; i += 2, x++)
        {
            int first = MAPPING.get(in[i]);
            int second = MAPPING.get(in[i + 1]);
            // Example: bytes '4','1' give (4 << 4) | 1 = 65, the character 'A'. The input length
            // must be even, since each step reads in[i + 1].
            out[x] = (char)((first << 4) | second);
        }

        return String.valueOf(out);
    }

    public static String ToHex(byte[] in)
    {
        if (in == null || in.length == 0)
        {
            return "";
        }

        final char[] out = new char[in.length * 2];
        for (int i = 0, x = 0; i < in.length; i++, x++)
        {
            System.out.println(i + " " + x);
            // Masking before the unsigned shift drops sign extension: byte -91 (0xA5) gives 0xA0
            // >>> 4 = 10, 'a', then 0x05 gives '5'.
            out[x] = HEX_CHARS[(in[i] & 0xF0) >>> 4];
            x++;
            out[x] = HEX_CHARS[(in[i] & 0x0F)];
        }
        return String.valueOf(out);
    }
}
