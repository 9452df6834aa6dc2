package TormeTra;

/**
 * An action planned for a simulation time. Items and the animator check their commands on every
 * update and execute those that are due; outside a replay a command is dropped once it is
 * finished. By default a command does nothing and is finished after its first execution.
 */
public class Command {

	/** Simulation time from which the command is due. */
	protected double mTime;

	public Command(double simTime) {
		mTime = simTime;
	}

	public void setTime(double simTime) {
		mTime = simTime;
	}

	/**
	 * A command is due once its time is reached, not only at the exact time, because updates come
	 * at arbitrary times (and a replay checks the due commands again on every frame).
	 *
	 * @param simTime current simulation time
	 * @return whether the command is due
	 */
	protected boolean check(double simTime) {
		return simTime >= mTime;
	}

	/**
	 * Asked after each execution; one-shot by default.
	 *
	 * @param simTime current simulation time
	 * @return whether the command can be dropped
	 */
	protected boolean isFinished(double simTime) {
		return true;
	}

	/**
	 * Executed for a command of an item.
	 */
	protected void execute(double simTime, AnimItem item) {
	}

	/**
	 * Executed for a command of the animator.
	 */
	protected void execute(double simTime, Animator animator) {
	}
}
