/*
 * Book-specific product fields. Ebook forms and links carry the Version2 JSON view, so a Version1
 * view leaves them out.
 */
package com.tallelor.hub.media;

import org.codehaus.jackson.map.annotate.JsonView;

public interface Book extends Product {
	String[] getAuthors();
	String[] getLanguages();
	String getYear();
	String getFormat();
	@JsonView(Version2.class)
	EbookForm[] getEbookForms();

	String getCompany();
	String getLabel();
	@JsonView(Version2.class)
	Link[] getLinks();

	String getEAN(); // ISBN
}
