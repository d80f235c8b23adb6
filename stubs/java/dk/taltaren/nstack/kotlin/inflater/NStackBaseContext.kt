// Stand-in for dk.taltaren.nstack.kotlin.inflater.NStackBaseContext of the NStack localisation
// client (not served by any registry). The real one swaps texts in inflated layouts; as no
// translations are fetched here, a plain wrapper of the activity's base context is enough.
package dk.taltaren.nstack.kotlin.inflater

import android.content.Context
import android.content.ContextWrapper

class NStackBaseContext(base: Context) : ContextWrapper(base)
