package gr.alverix.android.reader.pagecurl;

/** A mutable 2D point with the vector arithmetic the page curl needs. */
public class Point {
	public float x;
	public float y;

	public Point() {
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public double distance(Point p) {
		return Math.hypot(p.x - x, p.y - y);
	}

	/**
	 * Every operation returns a new Point and leaves both operands unchanged.
	 */
	public Point sum(Point p) {
		return new Point(x + p.x, y + p.y);
	}

	public Point sub(Point p) {
		return new Point(x - p.x, y - p.y);
	}

	/** The unit vector in this point's direction (this point itself when it is the origin). */
	public Point normalize() {
		float length = (float) Math.hypot(x, y);
		// The zero vector is returned as a copy instead of dividing by zero into NaN.
		return length == 0 ? new Point(x, y) : new Point(x / length, y / length);
	}

	public Point mult(float factor) {
		return new Point(x * factor, y * factor);
	}
}
