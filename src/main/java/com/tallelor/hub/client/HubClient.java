/*
 * Entry point that points a Jersey client at a hub server URI and opens shops on it. The protocol
 * version chooses the media type that every later request negotiates with. getShop fetches a
 * shop's Info, sending Accept-Language when a locale is set. It then hands the client, media type
 * and locale on to the returned ClientShop.
 */
package com.tallelor.hub.client;

import com.tallelor.hub.media.HubMediaType;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;

import java.net.URI;
import java.util.Locale;

import javax.ws.rs.core.MediaType;

public class HubClient {

	/**
	 * Null until setLocale is called. Each ClientShop copies it, so shops fetched earlier keep the
	 * old value.
	 */
	private Locale locale;
	private final Client client;
	private final WebResource hubResource;
	private final int protocolVersion;
	private final MediaType protocolMediaType;
	
	public HubClient(final Client client, final URI serverUri, final int protocolVersion) {
		this.client = client;
		this.hubResource = client.resource(serverUri);
		this.protocolVersion = protocolVersion;
		// Version 1 or 2 selects the matching versioned hub JSON type. Any other value, such as 0
		// from the two-argument constructor or 5, falls back to application/json.
		switch (protocolVersion) {
		case 1:
			this.protocolMediaType = HubMediaType.APPLICATION_VND_DGB4A_HUB_JSON_V1_TYPE;
			break;
			
		case 2:
			this.protocolMediaType = HubMediaType.APPLICATION_VND_DGB4A_HUB_JSON_V2_TYPE;
			break;
			
		default:
			this.protocolMediaType = MediaType.APPLICATION_JSON_TYPE;
			break;
		}
	}
	
	public HubClient(final Client client, final URI serverUri) {
		this(client, serverUri, 0);
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	public Client getClient() {
		return client;
	}
	
	public URI getHubURI() {
		return hubResource.getURI();
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}
	
	public ClientShop getShop(final String name) {
		// The shop name is appended as a path segment under the hub URI.
		WebResource shopResource = hubResource.path(name);
		WebResource.Builder builder = shopResource.accept(HubMediaType.upTo(protocolMediaType));
		if (locale != null) {
			builder = builder.acceptLanguage(locale);
		}
		ClientShop.Info info = builder.get(ClientShop.Info.class);
		return new ClientShop(client, shopResource, protocolMediaType, locale, info);
	}
	
	public ClientShop getShop(final URI shopUri) {
		// Uses the given absolute URI rather than a path under the hub, so the shop may live at
		// any address.
		WebResource shopResource = client.resource(shopUri);
		WebResource.Builder builder = shopResource.accept(HubMediaType.upTo(protocolMediaType));
		if (locale != null) {
			builder = builder.acceptLanguage(locale);
		}
		// Sets the same Accept type a second time on top of the one already set above.
		ClientShop.Info info = builder.accept(HubMediaType.upTo(protocolMediaType)).get(ClientShop.Info.class);
		return new ClientShop(client, shopResource, protocolMediaType, locale, info);
	}
}
