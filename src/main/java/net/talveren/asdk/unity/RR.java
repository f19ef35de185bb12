package net.talveren.asdk.unity;

/**
 * Looks up the app's resource ids by name, so the plugin needs no generated R class of the app.
 */
public class RR {

    /**
     * Returns the id of res/xml/<name> in the app's package, or 0 when there is none.
     */
    public static int xml(String name) {
        // Needs GreeUnityApplication.onCreate to have run, since the static context is null before
        // that.
        return GreeUnityApplication.getStaticContext().getResources().getIdentifier(
                name, "xml", GreeUnityApplication.getStaticContext().getPackageName());
    }
}
