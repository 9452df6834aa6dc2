package TormeTra;

/**
 * Sets the size of the item at the given time: the size of a shape or a text, the width and
 * height of an image.
 */
public class ChangeCommand extends Command {

	private double mSize;

	public ChangeCommand(double simTime, double size) {
		super(simTime);
		mSize = size;
	}

	@Override
	protected void execute(double simTime, AnimItem item) {
		int size = (int) mSize;
		if (item instanceof AnimShapeItem shape) {
			shape.setSize(size);
		} else if (item instanceof AnimTextItem text) {
			text.setSize(size);
		} else if (item instanceof AnimImageItem image) {
			image.setWidth(size);
			image.setHeight(size);
		}
	}
}
