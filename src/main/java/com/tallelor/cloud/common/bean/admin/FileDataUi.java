/*
 * Holds one file record as an id, several strings and two FlowStatus values, for exchange as JSON
 * through the codehaus Jackson annotations. When JSON is read, Jackson builds the object through
 * the annotated constructor, matching each JSON property to the parameter of the same name. When
 * it is written, the public getters supply the properties. No field is checked or derived, so
 * whatever the caller or the JSON supplies is kept as is.
 */
package com.tallelor.cloud.common.bean.admin;

import com.tallelor.cloud.model.FlowObject.FlowStatus;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

public class FileDataUi {

	
	private Long id;
	
	private String filename;
	
	private String filetype;
	
	private String uploader;
	
	private String approver;
	
	private String contract;
	
	private FlowStatus status;
	
	/**
	 * A second FlowStatus, stored apart from status; the constructor fills each from its own JSON
	 * property.
	 */
	private FlowStatus newstatus;

	private String message;

	public FileDataUi()
	{
		// Empty constructor needed for JSON
	}
	
	@JsonCreator
	public FileDataUi(
			@JsonProperty("id") Long id, 
			@JsonProperty("filename") String filename, 
			@JsonProperty("filetype") String filetype,
			@JsonProperty("uploader") String uploader, 
			@JsonProperty("approver") String approver, 
		    @JsonProperty("contract") String contract,
		    @JsonProperty("status") FlowStatus status,
		    @JsonProperty("newstatus") FlowStatus newstatus,
		    @JsonProperty("message") String message
			)
	{
		this.id = id;
		this.filename = filename;
		this.filetype = filetype;
		this.uploader = uploader;
		this.approver = approver;
		this.contract = contract;
		this.status = status;
		this.newstatus = newstatus;
		this.message = message;
				
	}
	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		this.id = id;
	}


	public String getFilename() {
		return filename;
	}


	public void setFilename(String filename) {
		this.filename = filename;
	}


	public String getFiletype() {
		return filetype;
	}


	public void setFiletype(String field) {
		this.filetype = field;
	}


	public String getUploader() {
		return uploader;
	}


	public void setUploader(String uploader) {
		this.uploader = uploader;
	}


	public String getApprover() {
		return approver;
	}


	public void setApprover(String approver) {
		this.approver = approver;
	}


	public String getContract() {
		return contract;
	}


	public void setContract(String contract) {
		this.contract = contract;
	}


	public FlowStatus getStatus() {
		return status;
	}


	public void setStatus(FlowStatus status) {
		this.status = status;
	}


	public FlowStatus getNewstatus() {
		return newstatus;
	}


	public void setNewstatus(FlowStatus newstatus) {
		this.newstatus = newstatus;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	

	
}
