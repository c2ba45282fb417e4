// Stand-in for the Realm Java model annotations (io.realm.annotations); kept at runtime so the
// in-memory store (io.realm.Store) can read them.
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME) @Target(AnnotationTarget.FIELD)
annotation class PrimaryKey

@Retention(AnnotationRetention.RUNTIME) @Target(AnnotationTarget.FIELD)
annotation class Ignore

/** Backlink: the objects of the field's RealmResults type whose field [value] links to this one. */
@Retention(AnnotationRetention.RUNTIME) @Target(AnnotationTarget.FIELD)
annotation class LinkingObjects(val value: String)
