package net.daum.adam.common.report.impl;

import java.util.EnumMap;

/**
 * A crash report: one value per field, in field order.
 */
public class e extends EnumMap<k, String> {
	public e() {
		super(k.class);
	}
}
