package app.resources2;

/**
 * Compile-time constant, so callers inline the value and must be recompiled if it changes.
 */
public final class ResourceIds {
	// Raw Android resource id
	public static final int resourceId = 2131297277;
}
