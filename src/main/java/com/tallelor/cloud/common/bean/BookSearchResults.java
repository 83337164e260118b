package com.tallelor.cloud.common.bean;

/**
 * The books a catalogue search found.
 */
public class BookSearchResults {

	/**
	 * Stays null until set, rather than an empty array.
	 */
	private Book[] results;

	public Book[] getResults() { return results; }
	public void setResults(Book[] results) { this.results = results; }
}
