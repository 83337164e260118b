package com.tallelor.cloud.model;

/**
 * An object that goes through the upload approval flow.
 */
public abstract class FlowObject {

	/** Where an uploaded file stands in its approval flow. */
	public enum FlowStatus { PENDING, APPROVED, REJECTED }
}
