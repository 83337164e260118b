/*
 * Jackson fills the private @JsonProperty fields directly and skips unknown keys, so most fields
 * need no setter. The getters expose the fields through the Purchase interface, and the client
 * image and link types are returned as their hub media interfaces.
 */
package com.tallelor.hub.client;

import com.tallelor.hub.media.Image;
import com.tallelor.hub.media.Link;
import com.tallelor.hub.media.Purchase;
import com.sun.jersey.api.client.GenericType;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A purchased book of the session's user, read from the purchases list, with the link to download
 * it. The setters serve the "more" placeholder entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientPurchase extends ClientObject implements Purchase {

    /**
     * The empty anonymous subclass keeps the type ClientSublist<ClientPurchase> at run time, so
     * Jersey can read a page of purchases as that type.
     */
    public static final GenericType<ClientSublist<ClientPurchase>> SUBLIST_TYPE = new GenericType<ClientSublist<ClientPurchase>>() {
    };
    @JsonProperty private String id;
    @JsonProperty private String label;
    @JsonProperty private String[] authors;
    @JsonProperty private String company;
    @JsonProperty private String format;
    @JsonProperty private String ean;
    /**
     * getImages returns this ClientImage array typed as Image[]. Storing any other Image in it
     * therefore throws ArrayStoreException.
     */
    @JsonProperty private ClientImage[] images;
    @JsonProperty private ClientLink download;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String[] getAuthors() {
        return authors;
    }

    public String getCompany() {
        return company;
    }

    public String getFormat() {
        return format;
    }

    /**
     * The JSON key is "ean", taken from the field name, even though the getter is named getEAN.
     */
    public String getEAN() {
        return ean;
    }

    public Image[] getImages() {
        return images;
    }

    public Link getDownload() {
        return download;
    }
}
