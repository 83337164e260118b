/*
 * A single callback that receives the from and to positions of a drop.
 */
package com.tallelor.android.edu.player;

public interface DropListener {

	void onDrop(int from, int to);

}
