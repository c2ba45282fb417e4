package com.dalnobex.event.utils

import java.lang.reflect.Field

object FieldCopyUtil {
    fun setFields(
        from: Any,
        to: Any
    ) {
        val fields = from.javaClass.declaredFields
        // Only fields declared directly on from's class are copied; inherited fields are skipped.
        for (field: Field in fields) try {
            val f: Field = from.javaClass.getDeclaredField(field.name) //NoSuchFieldException
            f.isAccessible = true
            val obj: Any? = f.get(from)
            // A field missing on the target class throws NoSuchFieldException, which is logged
            // before going on to the next field.
            val temp: Field = to.javaClass.getDeclaredField(field.name)
            temp.isAccessible = true
            temp.set(to, obj)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }
    }
}
