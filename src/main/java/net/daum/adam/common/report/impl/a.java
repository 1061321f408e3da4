/*
 * Builds a text report of this process's memory from Debug.MemoryInfo totals and the native heap
 * size, one labeled value per line.
 */
package net.daum.adam.common.report.impl;

import android.os.Debug;

/**
 * Memory dump of this process for the report.
 */
public class a {
	public static String a() {
		Debug.MemoryInfo info = new Debug.MemoryInfo();
		Debug.getMemoryInfo(info);
		return "TOTAL PSS: " + info.getTotalPss() + " kB\n"
				+ "TOTAL PRIVATE DIRTY: " + info.getTotalPrivateDirty() + " kB\n"
				+ "TOTAL SHARED DIRTY: " + info.getTotalSharedDirty() + " kB\n"
				+ "NATIVE HEAP ALLOCATED: " + Debug.getNativeHeapAllocatedSize() + " bytes\n";
	}
}
