/*
 * A single callback that receives, as an int named which, the item to remove.
 */
package com.tallelor.android.edu.player;

public interface RemoveListener {

	public void onRemove(int which);

}
