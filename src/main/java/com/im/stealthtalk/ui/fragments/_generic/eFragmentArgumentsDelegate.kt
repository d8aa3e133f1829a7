/*
 * Exposes a fragment property through its arguments Bundle, keyed by the property's own name, so a
 * value written through `by` is kept in that Bundle. Reading casts whatever is stored under that
 * name back to the property type. Writing creates the Bundle on first use, stores non-null values
 * with the typed `put` helper, and removes the key when the value is null.
 */
package com.im.stealthtalk.ui.fragments._generic

import android.os.Bundle
import android.os.Parcelable

import com.im.stealthtalk.ui.fragments.eFragment

import kotlin.reflect.KProperty

class eFragmentArgumentsDelegate<ePropertyType> {
    companion object {}

    operator fun getValue(
        _fragment: eFragment<*, *>,
        _property: KProperty<*>
    ): ePropertyType? {
        // Yields null when the fragment has no arguments, when nothing is stored under the name,
        // or when the `as?` cast fails.
        return _property.name.let { _fragment.arguments?.get(it) } as? ePropertyType
    }

    operator fun setValue(
        _fragment: eFragment<*, *>,
        _property: KProperty<*>,
        _value: ePropertyType?
    ) {
        // Attaching the new Bundle right away means later reads and writes use this same instance.
        val bundle = _fragment.arguments ?: Bundle().also { _fragment.arguments = it }
        val key = _property.name
        if (_value != null) {
            bundle.put(key, _value)
        } else {
            bundle.remove(key)
        }
    }

    /**
     * Branch order matters: String is matched before CharSequence, so strings go through
     * putString. Any value type not listed throws IllegalStateException naming the key.
     */
    fun <T> Bundle.put(
        _key: String,
        _value: T
    ) = when (_value) {
        is Boolean -> putBoolean(_key, _value)
        is String -> putString(_key, _value)
        is Int -> putInt(_key, _value)
        is Short -> putShort(_key, _value)
        is Long -> putLong(_key, _value)
        is Byte -> putByte(_key, _value)
        is ByteArray -> putByteArray(_key, _value)
        is Char -> putChar(_key, _value)
        is CharArray -> putCharArray(_key, _value)
        is CharSequence -> putCharSequence(_key, _value)
        is Float -> putFloat(_key, _value)
        is Bundle -> putBundle(_key, _value)
        is Parcelable -> putParcelable(_key, _value)

        else -> throw IllegalStateException("Type of property $_key is not supported")
    }
}
