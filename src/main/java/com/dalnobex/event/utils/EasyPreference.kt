/*
 * Wraps Android SharedPreferences in a fluent builder. with() opens a named preference file, or a
 * default one, and returns a Builder that holds that file and a single editor. The add, remove and
 * clear calls only stage changes on that editor, so nothing reaches storage until save() (a
 * synchronous commit) or apply() (an asynchronous write) is called. Reads go straight to the
 * preferences, so they do not see values that are staged but not yet saved. Objects and lists are
 * stored as Gson JSON strings and parsed back by getObject and getList.
 */
package com.dalnobex.event.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

object EasyPreference {
    fun with(context: Context): Builder {
        return Builder(context)
    }

    fun with(context: Context,prefName:String):Builder{
        return Builder(context,prefName)
    }

    class Builder  {
        internal var preferences: SharedPreferences

        /**
         * Created once per Builder and reused by every add call, so several writes can be batched
         * and saved together.
         */
        private var editor: SharedPreferences.Editor

        constructor(context: Context,prefName:String){
            preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            editor = preferences.edit()
        }

        /**
         * Opens the builder's default preference file name when the caller gives none.
         */
        constructor(context: Context):this(context,"com.dalnobex.derma032019.app_preference")

        // region ADD

        fun addBoolean(key: String, value: Boolean): Builder {
            editor.putBoolean(key, value)
            return this
        }

        fun addString(key: String, value: String?): Builder {
            editor.putString(key, value)
            return this
        }

        fun addInt(key: String, value: Int): Builder {
            editor.putInt(key, value)
            return this
        }

        fun addFloat(key: String, value: Float): Builder {
            editor.putFloat(key, value)
            return this
        }

        fun addLong(key: String, value: Long): Builder {
            editor.putLong(key, value)
            return this
        }

        fun addStringSet(key: String, value: Set<String>): Builder {
            editor.putStringSet(key, value)
            return this
        }

        /**
         * Serializes the value to JSON and stores it as a plain string; read it back with
         * getObject and the matching class.
         */
        fun addObject(key: String, value: Any): Builder {
            val gson = Gson()

            editor.putString(key, gson.toJson(value))
            return this
        }

        /**
         * Stores data the same way as addObject; the matching reader is getList.
         */
        fun addList(key: String, value: Any): Builder {
            val gson = Gson()

            editor.putString(key, gson.toJson(value))
            return this
        }

        // endregion

        // region SAVE
        fun save(): Builder {
            // commit returns whether the write succeeded, but that result is discarded and the
            // builder is returned for chaining.
            editor.commit()
            return this
        }

        fun apply(): Builder {
            editor.apply()
            return this
        }
        // endregion

        // region GET

        fun getBoolean(key: String, defalutValue: Boolean): Boolean {
            return preferences.getBoolean(key, defalutValue)
        }

        fun getString(key: String, defalutValue: String?): String? {
            return preferences.getString(key, defalutValue)
        }

        // Falls back to parsing a stored string value; 0 if that fails too
        fun getInt(key: String, defaultValue: Int): Int {
            // If the key holds a String, for example "42", getInt throws ClassCastException and
            // the fallback parses it to 42. Text such as "abc", or a stored Long, ends in 0 rather
            // than defaultValue.
            try {
                return preferences.getInt(key, defaultValue)
            } catch (ex: Exception) {
                try {
                    return (preferences.getString(key, "0") ?: "0").toInt()
                } catch (e: Exception) {
                    return 0
                }
            }

        }

        fun getFloat(key: String, defalutValue: Float): Float {
            return preferences.getFloat(key, defalutValue)
        }

        fun getLong(key: String, defalutValue: Long): Long {
            return preferences.getLong(key, defalutValue)
        }

        fun getStringSet(key: String, defalutValue: Set<String>): Set<String>? {
            return preferences.getStringSet(key, defalutValue)
        }

        fun <GenericClass> getObject(key: String, classType: Class<GenericClass>): GenericClass? {
            // An absent key yields null without calling Gson.
            if (preferences.contains(key)) {
                val gson = Gson()
                return gson.fromJson(preferences.getString(key, ""), classType)
            } else {
                return null
            }
        }

        fun <GenericClass> getList(key: String, classType: Class<GenericClass>): List<GenericClass> {
            if (preferences.contains(key)) {
                val gson = Gson()

                // Gson parses the stored JSON into the list type given by ListOf(classType); an
                // absent key yields a new empty ArrayList rather than null.
                return gson.fromJson(preferences.getString(key, ""), ListOf(classType))
            } else {
                return java.util.ArrayList()
            }
        }
        // endregion

        fun remove(key: String): Builder {
            editor.remove(key)
            return this
        }

        /**
         * Staged like the other edits; when the write runs, SharedPreferences performs the clear
         * before any puts in the same batch, whatever order they were called in.
         */
        fun clearAll(): Builder {
            editor.clear()
            return this
        }
    }

}
