/*
 * Gives Gson the full generic type for a list of LocalizeIndex objects.
 */
package dk.taltaren.nstack.kotlin.managers

import com.google.gson.reflect.TypeToken
import dk.taltaren.nstack.kotlin.models.LocalizeIndex

/**
 * Subclassing TypeToken keeps the ArrayList element type that erasure would drop.
 */
internal class LocalizeIndexListType : TypeToken<ArrayList<LocalizeIndex>>()
