package com.tallelor.hub.client;

import com.tallelor.hub.media.HubMediaType;
import com.tallelor.hub.media.SearchParams;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.MediaType;

/**
 * This class is used to create a search object. The methods of this class return the search builder itself, to allow
 * the use of a fluent pattern.
 */
public class ClientSearchBuilder {

    /**
     * Accumulates properties and tags until create posts them as the request body.
     */
    private SearchParams params = new SearchParams();
    private final Client client;
    private final WebResource resource;
    private final MediaType protocolMediaType;
    private Locale locale;

    /**
     * Create a new search builder.
     * @param client A Jersey client.
     * @param resource The resource where the search request will be sent.
     * @param protocolMediaType Either MediaType.APPLICATION_JSON_TYPE or MediaType.APPLICATION_XML_TYPE.
     * @param locale The desired language for the search object.
     */
    ClientSearchBuilder(Client client, WebResource resource, MediaType protocolMediaType, Locale locale) {
        this.client = client;
        this.resource = resource;
        this.locale = locale;
        this.protocolMediaType = protocolMediaType;
    }

    /**
     * Add a property that must be searched.
     * @param field The property.
     * @param term The property value.
     * @return This search builder.
     */
    public ClientSearchBuilder property(String field, String term) {
        // Setting the same field again replaces its earlier term.
        params.getProperties().put(field, term);
        return this;
    }

    /**
     * Add a tag to the tag list of the search. See {@link SearchParams#getTags()} for more details on this.
     * @param group The tag group.
     * @param value The tag value.
     * @return This search builder.
     */
    public ClientSearchBuilder tag(String group, String value) {
        // Tags in one group accumulate in order; the group list is created on first use.
        List<String> grp = params.getTags().get(group);
        if (grp == null) {
            grp = new ArrayList<String>();
            params.getTags().put(group, grp);
        }
        grp.add(value);
        return this;
    }

    /**
     * Create a search object on the server using this search builder, and return a ClientSearch object. This will be
     * null if the server could not create a search object.
     * @return A ClientSearch object or null.
     */
    public ClientSearch create() {
        ClientSearch search = null;
        // The body is sent in the protocol media type and results are accepted up to that type.
        WebResource.Builder builder = resource.accept(HubMediaType.upTo(protocolMediaType)).type(protocolMediaType);
        if (locale != null) {
            builder = builder.acceptLanguage(locale);
        }
        final ClientResponse response = builder.post(ClientResponse.class, params);
        // Only created or redirect statuses produce a search; any other status, including errors,
        // leaves the result null.
        try {
            switch (response.getClientResponseStatus()) {
                case CREATED:
                case TEMPORARY_REDIRECT:
                case MOVED_PERMANENTLY:
                    search = new ClientSearch(client, protocolMediaType, locale, response.getLocation());
            }
        } finally {
            response.close();
        }
        return search;
    }
}
