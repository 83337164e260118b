/*
 * A named department with a nature, search fields, and URIs to its tags, categories and products.
 */
package com.tallelor.hub.media;

import java.net.URI;

public interface Department extends NameLabelPair {
	Nature getNature();
	SearchField[] getSearchFields();
	String getName();
	String getLabel();
	URI getTags();
	URI getCategories();
	URI getProducts();
}
