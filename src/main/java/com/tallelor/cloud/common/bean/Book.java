/*
 * Holds a book's metadata as plain fields, with a no-argument constructor and one getter and
 * setter per field. It has no logic of its own, so it can be filled one field at a time. The
 * getters return the stored objects themselves.
 */
package com.tallelor.cloud.common.bean;

/**
 * A book of the cloud catalogue, or a user's private book record keyed by its hash; store is the
 * id of the publisher's Store as text.
 */
public class Book {

	/**
	 * Boxed, so a record can lack an id and be known only by its hash.
	 */
	private Long id;
	private String hash;
	/**
	 * A primitive, so false unless it is set.
	 */
	private boolean privateFlag;
	private String title;
	/**
	 * getAuthors hands out this same array, so changing its elements changes the book.
	 */
	private String[] authors;
	private String publisher;
	private String year;
	private String isbn;
	/**
	 * Boxed, so a missing price stays null rather than becoming 0.
	 */
	private Double price;
	private String format;
	private String description;
	private String store;
	private String storeLabel;
	private boolean hasInfo;
	private String url;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getHash() { return hash; }
	public void setHash(String hash) { this.hash = hash; }
	public boolean isPrivateFlag() { return privateFlag; }
	public void setPrivateFlag(boolean privateFlag) { this.privateFlag = privateFlag; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String[] getAuthors() { return authors; }
	public void setAuthors(String[] authors) { this.authors = authors; }
	public String getPublisher() { return publisher; }
	public void setPublisher(String publisher) { this.publisher = publisher; }
	public String getYear() { return year; }
	public void setYear(String year) { this.year = year; }
	public String getIsbn() { return isbn; }
	public void setIsbn(String isbn) { this.isbn = isbn; }
	public Double getPrice() { return price; }
	public void setPrice(Double price) { this.price = price; }
	public String getFormat() { return format; }
	public void setFormat(String format) { this.format = format; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getStore() { return store; }
	public void setStore(String store) { this.store = store; }
	public String getStoreLabel() { return storeLabel; }
	public void setStoreLabel(String storeLabel) { this.storeLabel = storeLabel; }
	public boolean isHasInfo() { return hasInfo; }
	public void setHasInfo(boolean hasInfo) { this.hasInfo = hasInfo; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
