/*
 * A purchased item, exposing the link to download it.
 */
package com.tallelor.hub.media;

public interface Purchase {
	Link getDownload();
}
