package com.tallelor.cloud.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * This class fulfils the positioned note specification
 * 
 *
 */
@Entity
@DiscriminatorValue(value="readingpos")
public class ReadingPosition extends PositionedNote {

	
	/**
	 * A reading position is just a start anchor, stored with the readingpos discriminator.
	 */
	public ReadingPosition() {
	}

}
