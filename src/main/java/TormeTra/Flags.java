package TormeTra;

/**
 * Global switches of debug output and warnings.
 */
public class Flags {

	/** Animator draws its debug overlay (fps, times, counts). */
	public static boolean DEBUG_ANIM = false;

	/** Values read from animation files are printed. */
	public static boolean DEBUG_BFILE = false;

	/** Map tiles draw their debug information. */
	public static boolean DEBUG_MAP = false;

	/** AnimQueue logs every operation. */
	public static boolean DEBUG_QUEUE = false;

	/** Overlapping anim intervals of an item print a warning. */
	public static boolean SHOW_WARNING = true;
}
