/*
 * Describes an image link read from JSON: the href, type and rel handled by ClientLink, plus an
 * optional width and height.
 */
package com.tallelor.hub.client;

import com.tallelor.hub.media.Image;

import java.net.URI;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientImage extends ClientLink implements Image {

    /**
     * Boxed Integers let a missing width or height stay null instead of becoming zero.
     */
    private final Integer width;
    private final Integer height;

    @JsonCreator
    public ClientImage(
            @JsonProperty("href") URI href,
            @JsonProperty("type") String type,
            @JsonProperty("rel") String rel,
            @JsonProperty("width") Integer width,
            @JsonProperty("height") Integer height) {
        super(href, type, rel);
        this.width = width;
        this.height = height;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }
}
