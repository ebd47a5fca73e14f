package app.resources3;

/**
 * Compile-time constant: callers inline it, so they need recompiling if it changes.
 */
public final class ResourceIds {

    // string resource id
    public static final int resourceId = 2131887202;

}
