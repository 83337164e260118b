/*
 * A Point with an integer height, which PageHighlights uses for the selection start and end; set
 * updates the position and height together.
 */
package gr.alverix.android.reader.pagecurl;

public class Marker extends Point
{
	private int height;
	public int getHeight()
	{
		return this.height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public static final int MARGIN = 16;

	public Marker(float x, float y, int height)
	{
		super(x, y);
		this.height = height;
	}

	public void set(float x, float y, int height)
	{
		super.set(x, y);
		this.height = height;
	}
}
