/*
 * Registers the Jackson JSON provider for the two versioned hub media types and plain
 * application/json. Request and response bodies in any of these three types are read and written
 * as JSON.
 */
package com.tallelor.hub.media;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;

@Provider
@Consumes({HubMediaType.APPLICATION_VND_DGB4A_HUB_JSON_V2, HubMediaType.APPLICATION_VND_DGB4A_HUB_JSON_V1, MediaType.APPLICATION_JSON })
@Produces({HubMediaType.APPLICATION_VND_DGB4A_HUB_JSON_V2, HubMediaType.APPLICATION_VND_DGB4A_HUB_JSON_V1, MediaType.APPLICATION_JSON })
public class HubMediaTypeProvider extends JacksonJsonProvider {

}
