package com.mitara.notes.utils

import com.google.gson.Gson

object GsonProvider {
    /**
     * One shared Gson instance; Gson is thread-safe after construction.
     */
    val GSON = Gson()

    /** The same instance, under the name the sync and survey code use. */
    val syncGson: Gson get() = GSON
}
