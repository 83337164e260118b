/*
 * Keeps a client-side list of basket items, one per product id, each with a quantity and an
 * optional discount. add looks up an existing item through findItem and raises its quantity, or
 * appends a new item at quantity one. getTotalAmount sums each item's discounted price. getItems
 * returns the live backing list, so changes to it change the basket.
 */
package com.tallelor.hub.client;

import com.tallelor.hub.media.Basket;

import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ClientBasket implements Basket {

    private final List<Basket.Item> items = new LinkedList<Basket.Item>();
    public ClientBasket() {
    }

    public ClientBasket.Item add(ClientProduct book) {
        final ClientBasket.Item i = (ClientBasket.Item) findItem(book);
        ClientBasket.Item item;
        if (i != null) {
            item = i;
            item.incrementQuantity();
        } else {
            item = new ClientBasket.Item(book);
            items.add(item);
        }
        return item;
    }

    public void clear() {
        items.clear();
    }

    public List<Basket.Item> getItems() {
        return items;
    }

    protected Basket.Item findItem(ClientProduct item) {
        for (Basket.Item i : items) {
            // Items match on product id, so adding the same product twice yields one item with
            // quantity 2 rather than two items.
            if (i.getProductId().equals(item.getId())) {
                return i;
            }
        }
        return null;
    }

    @JsonIgnore
    public Double getTotalAmount() {
        double t = 0;
        for (Basket.Item item : items) {
            t += item.getFinalPrice();
        }
        return t;
    }

    public final class Item implements Basket.Item {

        private final ClientProduct product;
        private int quantity = 1;
        private Discount discount;

        public Item(ClientProduct product) {
            this.product = product;
        }

        public void setQuantity(int quantity) {
            // Zero or negative quantities are rejected here, while incrementQuantity has no upper
            // bound.
            if(quantity < 1)
                throw new IllegalArgumentException("Quantity must be strictly positive");
            this.quantity = quantity;
        }

        public int getQuantity() {
            return quantity;
        }

        public int incrementQuantity() {
            return ++quantity;
        }

        public String getProductId() {
            return product.getId();
        }

        public String getEan() {
            return product.getEAN();
        }

        public String getLabel() {
            return product.getLabel();
        }

        public Double getUnitPrice() {
            // price2 takes precedence over price whenever it is non-null.
            return product.getPrice2() != null ? product.getPrice2() : product.getPrice();
        }

        public Discount getDiscount() {
            return discount;
        }

        public Double getFinalPrice() {
            // The discount rate is applied as a percentage. Unit price 10.0, quantity 3 and rate
            // 20 give 30.0 - 6.0 = 24.0; with no discount the full 30.0 is returned.
            double baseValue = getUnitPrice() * getQuantity();
            return baseValue - (discount != null ? discount.getRate() * baseValue / 100d : 0d);
        }
    }
}
