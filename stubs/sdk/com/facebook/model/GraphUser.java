/*
 * Stand-in for the Facebook SDK 3 graph user (not the real SDK).
 */
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
	String getId();
	String getName();
	String getBirthday();
	Object getProperty(String name);
	Map<String, Object> asMap();
}
