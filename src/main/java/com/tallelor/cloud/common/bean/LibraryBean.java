/*
 * Holds one library entry's display and download fields, with a no-argument constructor and a
 * getter and setter for each. There is no logic, so every field stays as last set, and null for
 * the objects until then.
 */
package com.tallelor.cloud.common.bean;

/**
 * One purchased book in the user's online library; contract is the id of the store it was bought
 * from.
 */
public class LibraryBean {

	/**
	 * The id is boxed and may be null, while contract is a primitive and reads 0 until it is set.
	 */
	private Long id;
	private long contract;
	private String author;
	private String isbn;
	/**
	 * A string, separate from the numeric id.
	 */
	private String bookId;
	private String title;
	private String publisher;
	private String thumb;
	private String url;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public long getContract() { return contract; }
	public void setContract(long contract) { this.contract = contract; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getIsbn() { return isbn; }
	public void setIsbn(String isbn) { this.isbn = isbn; }
	public String getBookId() { return bookId; }
	public void setBookId(String bookId) { this.bookId = bookId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getPublisher() { return publisher; }
	public void setPublisher(String publisher) { this.publisher = publisher; }
	public String getThumb() { return thumb; }
	public void setThumb(String thumb) { this.thumb = thumb; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
