package net.daum.adam.common.report.impl;

/**
 * Memory sizes of this process's heap, in bytes.
 */
public class h {
	/** Free memory. */
	public static long a() {
		return Runtime.getRuntime().freeMemory();
	}

	/** Total memory. */
	public static long b() {
		return Runtime.getRuntime().totalMemory();
	}
}
