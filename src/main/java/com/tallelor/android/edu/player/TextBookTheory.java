package com.tallelor.android.edu.player;

/**
 * One row of app_content. path is set only for an "Attach||" row: the attached file under the
 * unpacked lesson.
 */
public class TextBookTheory {
	public int contentId;
	public int menuId;
	public String data;
	public String title;
	/**
	 * Null for every row that is not an Attach row.
	 */
	public String path;
}
