// Stand-in for dk.taltaren.controllers.NScreenParameters of the outside dk.taltaren framework (not
// served by any registry). Only isTablet, the one member the app calls.
package dk.taltaren.controllers;

import android.content.Context;

public class NScreenParameters
{
    /**
     * A tablet is a screen whose smallest width is at least 600dp (the "sw600dp" qualifier).
     */
    public static boolean isTablet(Context context)
    {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
