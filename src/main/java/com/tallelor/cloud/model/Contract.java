package com.tallelor.cloud.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A publisher's contract (its store), which a book belongs to.
 */
@Entity
@Table(name = "contract")
public class Contract {

	private Long id;

	/**
	 * The id is set by the caller; unlike GenericNote, no generator is declared.
	 */
	@Id
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
