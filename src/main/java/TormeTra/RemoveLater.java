package TormeTra;

/**
 * Command of the queue's proxy item: removes the first item of the queue when its time comes. The
 * time is set when the queue adds it through addCommand(simTime, command).
 */
class RemoveLater extends Command {

	/* End time of the move out of the queue; null lets the queue compute it */
	private Double mEndTime;

	private AnimQueue mQueue;

	RemoveLater(Double endTime, AnimQueue queue) {
		super(0);
		mEndTime = endTime;
		mQueue = queue;
	}

	@Override
	protected void execute(double simTime, AnimItem item) {
		if (mEndTime == null) {
			mQueue.removeFirst();
		} else {
			mQueue.removeNow(mEndTime);
		}
	}
}
