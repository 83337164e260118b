package com.tallelor.cloud.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * This class represents an examination. All known fields are covered by the super-classes. 
 * 
 *
 *
 */
@Entity
@DiscriminatorValue(value="examination")

public class Examination extends AbstractNote {
}
