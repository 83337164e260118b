/*
 * Wraps a logged-in session's links so a caller can check out a basket, read or change an order's
 * status and page through past purchases over HTTP. The Info record, filled from the server's
 * JSON, holds the URIs these methods call. The Jersey client and protocol media type come from
 * whoever built the session and are reused for every request. The status calls work from the
 * status URI of an OrderInfo, such as the one checkout returns.
 */
package com.tallelor.hub.client;

import com.tallelor.hub.media.Errors;
import com.tallelor.hub.media.HubMediaType;
import com.tallelor.hub.media.OrderInfo;
import com.tallelor.hub.media.Session;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;

import java.net.URI;

import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

public class ClientSession {
	
	private final Client client;
	private final MediaType protocolMediaType;
	private final Info info;

	public ClientSession(Client client, MediaType protocolMediaType, Info info) {
		this.client = client;
		this.protocolMediaType = protocolMediaType;
		this.info = info;
	}
	
	/**
	 * Posts the basket, encoded and accepted as the protocol media type, to the session's checkout
	 * URI. 201 Created yields the new order. 400 Bad Request reads the server's Errors body into a
	 * CheckoutException. Any other status raises Jersey's UniformInterfaceException, which callers
	 * must handle separately since it is unchecked.
	 */
	public OrderInfo checkout(ClientBasket basket) throws CheckoutException {
		WebResource checkoutResource = client.resource(info.checkout);
		ClientResponse response = checkoutResource.type(protocolMediaType).accept(protocolMediaType)
				.post(ClientResponse.class, basket);
		switch (response.getClientResponseStatus()) {
		case CREATED:
			return response.getEntity(OrderInfo.class);

		case BAD_REQUEST:
			Errors errors = response.getEntity(Errors.class);
			throw new CheckoutException(errors);

		default:
			throw new UniformInterfaceException(response);
		}
	}
	
	/**
	 * Uses the order's own status URI and asks for plain text, not the protocol media type, so the
	 * reply body is returned as the raw status string.
	 */
	public String getStatus(OrderInfo order) {
		return client.resource(order.getStatus()).accept(MediaType.TEXT_PLAIN_TYPE).get(String.class);
	}
	
	/**
	 * Sends the new status as a plain-text PUT to the same URI that getStatus reads from.
	 */
	public void setStatus(OrderInfo order, String status) {
		client.resource(order.getStatus()).type(MediaType.TEXT_PLAIN_TYPE).put(status);
	}
	
	/**
	 * Paging is left to the server through the start and max query parameters. The Accept header
	 * lists media types only up to this session's protocol version.
	 */
	public ClientSublist<ClientPurchase> getPurchases(int start, int max) {
		ClientSublist<ClientPurchase> purchases = client.resource(info.purchases).queryParam("start", Integer.toString(start))
			.queryParam("max", Integer.toString(max)).accept(HubMediaType.upTo(protocolMediaType))
			.get(ClientPurchase.SUBLIST_TYPE);
		// Without this call the sublist has no client, and iterating it could not connect each
		// purchase. The locale is passed as null here.
		purchases.connect(client, protocolMediaType, null);
		return purchases;
	}
	
	/**
	 * Unknown JSON fields are skipped, so extra fields in the server's reply do not break
	 * deserialization. Every field is set once by the JSON creator and never changed.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static final class Info implements Session {

		private final String shopName;
		private final URI uri;
		private final String token;
		private final String backendId;
		private final String remoteUser;
		private final URI purchases;
		private final URI basket;
		private final URI checkout;
		
		@JsonCreator
		public Info(@JsonProperty("shopName") String shopName,
			@JsonProperty("uri") URI uri,
			@JsonProperty("token") String token,
			@JsonProperty("backendId") String backendId,
			@JsonProperty("remoteUser") String remoteUser,
			@JsonProperty("purchases") URI purchases,
			@JsonProperty("basket") URI basket,
			@JsonProperty("checkout") URI checkout) {
			
			this.shopName = shopName;
			this.uri = uri;
			this.token = token;
			this.backendId = backendId;
			this.remoteUser = remoteUser;
			this.purchases = purchases;
			this.basket = basket;
			this.checkout = checkout;
		}

		@Override
		public String getShopName() {
			return shopName;
		}

		@Override
		public URI getURI() {
			return uri;
		}

		@Override
		public String getToken() {
			return token;
		}

		@Override
		public String getBackendId() {
			return backendId;
		}

		@Override
		public String getRemoteUser() {
			return remoteUser;
		}

		@Override
		public URI getPurchases() {
			return purchases;
		}

		@Override
		public URI getBasket() {
			return basket;
		}

		@Override
		public URI getCheckout() {
			return checkout;
		}
		
	}

}
