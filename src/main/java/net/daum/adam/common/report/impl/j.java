/*
 * Lists a class's public static fields with their values by reflection, one NAME=value line each.
 */
package net.daum.adam.common.report.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A class's public static fields, one "NAME=value" per line.
 */
public class j {
	public static String a(Class<?> someClass) {
		StringBuilder result = new StringBuilder();
		for (Field field : someClass.getFields()) {
			// getFields also returns public instance fields, which field.get(null) cannot read, so
			// those are skipped.
			if (!Modifier.isStatic(field.getModifiers()))
				continue;
			try {
				result.append(field.getName()).append('=').append(field.get(null)).append('\n');
			} catch (IllegalAccessException ex) {
				result.append(field.getName()).append("=N/A\n");
			}
		}
		return result.toString();
	}
}
