/*
 * Maps a highlight as an AbstractNote subtype stored under the discriminator value highlight,
 * adding only an end position kept in the end_pos column.
 */
package com.tallelor.cloud.model;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * This class contains the highlighted parts of a book.
 * 
 *
 */
@Entity
@DiscriminatorValue(value = "highlight")
public class Highlight extends AbstractNote {

	private String endPos;
	
	public Highlight() {
	}
	@Column(name = "end_pos")
	public String getEndPos() {
		return endPos;
	}

	public void setEndPos(String endPos) {
		this.endPos = endPos;
	}

	
	
}
