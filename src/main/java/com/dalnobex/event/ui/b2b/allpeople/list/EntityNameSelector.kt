/*
 * Returns a person's entity name, or null, as the first compareBy key for company sort.
 */
package com.dalnobex.event.ui.b2b.allpeople.list

import com.dalnobex.event.networking.b2b.allpeople.AllPeople

internal object EntityNameSelector : Function1<AllPeople, Comparable<*>?> {
    override fun invoke(people: AllPeople): Comparable<*>? {
        return people.entityName
    }
}
