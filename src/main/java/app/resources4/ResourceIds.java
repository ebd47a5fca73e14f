/*
 * Holds three integer resource identifier constants for use elsewhere.
 */
package app.resources4;

public final class ResourceIds {
	public static final int ID_FIRST = 0x7f04003e;

	public static final int ID_SECOND = 0x7f04025d;

	public static final int ID_THIRD = 0x7f040335;
}
