package TormeTra;

/**
 * Removes or clears the item, or sets its visibility, at the given time.
 */
public class ManageCommand extends Command {

	private ECommand mCommand;

	/* Value for VISIBLE and ALWAYSVISIBLE */
	private boolean mValue;

	public ManageCommand(double simTime, ECommand command) {
		this(simTime, command, false);
	}

	public ManageCommand(double simTime, ECommand command, boolean value) {
		super(simTime);
		mCommand = command;
		mValue = value;
	}

	@Override
	protected void execute(double simTime, AnimItem item) {
		switch (mCommand) {
			case REMOVE:
				item.remove();
				break;
			case CLEAR:
				item.clear();
				break;
			case VISIBLE:
				item.setVisible(mValue);
				break;
			case ALWAYSVISIBLE:
				item.setAlwaysVisible(mValue);
				break;
		}
	}
}
