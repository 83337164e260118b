/*
 * Maps one book to the book table through JPA. Its authors, languages and keywords are stored as
 * ordered rows in side tables, and it has lazy links to a contract and a user. Because the mapping
 * annotations sit on the getters, JPA reads and writes every column through the getter and setter
 * pairs. Four columns hold searchable forms of the title, description, authors and keywords. Their
 * getters compute them on each call with NormalizeString.convert, which lower-cases the text and
 * swaps the characters found in its lookup table. Their setters drop what is loaded, so the stored
 * text always follows the source fields at write time.
 */
package com.tallelor.cloud.model;

import com.tallelor.cloud.model.utils.NormalizeString;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OrderColumn;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * This class represents a book. 
 * 
 *
 */
@Entity
@SequenceGenerator(name = "ids", sequenceName = "seq_ids")
@Table(name = "book")
public class BookData {

	private Long id;

	private String isbn;

	private String title;

	private String description;

	private String[] authors;

	private String[] languages;

	private String year;

	private String publisher;

	private String format;

	private String drm;

	private Double price;
	
	private Contract contract;
	
	private String[] keywords;

	private String bookHash;

	private User user;

	private boolean privateFlag;
	
	private String url;

	
	
	
	public BookData() {
	}

	/**
	 * With the id mapped on a getter, JPA uses property access for the whole entity. The generator
	 * "ids" is the sequence seq_ids declared on the class.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "ids")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "price")
	public Double getPrice() {
		return price;
	}

	@Column(name = "isbn")
	public String getIsbn() {
		return isbn;
	}

	@Column(name = "title")
	public String getTitle() {
		return title;
	}

	@Column(name = "description")
	public String getDescription() {
		return description;
	}

	/**
	 * Each array element becomes one book_authors row keyed by book_id, with its array index in
	 * idx, so the order survives a reload. Languages and keywords below follow the same pattern.
	 */
	@ElementCollection
	@Column(name = "author")
	@CollectionTable (name = "book_authors", joinColumns=@JoinColumn (name="book_id"))
	@OrderColumn(name ="idx")
	public String[] getAuthors() {
		return authors;
	}

	@Column(name = "publisher")
	public String getPublisher() {
		return publisher;
	}

	@ElementCollection
	@Column(name = "language")
	@CollectionTable (name = "book_languages", joinColumns=@JoinColumn (name="book_id"))
	@OrderColumn(name ="idx")
	public String[] getLanguages() {
		return languages;
	}

	@Column(name = "format")
	public String getFormat() {
		return format;
	}


	@Column(name = "year_")
	public String getYear() {
		return year;
	}

	public void setPrice(Double price) {
		this.price = price;

	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
		
	}

	public void setAuthors(String[] value) {
		this.authors = value;
		
	}

	public void setLanguages(String[] value) {
		this.languages = value;
		
	}

	public void setYear(String value) {
		this.year = value;
		
	}

	public void setPublisher(String value) {
		this.publisher = value;
		
	}

	public void setFormat(String value) {
		this.format = value;
		
	}
	@Column(name = "drm")
	public String getDrm() {
		return drm;
	}

	public void setDrm(String drm) {
		this.drm = drm;
	}

	/**
	 * Fetched lazily: the book row holds only contract_id, and the Contract is loaded when it is
	 * first accessed.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "contract_id")
	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}
	

	@ElementCollection
	@Column(name = "keyword")
	@CollectionTable (name = "book_keywords", joinColumns=@JoinColumn (name="book_id"))
	@OrderColumn(name ="idx")
	public String[] getKeywords() {
		return keywords;
	}

	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}
	
	@Column (name="hash")
	public String getBookHash() {
		return bookHash;
	}

	public void setBookHash(String bookHash) {
		this.bookHash = bookHash;
	}

	/**
	 * A primitive boolean, so a new BookData starts with this flag false.
	 */
	@Column (name="private_flag")
	public boolean isPrivateFlag() {
		return privateFlag;
	}

	public void setPrivateFlag(boolean privateFlag) {
		this.privateFlag = privateFlag;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "user_id")
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Column (name="url")
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Joins the keywords with a space after each one, then normalizes. For ["Foo","Bar"] the
	 * joined text "Foo Bar " becomes "foo bar ", keeping the trailing space. An empty array gives
	 * "", which convert returns unchanged, and a null array gives null. A null element is appended
	 * as the text null.
	 */
	@Column(name = "normkeywords")
	public String getNormKeywords() {
		if (keywords != null) {
			String ret="";
			for (String kwd:keywords)
			{
				ret = ret + kwd + " ";
			}
			return NormalizeString.convert(ret)	;		
		}
		
		else
		{
			return null;
		}
	}

	/**
	 * Dummy method to just provide access for the entity manager to set
	 * this attribute.
	 * @param s The content of this field
	 */
	public void setNormKeywords(String s) {

	}
	
	@Column(name = "normtitle")
	public String getNormTitle() {
		// Computed from title on each call. A null title gives null and an empty one gives "",
		// since convert returns both unchanged.
		return NormalizeString.convert(title)	;		
		
	}

	/**
	 * Dummy method to just provide access for the entity manager to set
	 * this attribute.
	 * @param n The content of this field
	 */
	public void setNormTitle(String n) {
		
	}

	/**
	 * Built the same way as getNormKeywords, from the authors array instead.
	 */
	@Column(name = "normauthor")
	public String getNormAuthor() {
		if (authors != null) {
			String ret="";
			for (String kwd:authors)
			{
				ret = ret + kwd + " ";
			}
			return NormalizeString.convert(ret)	;		
		}
		else
		{
			return null;
		}
	}

	
	/**
	 * Dummy method to just provide access for the entity manager to set
	 * this attribute.
	 * @param s The content of this field
	 */
	public void setNormAuthor(String s) {
	}
	
	/**
	 * Follows the same null and empty rules as getNormTitle, applied to description.
	 */
	@Column (name="normdescription")
	public String getNormDescription()
	{
		return NormalizeString.convert(description);
	}

	/**
	 * Dummy method to just provide access for the entity manager to set
	 * this attribute.
	 * @param n The content of this field
	 */
	public void setNormDescription(String n)
	{
	}
	
}
