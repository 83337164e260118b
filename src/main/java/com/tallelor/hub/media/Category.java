/*
 * A named category with URIs to its products and categories.
 */
package com.tallelor.hub.media;

import java.net.URI;

public interface Category extends NameLabelPair {
	String getName();
	String getLabel();
	URI getProducts();
	URI getCategories();
}
