/*
 * A book that is also a purchase, adding its download link.
 */
package com.tallelor.hub.media;

public interface PurchasedBook extends Book, Purchase {
}
