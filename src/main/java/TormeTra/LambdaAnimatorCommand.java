package TormeTra;

import java.util.function.BiConsumer;

/**
 * Runs the given action on the animator at the given time.
 */
public class LambdaAnimatorCommand extends Command {

	private BiConsumer<Double, Animator> mAction;

	public LambdaAnimatorCommand(double simTime, BiConsumer<Double, Animator> action) {
		super(simTime);
		mAction = action;
	}

	@Override
	protected void execute(double simTime, Animator animator) {
		mAction.accept(simTime, animator);
	}
}
