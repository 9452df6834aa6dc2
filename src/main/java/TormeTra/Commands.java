package TormeTra;

/**
 * Ready-made item commands.
 */
public class Commands {

	private Commands() {
	}

	/**
	 * Sets the item's label at the given time.
	 */
	public static Command labelCommand(double simTime, String label) {
		return new LambdaCommand(simTime, (time, item) -> item.setLabel(label));
	}

	/**
	 * Sets the item's tool tip at the given time.
	 */
	public static Command toolTipCommand(double simTime, String toolTip) {
		return new LambdaCommand(simTime, (time, item) -> item.setToolTip(toolTip));
	}
}
