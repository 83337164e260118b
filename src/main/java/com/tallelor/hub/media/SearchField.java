package com.tallelor.hub.media;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A property a department can be searched by: the name is the search property sent, the label is
 * shown.
 */
public class SearchField implements NameLabelPair {
	private final String name;
	private final String label;

	/**
	 * Jackson builds it through this constructor from the "name" and "label" JSON properties, as
	 * the final fields have no setters.
	 */
	@JsonCreator
	public SearchField(@JsonProperty("name") String name, @JsonProperty("label") String label) {
		this.name = name;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}
}
