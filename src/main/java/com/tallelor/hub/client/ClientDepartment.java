/*
 * Wraps a department description together with the Jersey client, media type and locale needed to
 * browse it. Info is the JSON-bound form of that description, and ClientDepartment reads its URIs
 * to fetch categories, tags and products. Each fetched sublist is connected with the same client,
 * media type and current locale, so callers can keep navigating. Searches go to the products URI
 * plus /search, either as a raw form post through createSearch or through a ClientSearchBuilder.
 * setLocale changes the locale used by later requests and handed to later results.
 */
package com.tallelor.hub.client;

import com.tallelor.hub.media.Department;
import com.tallelor.hub.media.HubMediaType;
import com.tallelor.hub.media.NameLabelPair;
import com.tallelor.hub.media.Nature;
import com.tallelor.hub.media.SearchField;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;

import java.net.URI;
import java.util.Locale;

import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class ClientDepartment implements NameLabelPair {

    private static final String PATH_SEARCH = "/search";

    /**
     * Immutable holder built by Jackson from the department JSON. Each field binds to the property
     * of the same name and is null when that property is absent.
     */
    public static class Info implements Department, NameLabelPair {

        private final String name;
        private final String label;
        private final URI categories;
        private final URI tags;
        private final URI products;
        private final SearchField[] searchFields;
        private final Nature nature;

        @JsonCreator
        public Info(
                @JsonProperty("name") String name,
                @JsonProperty("label") String label,
                @JsonProperty("categories") URI categories,
                @JsonProperty("tags") URI tags,
                @JsonProperty("products") URI products,
                @JsonProperty("searchFields") SearchField[] searchFields,
                @JsonProperty("nature") Nature nature) {
            this.name = name;
            this.label = label;
            this.categories = categories;
            this.tags = tags;
            this.products = products;
            this.searchFields = searchFields;
            this.nature = nature;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public URI getCategories() {
            return categories;
        }

        public URI getTags() {
            return tags;
        }

        public URI getProducts() {
            return products;
        }

        public SearchField[] getSearchFields() {
            return searchFields;
        }

        public Nature getNature() {
            return nature;
        }
    }

    private final Client client;
    private final WebResource shopResource;
    private final MediaType protocolMediaType;
    /**
     * Name, label and search fields are delegated to this description rather than copied.
     */
    private final Department info;

    /**
     * Not final, because setLocale may replace it after construction.
     */
    private Locale locale;

    public ClientDepartment(Client client, WebResource shopResource, MediaType protocolMediaType, Locale locale, Department info) {
        this.client = client;
        this.shopResource = shopResource;
        this.protocolMediaType = protocolMediaType;
        this.info = info;
        this.locale = locale;
    }

    public String getName() {
        return info.getName();
    }

    public String getLabel() {
        return info.getLabel();
    }

    public SearchField[] getSearchFields() {
        return info.getSearchFields();
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public ClientSublist<ClientCategory> getCategories() {
        ClientSublist<ClientCategory> list;
        final WebResource resource = client.resource(info.getCategories());
        // Accept-Language is added only when a locale is set, and either branch reads a sublist of
        // ClientCategory.
        if (locale != null) {
            list = resource.accept(HubMediaType.upTo(protocolMediaType)).acceptLanguage(locale).get(ClientCategory.SUBLIST_TYPE);
        } else {
            list = resource.accept(HubMediaType.upTo(protocolMediaType)).get(ClientCategory.SUBLIST_TYPE);
        }
        list.connect(client, protocolMediaType, locale);
        return list;
    }

    public ClientSublist<ClientCategory> getTags() {
        // Tags are read with the category sublist type, so each tag arrives as a ClientCategory.
        // The result stays null when the department has no tags URI.
        ClientSublist sublist = null;
        if (info.getTags() != null) {
            if (locale != null) {
                sublist = client.resource(info.getTags())
                        .accept(HubMediaType.upTo(protocolMediaType))
                        .acceptLanguage(locale).get(ClientCategory.SUBLIST_TYPE);
            } else {
                sublist = client.resource(info.getTags())
                        .accept(HubMediaType.upTo(protocolMediaType))
                        .get(ClientCategory.SUBLIST_TYPE);
            }
            sublist.connect(client, protocolMediaType, locale);
        }
        return sublist;
    }

    public ClientSublist<ClientProduct> getProducts(int start, int max) {
        // Pages are selected by the start and max query parameters, so start=0 and max=25 request
        // ?start=0&max=25. No Accept-Language header is sent here, but the locale still goes to
        // the returned sublist.
        final ClientSublist<ClientProduct> list = client.resource(info.getProducts())
                .queryParam("start", Integer.toString(start)).queryParam("max", Integer.toString(max))
                .accept(HubMediaType.upTo(protocolMediaType)).get(ClientProduct.SUBLIST_TYPE);
        list.connect(client, protocolMediaType, locale);
        return list;
    }

    /**
     * An example of use of the raw search API. The returned search can be read with the ClientSearch#get method.
     */
    public ClientSearch createSearch(String field, String term) {
        // Sends field and term as an application/x-www-form-urlencoded body, such as
        // field=title&term=java, to the products URI plus /search.
        final Form formData = new Form();
        formData.add("field", field);
        formData.add("term", term);
        final ClientResponse response = client.resource(info.getProducts()).path(PATH_SEARCH).
                type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).post(ClientResponse.class, formData);
        // The server answers with the new search's address in the Location header. The
        // ClientSearch fetches results from that address later, so no results are read here.
        final URI searchURI = response.getLocation();
        return new ClientSearch(client, protocolMediaType, locale, searchURI);
    }

    /**
     * An example of use of the search builder.
     */
    public ClientSearchBuilder search() {
        // Unlike the category search builder, this one targets the /search path below the products
        // URI.
        final WebResource searchResource = client.resource(info.getProducts()).path(PATH_SEARCH);
        return new ClientSearchBuilder(client, searchResource, protocolMediaType, locale);
    }
}
