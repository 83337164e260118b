/*
 * Concrete basket and item types that Jackson fills from JSON. The basket is built through its
 * creator constructor from the "items" array. Each item is created empty and then filled field by
 * field through its setters. Unknown item fields are skipped, so the read does not fail.
 */
package com.tallelor.hub.media;

import java.util.List;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

public class BasketInfo implements Basket {
	private List<Item> items;

	/**
	 * Keeps the given list as it is; JSON without "items" leaves it null, so getItems can return
	 * null.
	 */
	@JsonCreator
	public BasketInfo(@JsonProperty("items") List<Item> items) {
		this.items = items;
	}

	@Override
	public List<Item> getItems() {
		return items;
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class ItemInfo implements Item {
		private String productId;
		private String ean;
		private String label;
		private Double unitPrice;
		/**
		 * Stays 0 when the JSON has no quantity field.
		 */
		private int quantity = 0;
		private Double finalPrice;

		public ItemInfo() {}

		@Override
		public String getProductId() { return this.productId; }

		public String getEan() { return this.ean; }

		@Override
		public String getLabel() {
			return label;
		}

		@Override
		public Double getUnitPrice() {
			return unitPrice;
		}

		@Override
		public int getQuantity() {
			return quantity;
		}

		@Override
		public Double getFinalPrice() {
			return finalPrice;
		}

		public void setProductId(String productId) { this.productId = productId; }

		public void setEan(String ean) { this.ean = ean; }
		
		public void setLabel(String label) {
			this.label = label;
		}

		public void setUnitPrice(Double unitPrice) {
			this.unitPrice = unitPrice;
		}

		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}

		public void setFinalPrice(Double finalPrice) {
			this.finalPrice = finalPrice;
		}
		
		/**
		 * Never carries a discount: it always returns null and is left out of JSON.
		 */
		@Override
		@JsonIgnore
		public Discount getDiscount() {
			return null;
		}
	}
}
