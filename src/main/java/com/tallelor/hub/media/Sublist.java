/*
 * One slice of a longer result list: the element type, start, max, count and total, plus the
 * elements themselves. JSON writes these in a fixed order, and the type goes through
 * SimpleNameSerializer.
 */
package com.tallelor.hub.media;

import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonPropertyOrder({ "type", "total", "max", "start", "count", "elements" })
public interface Sublist<E> {
	@JsonSerialize(using=SimpleNameSerializer.class)	
	Class<? extends E> getType();
	int getStart();
	int getMax();
	int getCount();
	int getTotal();
	List<E> getElements();
	
	// Slice with no elements. Start, count and total are 0 and the list is the immutable empty
	// list; type and max are kept as given.
	static class Empty<E> implements Sublist<E> {
		private final Class<E> cls;
		private final int max;
		
		private Empty(Class<E> cls, int max) {
			this.cls = cls;
			this.max = max;
		}

		@Override
		public Class<E> getType() {
			return cls;
		}

		@Override
		public int getStart() {
			return 0;
		}

		@Override
		public int getMax() {
			return max;
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public int getTotal() {
			return 0;
		}

		@Override
		public List<E> getElements() {
			return Collections.emptyList();
		}
		
		public static final <E> Sublist<E> build(Class<E> cls, int max) {
			return new Empty<E>(cls, max);
		}
	}
}
