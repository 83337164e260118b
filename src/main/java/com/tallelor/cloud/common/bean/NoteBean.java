/*
 * Carries one note's fields as plain properties, with a getter and setter each and no checks. The
 * same shape serves every kind of note, so the meaning of the positions and the text depends on
 * noteType.
 */
package com.tallelor.cloud.common.bean;

import java.util.Date;

/**
 * A bookmark, note, highlight or reading position of one book; noteType tells which.
 */
public class NoteBean {

	private Long id;
	private String user;
	private String version;
	private String bookType;
	private String book;
	/**
	 * A primitive, so false unless it is set.
	 */
	private boolean publicFlag;
	/**
	 * The positions are opaque strings here; nothing checks their form or that the start comes
	 * before the end.
	 */
	private String startPos;
	private String endPos;
	/**
	 * Date is mutable, and getTime returns the stored object, so changing it changes the note.
	 */
	private Date time;
	/**
	 * A free string; nothing here checks it against a known kind.
	 */
	private String noteType;
	private String noteText;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getBookType() { return bookType; }
	public void setBookType(String bookType) { this.bookType = bookType; }
	public String getBook() { return book; }
	public void setBook(String book) { this.book = book; }
	public boolean isPublicFlag() { return publicFlag; }
	public void setPublicFlag(boolean publicFlag) { this.publicFlag = publicFlag; }
	public String getStartPos() { return startPos; }
	public void setStartPos(String startPos) { this.startPos = startPos; }
	public String getEndPos() { return endPos; }
	public void setEndPos(String endPos) { this.endPos = endPos; }
	public Date getTime() { return time; }
	public void setTime(Date time) { this.time = time; }
	public String getNoteType() { return noteType; }
	public void setNoteType(String noteType) { this.noteType = noteType; }
	public String getNoteText() { return noteText; }
	public void setNoteText(String noteText) { this.noteText = noteText; }
}
