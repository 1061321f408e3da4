package net.daum.adam.common.report;

/**
 * The crash report library itself.
 */
public class a {
	private static final String VERSION = "1.0";
	private static final a INSTANCE = new a();

	public static a a() {
		return INSTANCE;
	}

	/** The library's version. */
	public String b() {
		return VERSION;
	}
}
