/*
 * Whether an item is physical or digital; the lowercase constants are also its JSON strings.
 */
package com.tallelor.hub.media;

public enum Nature {
	physical, digital;
}
