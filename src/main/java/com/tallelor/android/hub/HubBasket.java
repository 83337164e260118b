/*
 * Keeps the products chosen for checkout in memory and turns them into a ClientBasket when the
 * order is placed. Each change pushes the new item count to the catalog activity when an instance
 * of it exists.
 */
package com.tallelor.android.hub;

import com.tallelor.android.activities.BooksCatalogActivity;
import com.tallelor.android.util.Log;
import com.tallelor.hub.client.ClientBasket;
import com.tallelor.hub.client.ClientProduct;

import java.util.ArrayList;
import java.util.List;

public class HubBasket {

	/**
	 * Duplicates are allowed and remove drops only the first equal entry; products() returns this
	 * live list, so edits made through it skip the count update.
	 */
	private List<ClientProduct> basket = new ArrayList<ClientProduct>();

	/**
	 * Outside this package only subclasses can create one; Hub.getBasket does it.
	 */
	protected HubBasket() {
		super();
	}

	public ClientBasket getBasket() {
		// A new ClientBasket is built on each call from the current products.
		ClientBasket b = new ClientBasket();
		Log.d(this, "HubBasket.getBasket.Count: " + basket.size());
		for (ClientProduct p : basket) {
			b.add(p);
			Log.d(this, "HubBasket.getBasket.Added: " + p.getLabel());
		}
		Log.d(this, "HubBasket.getBasket.TotalAmount: " + b.getTotalAmount());
	    return b;
	}
	
	public int getBasketSize() {
		return basket.size();
	}

	public List<ClientProduct> products() {
		return basket;
	}

	public boolean contains(ClientProduct product) {
		return basket.contains(product);
	}

	public List<ClientProduct> add(ClientProduct product) {
		basket.add(product);
		if (BooksCatalogActivity.getInstance() != null) {
			BooksCatalogActivity.getInstance().setItems(basket.size());
		}
		return this.products();
	}

	public List<ClientProduct> remove(ClientProduct product) {
		basket.remove(product);
		if (BooksCatalogActivity.getInstance() != null) {
			BooksCatalogActivity.getInstance().setItems(basket.size());
		}
		return this.products();
	}

	public List<ClientProduct> empty() {
		basket.clear();
		if (BooksCatalogActivity.getInstance() != null) {
			BooksCatalogActivity.getInstance().setItems(basket.size());
		}
		return this.products();
	}
}
