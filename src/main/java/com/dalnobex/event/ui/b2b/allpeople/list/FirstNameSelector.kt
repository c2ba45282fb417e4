/*
 * Returns a person's first name as the last compareBy key in country sort ordering.
 */
package com.dalnobex.event.ui.b2b.allpeople.list

import com.dalnobex.event.networking.b2b.allpeople.AllPeople

internal object FirstNameSelector : Function1<AllPeople, Comparable<*>?> {
    override fun invoke(allPeople: AllPeople): Comparable<*>? {
        return allPeople.firstName
    }
}
