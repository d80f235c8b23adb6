// Stand-in for dk.taltaren.nstack.kotlin.models.LocalizeIndex of the NStack localisation client
// (not served by any registry): the Gson model of one entry of the service's list of translation
// files, which LocalizeIndexListType names.
package dk.taltaren.nstack.kotlin.models

import com.google.gson.annotations.SerializedName

data class LocalizeIndex(
        val id: Int = 0,
        val url: String? = null,
        @SerializedName("last_updated_at") val lastUpdatedAt: String? = null,
        @SerializedName("should_update") val shouldUpdate: Boolean = false,
        val language: Language? = null
) {
    data class Language(
            val id: Int = 0,
            val name: String? = null,
            val locale: String? = null,
            val direction: String? = null,
            @SerializedName("is_default") val isDefault: Boolean = false,
            @SerializedName("is_best_fit") val isBestFit: Boolean = false
    )
}
