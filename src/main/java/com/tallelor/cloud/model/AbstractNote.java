package com.tallelor.cloud.model;

import javax.persistence.MappedSuperclass;

/**
 * Base of the note kinds that a user writes at a position (bookmark, note, highlight,
 * examination, reading material).
 */
@MappedSuperclass
public abstract class AbstractNote extends PositionedNote {
}
