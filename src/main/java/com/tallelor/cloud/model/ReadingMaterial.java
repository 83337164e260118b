package com.tallelor.cloud.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * This class represents a reading material. All known fields are covered by the super-classes. 
 * 
 *
 *
 */
@Entity
@DiscriminatorValue(value="readingmaterial")

public class ReadingMaterial extends AbstractNote {
}
