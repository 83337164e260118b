package com.tallelor.cloud.model;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * This class represents a positioned note. A positioned note has a start
 * anchor. 
 * 
 *
 *
 */
@MappedSuperclass
public abstract class PositionedNote extends GenericNote{
	
	/**
	 * The anchor this note begins at, kept as text, so its format is set by whoever writes it.
	 */
	private String startPos;
	
	public PositionedNote() {
	}

	/**
	 * Mapped into each subclass entity's table, because this class is a mapped superclass and not
	 * an entity itself.
	 */
	@Column(name = "start_pos")
	public String getStartPos() {
		return startPos;
	}

	public void setStartPos(String startPos) {
		this.startPos = startPos;
	}
}
