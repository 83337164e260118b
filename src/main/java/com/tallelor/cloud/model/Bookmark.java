package com.tallelor.cloud.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * This class represents a bookmark. All known fields are covered by the super-classes. 
 * 
 *
 *
 */
@Entity
@DiscriminatorValue(value="bookmark")

public class Bookmark extends AbstractNote {
}
