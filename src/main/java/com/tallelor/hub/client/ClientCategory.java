/*
 * Represents a category read from JSON, whose optional categories and products URIs point at its
 * sub-categories and its product list. Once connected to a Jersey client, getCategories and
 * getProducts follow those URIs. Each returned sublist is connected with the same client, media
 * type and locale, so navigation can continue downward. Every network call goes through client(),
 * which throws IllegalStateException while the object is disconnected.
 */
package com.tallelor.hub.client;

import com.tallelor.hub.media.HubMediaType;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientCategory extends ClientObject {

    public static final GenericType<ClientSublist<ClientCategory>> SUBLIST_TYPE = new GenericType<ClientSublist<ClientCategory>>() {
    };
    private final String name;
    private final String label;
    private final URI categories;
    private final URI products;

    @JsonCreator
    public ClientCategory(
            @JsonProperty("name") String name,
            @JsonProperty("label") String label,
            @JsonProperty("categories") URI categories,
            @JsonProperty("products") URI products) {
        this.name = name;
        this.label = label;
        this.categories = categories;
        this.products = products;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    @JsonIgnore
    public boolean isLeaf() {
        // Leaf status is judged only by the presence of a products URI, the same test as
        // hasProducts.
        return products != null;
    }

    public boolean hasProducts() {
        return products != null;
    }

    public boolean hasCategories() {
        return categories != null;
    }

    public ClientSublist<ClientCategory> getCategories() {
        ClientSublist<ClientCategory> cats;
        if (categories != null) {
            WebResource resource = client().resource(categories);
            // The Accept-Language header is sent only when a locale is set.
            if (locale != null) {
                cats = resource.accept(HubMediaType.upTo(protocolMediaType)).acceptLanguage(locale).get(SUBLIST_TYPE);
            } else {
                cats = resource.accept(HubMediaType.upTo(protocolMediaType)).get(SUBLIST_TYPE);
            }
        } else {
            List<ClientCategory> nocats = Collections.emptyList();
            // Without a categories URI no request is made, and a locally built empty sublist is
            // returned instead.
            cats = new ClientSublist<ClientCategory>(0, -1, 0, nocats);
        }
        cats.connect(client(), protocolMediaType, locale);
        return cats;
    }

    public ClientSublist<ClientProduct> getProducts(int start, int max) {
        ClientSublist<ClientProduct> productList = null;
        // Returns null, not an empty sublist, when the category has no products URI. start and max
        // are sent as query strings, so start=20 and max=10 give ?start=20&max=10.
        if (products != null) {
            WebResource resource = client().resource(products);
            productList = resource.queryParam("start", Integer.toString(start))
                    .queryParam("max", Integer.toString(max))
                    .accept(HubMediaType.upTo(protocolMediaType)).get(ClientProduct.SUBLIST_TYPE);
            productList.connect(client(), protocolMediaType, locale);
        }
        return productList;
    }

    /**
     * An example of using the search builder. Here the search is used to retrieve the products directly in the category.
     * In other search situations, the "create" method might be used instead.
     * @return A search builder for this category.
     */
    public ClientSearchBuilder search() {
        // The builder posts to the products URI itself, not to a separate search path.
        final WebResource productsResource = client().resource(products);
        return new ClientSearchBuilder(client(), productsResource, protocolMediaType, locale);
    }
}
