package TormeTra;

import java.util.function.BiConsumer;

/**
 * Runs the given action on the item at the given time.
 */
public class LambdaCommand extends Command {

	private BiConsumer<Double, AnimItem> mAction;

	public LambdaCommand(double simTime, BiConsumer<Double, AnimItem> action) {
		super(simTime);
		mAction = action;
	}

	@Override
	protected void execute(double simTime, AnimItem item) {
		mAction.accept(simTime, item);
	}
}
