package com.tallelor.cloud.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A cloud user, owner of private books.
 */
@Entity
@Table(name = "users")
public class User {

	private Long id;

	/**
	 * Set by the caller; no generator is declared.
	 */
	@Id
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
