package com.tallelor.hub.client;

import com.tallelor.hub.media.HubMediaType;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;

import java.net.URI;
import java.util.Locale;

import javax.ws.rs.core.MediaType;

/**
 * This class is the implementation of a search object. A search object is used to retrieve the result of the request
 * that was used to create it.
 */
public class ClientSearch extends ClientObject {

    private final URI uri;
    /**
     * Shadows the inherited locale, which this class never sets.
     */
    private Locale locale;

    /**
     * Create a new search object, using the search uri returned by a previous request.
     * @param client A Jersey client.
     * @param protocolMediaType A media type among MediaType.APPLICATION_JSON_TYPE or MediaType.APPLICATION_XML_TYPE.
     * @param locale The desired language that will be used for this object and any parameter or sub object.
     * @param searchUri The URI of this search object on the server.
     */
    public ClientSearch(Client client, MediaType protocolMediaType, Locale locale, URI searchUri) {
        super(client, protocolMediaType);
        this.locale = locale;
        this.uri = searchUri;
    }

    public URI getUri() {
        return uri;
    }

    /**
     * Fetches one page of results; start and max are passed to the server unchanged.
     */
    public ClientSublist<ClientProduct> get(int start, int max) {
        ClientSublist<ClientProduct> results;
        // Throws IllegalStateException when this search has no client.
        WebResource resource = client().resource(uri).queryParam("start", Integer.toString(start))
                .queryParam("max", Integer.toString(max));
        if (locale != null) {
            results = resource.accept(HubMediaType.upTo(protocolMediaType)).acceptLanguage(locale).
                    get(ClientProduct.SUBLIST_TYPE);
        } else {
            results = resource.accept(HubMediaType.upTo(protocolMediaType)).get(ClientProduct.SUBLIST_TYPE);
        }
        // Results are connected so each product can follow its own links.
        results.connect(client(), protocolMediaType, locale);
        return results;
    }
}
