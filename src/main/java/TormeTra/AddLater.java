package TormeTra;

/**
 * Command of the queue's proxy item: adds the item to the queue when its time comes. The time is
 * set when the queue adds it through addCommand(simTime, command).
 */
class AddLater extends Command {

	private AnimItem mItem;

	/* End time of the move into the queue; null lets the queue compute it */
	private Double mEndTime;

	private AnimQueue mQueue;

	AddLater(AnimItem item, Double endTime, AnimQueue queue) {
		super(0);
		mItem = item;
		mEndTime = endTime;
		mQueue = queue;
	}

	@Override
	protected void execute(double simTime, AnimItem item) {
		if (mEndTime == null) {
			mQueue.insert(mItem);
		} else {
			mQueue.insertNow(mItem, mEndTime);
		}
	}
}
