/*
 * Orders purchases by the natural compareTo order of their labels.
 */
package com.tallelor.android.util;

import com.tallelor.hub.client.ClientPurchase;

import java.util.Comparator;

public class PurchasesSortByTitle implements Comparator<ClientPurchase>{

	@Override
	public int compare(ClientPurchase lhs, ClientPurchase rhs) {
		return lhs.getLabel().compareTo(rhs.getLabel());
	}

}
