package com.tallelor.cloud.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * This class represents a note. All known fields are covered by the super-classes. 
 * 
 *
 *
 */
@Entity
@DiscriminatorValue(value="note")

public class Note extends AbstractNote {
}
