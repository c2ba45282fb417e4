/*
 * Returns a person's country name, or null, as a compareBy sort key for country ordering.
 */
package com.dalnobex.event.ui.b2b.allpeople.list

import com.dalnobex.event.networking.b2b.allpeople.AllPeople

internal object CountryNameSelector : Function1<AllPeople, Comparable<*>?> {
    override fun invoke(people: AllPeople): Comparable<*>? {
        return people.country?.countryName
    }
}
