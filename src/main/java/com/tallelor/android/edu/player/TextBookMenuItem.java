package com.tallelor.android.edu.player;

/**
 * One row of app_menu. nodetype 1 is a theory page and 2 an exercise; like
 * DataBaseHelper.sortMenuItems, every other type is a folder.
 */
public class TextBookMenuItem {
	public int itemId;
	public int parentId;
	public int itemOrder;
	public int itemType;
	public int itemLevel;
	public String label;

	public boolean isTheory() {
		return itemType == 1;
	}

	public boolean isExercise() {
		return itemType == 2;
	}

	public boolean isFolder() {
		// Any type other than 1 or 2, including 0 from an unset field, counts as a folder.
		return !isTheory() && !isExercise();
	}
}
