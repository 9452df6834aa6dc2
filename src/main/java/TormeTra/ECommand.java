package TormeTra;

/**
 * Actions of a ManageCommand on its item.
 */
public enum ECommand {
	REMOVE, CLEAR, VISIBLE, ALWAYSVISIBLE
}
