/*
 * Search criteria made of single-valued properties and multi-valued tags. They convert to and from
 * a string of P[name]=value and T[tag]=value pairs joined by &. In JSON, the properties appear as
 * top-level fields through the any-getter and the any-setter.
 */
package com.tallelor.hub.media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;

public class SearchParams
	implements Serializable
{
	private static final String EQ = "=";
	private static final String PARAM_PROPERTY = "P";
	private static final String PARAM_TAG      = "T";
	
	private final Map<String, String> properties = new HashMap<String, String>();
	private Map<String, List<String>> tags = new HashMap<String, List<String>>();

	/**
	 * Returns a mutable list of tag values for each tag type
	 */
	public Map<String, List<String>> getTags() { return tags; }
	
	public void setTags(Map<String,List<String>> tags) { this.tags = tags; }
	
	/**
	 * Returns the live map, so Jackson writes each entry as a field of its own.
	 */
	@JsonAnyGetter
	public final Map<String, String> getProperties() {
		return properties;
	}
	
	@JsonAnySetter
	public void setProperty(String key, String value) {
		properties.put(key, value);
	}
	
	@JsonIgnore
	public String getProperty(String key) {
		return properties.get(key);
	}
	
	public StringBuilder toString(StringBuilder sb) {
		// Set once the first pair is written, so every later pair is preceded by &.
		boolean sep = false;
		String tag;

		if (! properties.isEmpty()) {
			for (Map.Entry<String, String> e : properties.entrySet()) {
				sep = separator(sb, sep);
				sb.append(PARAM_PROPERTY).
				append("[").append(e.getKey()).append("]").
				append(EQ).
				append(e.getValue());
			}
		}

		// Tags can be set to null through setTags, hence the check.
		if (tags != null && !tags.isEmpty()) {
			for (Map.Entry<String, List<String>> tt : tags.entrySet()) {
				tag = tt.getKey();
				for (String value : tt.getValue()) {
					sep = separator(sb, sep);
					sb.append(PARAM_TAG).
						append("[").append(tag).append("]").
						append(EQ).
						append(value);
				}
			}
		}

		return sb;
	}

	public String toString() {
		return toString(new StringBuilder()).toString();
	}
	
	/**
	 * Appends & only when a pair was already written, and returns true so the caller's flag stays
	 * set.
	 */
	private static boolean separator(StringBuilder sb, boolean sep) {
		if (sep) sb.append("&");
		return true;
	}

	/**
	 * Example: "P[q]=java&T[lang]=en&T[lang]=fr" gives property q=java and tag lang with [en, fr].
	 * The name in brackets is taken by dropping the first two characters and the last one. Pieces
	 * that start with neither P nor T are skipped.
	 */
	public static SearchParams fromString(String srch) {
		SearchParams search = new SearchParams();

		String[] expressions = srch.split("&");
		String[] keyval;
		String tag, name, value;

		for (String e : expressions) {
			keyval = e.split(EQ);
			if (keyval[0].startsWith(PARAM_TAG)) {
				tag = keyval[0].substring(2, keyval[0].length()-1);

				List<String> tagValues = search.getTags().get(tag);
				if (tagValues == null) {
					tagValues = new ArrayList<String>();
					search.getTags().put(tag, tagValues);
				}

				tagValues.add(keyval[1]);
			} else if (keyval[0].startsWith(PARAM_PROPERTY)) {
				name = keyval[0].substring(2, keyval[0].length()-1);
				value = keyval[1];

				search.setProperty(name, value);
			}
		}

		return search;
	}

}
