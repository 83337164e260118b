package com.tallelor.cloud.model;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * Base of every note kind; all kinds share one table and are told apart by the discriminator
 * column that their @DiscriminatorValue fills.
 */
@Entity
@Table(name = "note")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "note_type")
public abstract class GenericNote {

	private Long id;

	/**
	 * Mapping on the getter makes JPA use property access for the whole hierarchy; the generator
	 * supplies the id.
	 */
	@Id
	@GeneratedValue
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
