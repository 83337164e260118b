/*
 * Represents one shop fetched from the hub. It combines the shop's JSON description with the
 * client, shop resource, media type and locale it was fetched with. Name, label, currency and open
 * state are read straight from Info. Departments are looked up by name and wrapped as
 * ClientDepartment objects that share the same connection settings. Login posts to the shop's
 * sessions URI, either as a form or as Credentials. On success it returns a ClientSession built
 * from the server's reply.
 */
package com.tallelor.hub.client;

import com.tallelor.hub.media.Credentials;
import com.tallelor.hub.media.Department;
import com.tallelor.hub.media.HubMediaType;
import com.tallelor.hub.media.NameLabelPair;
import com.tallelor.hub.media.Shop;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;

import java.net.URI;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class ClientShop implements NameLabelPair {

	public final static String PATH_BOOKS = "/books";
	public final static String PATH_BOOK_SEARCH = "/books/search";
	public final static String PATH_CATEGORIES = "/categories";
	public final static String PATH_TAGS = "/tags";

	private final Client client;
	
	private final WebResource shopResource;
	private final Info info;
	private Locale locale;
	private final MediaType protocolMediaType;
	
	public ClientShop(Client client, WebResource shopResource, MediaType protocolMediaType, Locale locale, Info info) {
		this.client = client;
		this.shopResource = shopResource;
		this.info = info;
		this.locale = locale;
		this.protocolMediaType = protocolMediaType;
	}
	
	@Override
	public String getName() {
		return info.getName();
	}
	
	@Override
	public String getLabel() {
		return info.getLabel();
	}
	
	public String getCurrency() {
		return info.getCurrency();
	}
	
	public boolean isOpen() {
		return info.isOpen();
	}
	
	/**
	 * Scans the departments in list order and returns the first whose name equals the argument. It
	 * returns null when none match, including when name is null. The new ClientDepartment reuses
	 * this shop's resource and locale.
	 */
	public ClientDepartment getDepartment(final String name) {
		for (Department dept : info.getDepartments())
			if (dept. getName().equals(name))
				return new ClientDepartment(client, shopResource, protocolMediaType, locale, dept);
		
		return null;
	}
	
	public NameLabelPair[] getDepartments() {
		// Copies the department list into a fresh array sized to the list. Changes to the returned
		// array do not touch the shop's list.
		return info.departments.toArray(new NameLabelPair[info.departments.size()]);
	}

	/**
	 * Sends username and password as a URL-encoded form, while still accepting hub media types up
	 * to the protocol version. 201 Created builds a session from the reply body.
	 */
	public ClientSession login(String username, String password) {
		Form form = new Form();
		form.add("username", username);
		form.add("password", password);
		ClientResponse response = client.resource(info.getSessions()).type(MediaType.APPLICATION_FORM_URLENCODED_TYPE)
				.accept(HubMediaType.upTo(protocolMediaType)).post(ClientResponse.class, form);
		// Both 401 Unauthorized and every other status return null, so a caller cannot tell bad
		// credentials from a server failure.
		switch (response.getClientResponseStatus()) {
		case CREATED:
			ClientSession.Info sessionInfo = response.getEntity(ClientSession.Info.class);
			return new ClientSession(client, protocolMediaType, sessionInfo);
		
		case UNAUTHORIZED:
			return null;
		
		default:
			return null;
		}
	}

	/**
	 * Same flow as the form login, but the Credentials object is sent encoded as the protocol
	 * media type instead of as a form.
	 */
	public ClientSession login(Credentials credentials) {
		ClientResponse response = client.resource(info.getSessions()).type(protocolMediaType)
				.accept(HubMediaType.upTo(protocolMediaType)).post(ClientResponse.class, credentials);
		switch (response.getClientResponseStatus()) {
		case CREATED:
			ClientSession.Info sessionInfo = response.getEntity(ClientSession.Info.class);
			return new ClientSession(client, protocolMediaType, sessionInfo);
		
		case UNAUTHORIZED:
			return null;
		
		default:
			return null;
		}
	}
	
	/**
	 * A shop's JSON description. The contentAs setting makes Jackson build each department as a
	 * ClientDepartment.Info behind the Department interface.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Info implements Shop {

		/**
		 * The initializer is always overwritten by the constructor. A missing "open" field still
		 * ends up false, because the parameter is a primitive boolean.
		 */
		private boolean open = false;
		private final String name;
		private final String label;
		private final String currency;
		private final List<Department> departments;
		private final URI sessions;
		
		@JsonCreator
		public Info(
				@JsonProperty("name") String name,
				@JsonProperty("label") String label,
				@JsonProperty("currency") String currency,
				@JsonProperty("open") boolean open,
				@JsonProperty("departments") @JsonDeserialize(contentAs = ClientDepartment.Info.class) List<Department> departments, 
				@JsonProperty("sessions") URI sessions) {
			this.name = name;
			this.label = label;
			this.currency = currency;
			this.departments = departments;
			this.sessions = sessions;
			this.open = open;
		}
		
		@Override
		public URI getSessions() {
			return sessions;
		}
		
		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public String getCurrency() {
			return currency;
		}
		
		public boolean isOpen() {
			return open;
		}
		
		@Override
		public List<Department> getDepartments() {
			return departments;
		}
		
	}
}
