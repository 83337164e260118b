package com.tallelor.cloud.common.bean;

import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * A named entry with its code, the common part of Country and Language.
 */
@JsonPropertyOrder({"id","code","name"})
public class NameCode {

	// JSON lists id, code and name in that order, whatever order the getters are in.
	private Long id;
	private String code;
	private String name;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
