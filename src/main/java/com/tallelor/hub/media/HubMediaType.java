package com.tallelor.hub.media;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

public class HubMediaType
	extends MediaType
{
	public static final String VERSION = "version";
	public static final String V1 = "1";
	public static final String V2 = "2";
	
	/**
	 * String form is used by the annotations, which need a compile-time constant.
	 */
	public static final String APPLICATION_VND_DGB4A_HUB_JSON_V1 = 
		"application/x-vnd.dgb4a.hub+json;" + VERSION + "=" + V1;
	
	public static final String APPLICATION_VND_DGB4A_HUB_JSON_V2 = 
		"application/x-vnd.dgb4a.hub+json;" + VERSION + "=" + V2;
	
	/**
	 * Object form, with a version parameter, compared by equals in the checks below.
	 */
	public static final HubMediaType APPLICATION_VND_DGB4A_HUB_JSON_V1_TYPE = new HubMediaType("application", "x-vnd.dgb4a.hub+json", V1);

	public static final HubMediaType APPLICATION_VND_DGB4A_HUB_JSON_V2_TYPE = new HubMediaType("application", "x-vnd.dgb4a.hub+json", V2);

	private HubMediaType(String type, String subtype, String version)
	{
		super(type, subtype, toParams(version));
	}
	
	/**
	 * Holds exactly one parameter, "version".
	 */
	private static final Map<String, String> toParams(String version) {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put(VERSION, version);
		return params;
	}
	
	/**
	 * @return API version, either "1" or "2"
	 * 
	 */
	public String getVersion() {
		return getParameters().get(VERSION);
	}
	
	/**
	 * Returns the most acceptable HUB media type among the ones provided
	 * 
	 * @return any of APPLICATION_VND_DGB4A_HUB_JSON_V2_TYPE,
	 * 		APPLICATION_VND_DGB4A_HUB_JSON_V1_TYPE, MediaType.APPLICATION_JSON_TYPE
	 * 		or <b>null</b> if none of them appear in the list.
	 */
	public static MediaType mostAcceptable(List<MediaType> acceptableTypes) {
		// An exact match on plain JSON or either vendor version is taken first, in the client's
		// order.
		for (MediaType t : acceptableTypes) {
			// MediaType.equals includes parameters, so the vendor type with another version does
			// not match here.
			if (MediaType.APPLICATION_JSON.equals(t) ||
					APPLICATION_VND_DGB4A_HUB_JSON_V1_TYPE.equals(t) ||
					APPLICATION_VND_DGB4A_HUB_JSON_V2_TYPE.equals(t) ) {
				return t;
			}
		}

		// None of vendor media type specified. Look for at least a compatible worth
		// accepting.
		// For instance, this will match application/*, but *should _not_ match anything fancy.
		for (MediaType t : acceptableTypes) {
			if (t.isCompatible(MediaType.APPLICATION_JSON_TYPE)) {
				return MediaType.APPLICATION_JSON_TYPE;
			}
		}

		// Null means the client accepts no JSON form at all; a null list throws instead.
		return null;
	}
	
	/**
	 * Lists the types to offer, from the given one down to plain JSON; null or an unknown type
	 * gives plain JSON only.
	 */
	public static MediaType[] upTo(MediaType higher) {
		if (higher != null && APPLICATION_VND_DGB4A_HUB_JSON_V2_TYPE.equals(higher)) {
			return new MediaType[] {
					APPLICATION_VND_DGB4A_HUB_JSON_V2_TYPE,
					APPLICATION_VND_DGB4A_HUB_JSON_V1_TYPE,
					MediaType.APPLICATION_JSON_TYPE
			};
		} else if (higher != null && APPLICATION_VND_DGB4A_HUB_JSON_V1_TYPE.equals(higher)) {
			return new MediaType[] {
					APPLICATION_VND_DGB4A_HUB_JSON_V1_TYPE,
					MediaType.APPLICATION_JSON_TYPE
			};
		} else { // application/json or other, nothing else makes sense.
			return new MediaType[] { 
					MediaType.APPLICATION_JSON_TYPE
			};
		}
	}
}
