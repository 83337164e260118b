/*
 * Holds a store's fields, with a getter and setter each and no logic.
 */
package com.tallelor.cloud.common.bean;

/**
 * A publisher's store: its country, its hub (shop) URL and its web site.
 */
public class Store {

	private Long id;
	private String name;
	/**
	 * The whole Country object is held, not just its id, and it may be null until set.
	 */
	private Country country;
	private String huburl;
	private String url;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Country getCountry() { return country; }
	public void setCountry(Country country) { this.country = country; }
	public String getHuburl() { return huburl; }
	public void setHuburl(String huburl) { this.huburl = huburl; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
