/*
 * Error reports for JSON and XML, each with a numeric code and a message. General errors hold a
 * list of per-line errors, and Line errors also carry the ref of the line they concern. The code
 * is stored as a plain int and mapped back to the Code enum on read, so an unknown number reads as
 * UNKONWN.
 */
package com.tallelor.hub.media;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.annotate.JsonValue;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlType
public abstract class Error {
	public enum Code {
		// general errors
		UNKONWN (0),
		CUSTOMER_ERROR(100),

		WRONG_TOTAL(200),
		UNSUPPORTED_CURRENCY(201),
		
		// 300 line errors
		LINE_ERRORS(300),
		INVALID_PRODUCT_REF(301),
		PRICE_MISMATCH(302),
		CURRENCY_MISMATCH(303),
		UNSUPPORTED_QUANTITY(304),
		WRONG_VALUE(305);
		
		private int value;
		
		Code(int value) {
			this.value = value;
		}
		
		@JsonValue
		public int value() {
			return value;
		}
		
		/**
		 * Linear search over all codes. Any number without a match, for example 999, yields
		 * UNKONWN rather than null or an exception.
		 */
		@JsonCreator
		public static Code fromValue(int value) {
			for (Code c : Code.values()) {
				if (value == c.value()) {
					return c;
				}
			}
			
			return UNKONWN;
		}
	}

	/**
	 * Stored as the raw number, so it serializes as an int and keeps values the enum has no
	 * constant for.
	 */
	@XmlAttribute @JsonProperty
	protected int code;
	
	@XmlAttribute @JsonProperty
	protected String message;
	
	protected Error() {  }
	
	protected Error(Code code, String message) {
		this.code = code.value();
		this.message = message;
	}
	
	public Code getCode() {
		return Code.fromValue(code);
	}
	
	public String getMessage() {
		return message;
	}
	
	public String toString() {
		return String.format("%d: %s", code, message);
	}
	
	@XmlType
	@JsonPropertyOrder({ "code", "message", "lines" })
	@JsonSerialize(include=JsonSerialize.Inclusion.NON_DEFAULT)
	public static class General extends Error implements Iterable<Line> {
		@XmlElement(name="line")
		@JsonProperty("lines")
		protected final List<Error.Line> lines = new ArrayList<Error.Line>();
	
		protected General() {}
		
		@JsonCreator
		protected General(@JsonProperty("code") Code code,  @JsonProperty("message") String message) {
			super(code, message);
		}

		@Override
		public Iterator<Line> iterator() {
			return lines.iterator();
		}
		
		// True when the line list holds at least one entry.
		public boolean hasLineErrors() {
			return lines != null && ! lines.isEmpty();
		}
	}

	@XmlType
	@JsonPropertyOrder({ "ref", "code", "message" })
	public static class Line extends Error
	{
		@JsonProperty
		protected Integer ref;

		protected Line() {}
		
		@JsonCreator
		public Line(@JsonProperty("ref") int ref, @JsonProperty("code") Code code, @JsonProperty("message") String message) {
			super(code, message);

			this.ref = ref;
		}

		public Integer getRef() {
			return ref;
		}
	}
}
