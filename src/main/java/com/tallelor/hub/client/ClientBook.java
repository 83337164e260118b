/*
 * Represents an ebook product read from JSON, adding authors, year, format, languages and ebook
 * forms to the fields the ClientProduct base holds. Jackson builds it through the annotated
 * constructor, which passes the shared fields up to ClientProduct, and unknown JSON properties are
 * ignored.
 */
package com.tallelor.hub.client;

import com.tallelor.hub.media.Book;
import com.tallelor.hub.media.EbookForm;
import com.tallelor.hub.media.Nature;
import com.sun.jersey.api.client.GenericType;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeName("ebook")
public class ClientBook extends ClientProduct implements Book {

    /**
     * The anonymous GenericType subclass keeps the ClientSublist<ClientBook> type argument at
     * runtime, so Jersey can deserialize a typed list of books.
     */
    public static final GenericType<ClientSublist<ClientBook>> SUBLIST_TYPE = new GenericType<ClientSublist<ClientBook>>() {
    };
    private final String[] authors;
    private final String year;
    private final String format;
    private final String[] languages;
    private final EbookForm[] ebookForms;

    /**
     * Each parameter binds to the JSON property of the same name, and properties absent from the
     * JSON arrive as null.
     */
    @JsonCreator
    public ClientBook(@JsonProperty("type") String type,
            @JsonProperty("nature") Nature nature,
            @JsonProperty("id") String id,
            @JsonProperty("ean") String ean,
            @JsonProperty("label") String label,
            @JsonProperty("description") String description,
            @JsonProperty("authors") String[] authors,
            @JsonProperty("company") String company,
            @JsonProperty("year") String year,
            @JsonProperty("format") String format,
            @JsonProperty("languages") String[] languages,
            @JsonProperty("price") Double price,
            @JsonProperty("price2") Double price2,
            @JsonProperty("images") ClientImage[] images,
            @JsonProperty("links") ClientLink[] links,
            @JsonProperty("ebookForms") EbookForm[] ebookForms) {
        super(type, nature, id, ean, label, description, company, price, price2, images, links);
        this.authors = authors;
        this.year = year;
        this.format = format;
        this.languages = languages;
        this.ebookForms = ebookForms;
    }

    public String[] getAuthors() {
        return authors;
    }

    public String getYear() {
        return year;
    }

    public String[] getLanguages() {
        return languages;
    }

    public String getFormat() {
        return format;
    }

    public EbookForm[] getEbookForms() {
        // A missing ebookForms property yields an empty array rather than null. The other array
        // getters return their field as stored.
        return ebookForms != null ? ebookForms : new EbookForm[0];
    }
}
