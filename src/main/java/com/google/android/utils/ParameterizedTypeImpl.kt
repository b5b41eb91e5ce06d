/*
 * Describes the generic type List of clz for reflection-based APIs: the raw type is the Java List
 * interface, clz is the single type argument, and there is no owner type.
 */
package com.google.android.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(private val clz: Class<*>) : ParameterizedType {
    override fun getActualTypeArguments(): Array<Type> {
        return arrayOf<Type>(clz)
    }

    override fun getRawType(): Type {
        return MutableList::class.java
    }

    override fun getOwnerType(): Type? {
        return null
    }
}
