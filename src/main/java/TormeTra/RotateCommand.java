package TormeTra;

public class RotateCommand extends Command {

	
	/* Last update */
	private double mLastUpdate;
	
	/* Amount of rotation done */
	private double mDoneRotation;
	
	/* Duration of the movement */
	private double mDuration;
	
	/* Total rotation over the duration */
	private double mRotation;
	
	/* Item to be rotated */
	private AnimItem mItem;
	
	RotateCommand(double simTime, double duration, double rotation, AnimItem item)
	{
		super(simTime);
		// Starting from the command's own start time means the first step measures elapsed time
		// from when the rotation began.
		mLastUpdate = simTime;
		mDuration = duration;
		mRotation = rotation;
		mItem = item;
	}
	
	
	@Override
	protected boolean isFinished(double pSimTime) {
		if(pSimTime >= (mTime + mDuration)) 
		return true;
		return false;
	}

	@Override
	protected void execute(double pSimTime, AnimItem pItem) {
		// The last slice ends with the duration, so the whole turn is exactly the rotation.
		double now = Math.min(pSimTime, mTime + mDuration);
		double elapsed = (now - mLastUpdate);
		// The rotation is applied in slices proportional to the time since the last call; e.g.
		// duration 4, rotation 90, elapsed 1 gives 22.5.
		double diff = (elapsed/mDuration) * mRotation;
		mLastUpdate = now;
		pItem.rotate(diff);

	}

}
