/*
 * Immutable, serializable order reference built by Jackson from the "id", "payment" and "status"
 * JSON fields. A missing field is left null.
 */
package com.tallelor.hub.media;

import java.io.Serializable;
import java.net.URI;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class OrderInfo implements Serializable {
	private final Long id;
	private final URI payment;
	private final URI status;

	@JsonCreator
	public OrderInfo(@JsonProperty("id") Long id, @JsonProperty("payment") URI payment, @JsonProperty("status") URI status) {
		this.id = id;
		this.payment = payment;
		this.status = status;
	}

	public Long getId() {
		return id;
	}

	public URI getPayment() {
		return payment;
	}

	public URI getStatus() {
		return status;
	}
}
