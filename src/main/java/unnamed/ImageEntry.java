package unnamed;

/**
 * A face rectangle in an image, as fractions of its size. A negative value means unset.
 */
public class ImageEntry {

	private double relativeTop = -1.0;
	private double relativeBottom = -1.0;
	private double relativeLeft = -1.0;
	private double relativeRight = -1.0;

	public double getRelativeTop() {
		return relativeTop;
	}
	public void setRelativeTop(double relativeTop) {
		this.relativeTop = relativeTop;
	}
	public double getRelativeBottom() {
		return relativeBottom;
	}
	public void setRelativeBottom(double relativeBottom) {
		this.relativeBottom = relativeBottom;
	}
	public double getRelativeLeft() {
		return relativeLeft;
	}
	public void setRelativeLeft(double relativeLeft) {
		this.relativeLeft = relativeLeft;
	}
	public double getRelativeRight() {
		return relativeRight;
	}
	public void setRelativeRight(double relativeRight) {
		this.relativeRight = relativeRight;
	}
}
