/*
 * Holds one page of a paged server listing, deserialized from JSON fields for total, max, start
 * and the page's elements. As a ClientObject it is itself given a connection through connect, as
 * ClientSession.getPurchases does. Iteration passes that connection on to the elements one at a
 * time.
 */
package com.tallelor.hub.client;

import com.sun.jersey.api.client.Client;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientSublist<E extends ClientObject> extends ClientObject implements Iterable<E> {
	
	private final int total;
	private final int max;
	private final int start;
	private final List<E> elements;
	
	@JsonCreator
	public ClientSublist(@JsonProperty("total") int total, @JsonProperty("max") int max, @JsonProperty("start") int start, @JsonProperty("elements") List<E> elements) {
		this.total = total;
		this.max = max;
		this.start = start;
		this.elements = elements;
	}
	
	public int getTotal() {
		return total;
	}
	
	public int getMax() {
		return max;
	}
	
	public int getStart() {
		return start;
	}
	
	/**
	 * Counts the elements actually present on this page, taken from the list rather than from max.
	 */
	public int getCount() {
		return elements.size();
	}

	@Override
	public Iterator<E> iterator() {
		// Captures the inherited client, media type and locale at the moment iteration starts.
		// Each element is connected lazily as next returns it.
		return new ClientIterator<E>(elements.iterator(), client(), protocolMediaType, locale);
	}
	
	/**
	 * Adapts a plain iterator so that every element it yields is connected before the caller sees
	 * it.
	 */
	static class ClientIterator<E extends ClientObject> implements Iterator<E> {
		final Iterator<E> iterator;
		final Client client;
		final MediaType protocolMediaType;
		final Locale locale;
		
		ClientIterator(Iterator<E> iterator, Client client, MediaType protocolMediaType, Locale locale) {
			this.iterator = iterator;
			this.client = client;
			this.protocolMediaType = protocolMediaType;
			this.locale = locale;
		}
		
		@Override
		public E next() {
			E e = iterator.next();
			// Runs on every call, so iterating the same sublist twice connects each element again.
			e.connect(client, protocolMediaType, locale);
			return e;
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public void remove() {
			// The sublist stays read-only through its iterator.
			throw new UnsupportedOperationException();
		}
	}

}
