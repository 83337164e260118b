/*
 * A typed URI with a relation; the relation belongs to the Version2 JSON view only.
 */
package com.tallelor.hub.media;

import java.net.URI;

import org.codehaus.jackson.map.annotate.JsonView;

public interface Link {
    public static String REL_DOWNLOAD = "download";

	public static String REL_STORE    = "store";

	String getType();
	@JsonView(Version2.class)
	String getRel();
	URI getHref();
}
