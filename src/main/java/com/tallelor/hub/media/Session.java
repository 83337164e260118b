/*
 * A user's session in a shop, with URIs to its purchases, basket and checkout.
 */
package com.tallelor.hub.media;

import java.net.URI;

public interface Session {
	String getShopName();
	String getRemoteUser();
	String getBackendId();
	String getToken();
	URI getPurchases();
	URI getBasket();
	URI getCheckout();
	URI getURI();
}
