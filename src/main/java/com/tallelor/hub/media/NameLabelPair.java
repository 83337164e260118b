/*
 * Shared by types that expose a name and a label.
 */
package com.tallelor.hub.media;

public interface NameLabelPair {
	String getName();
	String getLabel();
}
