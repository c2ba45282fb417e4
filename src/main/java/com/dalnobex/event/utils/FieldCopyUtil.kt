/*
 * Copies each field declared directly on the source object's class into the field with the same
 * name declared on the target's class, using reflection and making private fields accessible
 * first. Inherited fields are skipped because only declaredFields is read, and a name the target
 * lacks prints a stack trace before the loop moves on.
 */
package com.dalnobex.event.utils

import java.lang.reflect.Field

object FieldCopyUtil {
    fun setFields(
        from: Any,
        to: Any
    ) {
        val fields = from.javaClass.declaredFields
        for (field: Field in fields) try {
            val sourceField: Field = from.javaClass.getDeclaredField(field.name) //NoSuchFieldException
            sourceField.isAccessible = true
            val value: Any? = sourceField.get(from)
            val targetField: Field = to.javaClass.getDeclaredField(field.name)
            targetField.isAccessible = true
            targetField.set(to, value)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }
    }
}
