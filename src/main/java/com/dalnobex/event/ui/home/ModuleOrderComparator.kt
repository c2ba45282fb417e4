/*
 * Orders items by moduleOrder, casting both arguments to NavigationMenuDetail, so only lists of
 * that type can be sorted.
 */
package com.dalnobex.event.ui.home

internal class ModuleOrderComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as NavigationMenuDetail).moduleOrder, (b as NavigationMenuDetail).moduleOrder)
    }
}
