package BrivaVex;

/**
 * Process-wide feature flags: bit n of the system property brivavex.runtimeflags is flag n.
 */
public class RuntimeFlags {
	public static boolean isSet(int flag) {
		return (Integer.getInteger("brivavex.runtimeflags", 0) & (1 << flag)) != 0;
	}
}
