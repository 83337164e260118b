/*
 * Read-only view of a basket as a list of items with labels, prices and quantities. When JSON is
 * read into these interfaces, Jackson builds BasketInfo and BasketInfo.ItemInfo.
 */
package com.tallelor.hub.media;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(as=BasketInfo.class)
public interface Basket {

	public interface Discount {
		String getCode();
		String getLabel();
		Integer getRate();
		Integer getValue();
	}

	@JsonDeserialize(as=BasketInfo.ItemInfo.class)
	public interface Item {
		String getProductId();
		String getEan();
		String getLabel();
		Double getUnitPrice();
		int getQuantity();
		Double getFinalPrice();
		
		/**
		 * Left out of JSON; the item class also marks it this way and returns null.
		 */
		@JsonIgnore
		Discount getDiscount();
	}

	public interface Error {
		String getCode();
		String getMessage();
	}

	List<Item> getItems();
}
