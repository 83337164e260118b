/*
 * Abstract base for products read from JSON, holding the identity, text, price and media fields
 * that every product shares. Jackson reads the type property to choose a subclass, whose annotated
 * constructor passes these fields up through this plain constructor. The shared SUBLIST_TYPE lets
 * categories, departments and searches read product lists polymorphically.
 */
package com.tallelor.hub.client;

import com.tallelor.hub.media.Image;
import com.tallelor.hub.media.Link;
import com.tallelor.hub.media.Nature;
import com.tallelor.hub.media.Product;
import com.sun.jersey.api.client.GenericType;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * This abstract class is the parent class for all the products managed by this shop. The concrete subclass is
 * selected from the "type" property using {@link JsonTypeInfo}.
 */
@JsonTypeInfo(use    = JsonTypeInfo.Id.NAME,
              include = JsonTypeInfo.As.PROPERTY,
              property = "type")
@JsonSubTypes({
    // Only one subtype is registered: JSON whose type is ebook becomes a ClientBook, and any other
    // type value has no subclass to map to.
    @JsonSubTypes.Type(value = ClientBook.class, name = "ebook")})
public abstract class ClientProduct extends ClientObject implements Product {

    public static final GenericType<ClientSublist<ClientProduct>> SUBLIST_TYPE = new GenericType<ClientSublist<ClientProduct>>() {
    };
    protected final String id;
    protected final Nature nature;
    protected final String EAN;
    protected final String label;
    protected final String description;
    protected final String company;
    protected final Double price;
    // Second price, which the basket uses instead of price whenever it is non-null.
    protected final Double price2;
    protected final Image[] images;
    protected final Link[] links;
    // The type discriminator is also kept as a field, so getType returns the same value Jackson
    // used to choose the subclass.
    protected final String type;

    public ClientProduct(
            String type,
            Nature nature,
            String id,
            String ean,
            String label,
            String description,
            String company,
            Double price,
            Double price2,
            Image[] images,
            Link[] links) {
        this.id = id;
        this.nature = nature;
        this.EAN = ean;
        this.label = label;
        this.description = description;
        this.company = company;
        this.price = price;
        this.price2 = price2;
        this.images = images;
        this.links = links;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getEAN() {
        return EAN;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public Double getPrice() {
        return price;
    }

    public Double getPrice2() {
        return price2;
    }

    public String getCompany() {
        return company;
    }

    public Image[] getImages() {
        return images;
    }

    public String getType() {
        return type;
    }

    public Nature getNature() {
        return nature;
    }

    public Link[] getLinks() {
        return links;
    }
}
