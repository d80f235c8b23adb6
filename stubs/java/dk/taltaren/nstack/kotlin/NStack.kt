// Stand-in for dk.taltaren.nstack.kotlin.NStack, the client of the NStack localisation service
// (not served by any registry). It fetches no translations: the texts stay the English defaults
// in Translation. It only keeps the app keys the content requests send.
package dk.taltaren.nstack.kotlin

import android.content.Context
import android.content.pm.PackageManager

object NStack {

    /** From the manifest meta-data "dk.taltaren.nstack.AppIdKey"; "" before init. */
    var appIdKey: String = ""
        private set

    /** From the manifest meta-data "dk.taltaren.nstack.ApiKey"; "" before init. */
    var appApiKey: String = ""
        private set

    @Suppress("DEPRECATION")
    fun init(context: Context) {
        val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData
        // get() rather than getString(): a key that looks like a number is stored as one.
        appIdKey = metaData?.get("dk.taltaren.nstack.AppIdKey")?.toString() ?: ""
        appApiKey = metaData?.get("dk.taltaren.nstack.ApiKey")?.toString() ?: ""
    }

    /**
     * Would apply the downloaded texts to Translation; the stand-in has none, so the defaults stay.
     */
    fun translate() {
    }
}
