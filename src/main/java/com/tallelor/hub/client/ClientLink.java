/*
 * Immutable link read from JSON, holding an href URI with its type and rel strings. Jackson builds
 * it through the annotated constructor and ignores unknown properties, and ClientImage extends it
 * with dimensions.
 */
package com.tallelor.hub.client;

import com.tallelor.hub.media.Link;

import java.net.URI;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientLink implements Link {

    private final URI href;
    private final String type;
    private final String rel;

    /**
     * Any property missing from the JSON arrives as null.
     */
    @JsonCreator
    public ClientLink(
            @JsonProperty("href") URI href,
            @JsonProperty("type") String type,
            @JsonProperty("rel") String rel) {
        this.href = href;
        this.type = type;
        this.rel = rel;
    }

    public URI getHref() {
        return href;
    }

    public String getType() {
        return type;
    }

    public String getRel() {
        return rel;
    }
}
