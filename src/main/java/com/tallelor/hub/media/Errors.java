/*
 * Root of an error report: an optional numeric ref plus a list of General errors. The list is
 * written as "errors" in JSON and as "general" elements in XML. Errors are added one at a time and
 * read back by iterating.
 */
package com.tallelor.hub.media;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlRootElement(name="errors")
@JsonPropertyOrder({ "ref", "errors" })
@JsonSerialize(include=JsonSerialize.Inclusion.NON_DEFAULT)
public class Errors implements Iterable<Error.General>{
	@XmlAttribute @JsonProperty
	protected Long ref;
	
	@XmlElement(name="general")
	@JsonProperty("errors")	
	protected List<Error.General> errors = new ArrayList<Error.General>();

	protected Errors() { }

	@JsonCreator
	public Errors(@JsonProperty("ref") long ref) {
		this.ref = ref;
	}

	@Override
	public Iterator<Error.General> iterator() {
		return errors.iterator();
	}

	public boolean add(Error.General err) {
		return errors.add(err);
	}
}
