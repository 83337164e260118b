/*
 * Immutable pair of an ebook format and its protection, built by Jackson from the "format" and
 * "protection" JSON fields. The string constants give names for format and protection values.
 */
package com.tallelor.hub.media;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class EbookForm {
	public static final String ADOBE_DRM = "AdobeDRM";
	public static final String WATERMARK = "Watermarking";
	public static final String EPUB = "application/epub+xml";
	public static final String PDF = "application/pdf";

	private final String format;
	private final String protection;

	@JsonCreator
	public EbookForm(@JsonProperty("format") String format, @JsonProperty("protection") String protection) {
		this.format = format;
		this.protection = protection;
	}

	public String getFormat() {
		return format;
	}
	
	public String getProtection() {
		return protection;
	}
}
