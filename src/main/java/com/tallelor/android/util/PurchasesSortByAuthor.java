/*
 * Orders purchases by comparing the first element of each authors array with its own compareTo.
 */
package com.tallelor.android.util;

import com.tallelor.hub.client.ClientPurchase;

import java.util.Comparator;

public class PurchasesSortByAuthor implements Comparator<ClientPurchase>{
	
	@Override
	public int compare(ClientPurchase lhs, ClientPurchase rhs) {
		return lhs.getAuthors()[0].compareTo(rhs.getAuthors()[0]);
	}
}
