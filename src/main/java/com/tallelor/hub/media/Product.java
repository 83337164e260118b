/*
 * Common product data; only links are limited to the Version2 JSON view, and the other fields are
 * written in every view.
 */
package com.tallelor.hub.media;

import org.codehaus.jackson.map.annotate.JsonView;

public interface Product {
	String getId();
	String getCompany();
	String getDescription();
	String getType();
	Nature getNature();
	String getLabel();
	String getEAN();    // EAN or ISBN
	Double getPrice();
	Double getPrice2();
	Image[] getImages();
	@JsonView(Version2.class)
	Link[] getLinks();
}
