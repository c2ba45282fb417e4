/*
 * Returns a person's first name as the tie-breaking compareBy key after entity name in company
 * sort.
 */
package com.dalnobex.event.ui.b2b.allpeople.list

import com.dalnobex.event.networking.b2b.allpeople.AllPeople

internal object FirstNameKeySelector : Function1<AllPeople, Comparable<*>?> {
    override fun invoke(people: AllPeople): Comparable<*>? {
        return people.firstName
    }
}
