package com.tallelor.hub.client;

import com.sun.jersey.api.client.Client;

import java.util.Locale;

import javax.ws.rs.core.MediaType;

/**
 * Base for objects that can fetch related resources; they must be connected to a client before
 * doing so.
 */
public abstract class ClientObject {

    /**
     * The current language used by this object.
     */
    protected Locale locale;
    /**
     * The MediaType (application/json or application/xml) used by this object.
     */
	protected MediaType protocolMediaType = MediaType.APPLICATION_JSON_TYPE;
    /**
     * The Client used by this object.
     */
    private transient Client client;

    protected ClientObject() {
    }

    protected ClientObject(Client client, MediaType protocolMediaType) {
        this.client = client;
        this.protocolMediaType = protocolMediaType;
    }

    /**
     * Connect this object to a Jersey {@link Client}. 
     * @param client The client to use.
     * @param protocolMediaType A media type among {@link MediaType#APPLICATION_JSON_TYPE} or
     * {@link MediaType#APPLICATION_XML_TYPE}.
     * @param locale The language to use.
     */
    void connect(Client client, MediaType protocolMediaType, Locale locale) {
		// All three settings are replaced together, so a null locale here clears any earlier one.
		this.client = client;
		this.protocolMediaType = protocolMediaType;
		this.locale = locale;
	}

    /**
     * Disconnect this object from its client.
     */
    void disconnect() {
        this.client = null;
    }

    protected Client client() throws IllegalStateException {
        // Objects built by Jackson have no client until connect is called.
        if (client == null) {
            throw new IllegalStateException("Disconnected client object");
        }
        return client;
    }
}
