package TormeTra;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One recorded change of an item: the id of the item, the kind of change (one of the
 * <code>ITEM_CHANGE_*</code> record types), the simulation time and the new value, taken from the
 * item when the update is made. On replay the update sets that value on the item again.
 * <p>
 * Written as: int item id, int kind (RecordType ordinal), double time, then the value: a boolean
 * for visible, always visible and auto rotation, a double for rotation and initial direction, an
 * int for z-index and id, the ordinal (-1 for none) for the alignment, a UTF string ("" for none)
 * for label and tool tip, nothing for clear and remove.
 */
public class ItemUpdate implements AnimRecordItem {

	/* The changed item; null for an update read from a file */
	private AnimItem mItem;

	private int mItemId;
	private RecordType mType;
	private double mTime;
	private Object mValue;

	/**
	 * Creates an empty update to be filled by read.
	 */
	ItemUpdate() {
	}

	public ItemUpdate(AnimItem item, RecordType type, double time) {
		mItem = item;
		mItemId = item.getObjectID();
		mType = type;
		mTime = time;
		mValue = valueOf(item, type);
	}

	/**
	 * The value the item now holds for the given kind of change.
	 */
	private static Object valueOf(AnimItem item, RecordType type) {
		switch (type) {
			case ITEM_CHANGE_VISIBLE:
				return item.isVisible();
			case ITEM_CHANGE_A_VISIBLE:
				return item.isAlwaysVisible();
			case ITEM_CHANGE_AUTO_R:
				return item.isAutoRotate();
			case ITEM_CHANGE_ROTATION:
				// Only the set rotation: the automatic part follows from the movement on replay.
				return item.mRotation;
			case ITEM_CHANGE_INIT_R:
				return item.getInitialDirection();
			case ITEM_CHANGE_Z_INDEX:
				return item.getzIndex();
			case ITEM_CHANGE_ID:
				return item.getObjectID();
			case ITEM_CHANGE_POSITION_ALIGNMENT:
				return item.getPositionAlignment();
			case ITEM_CHANGE_LABEL:
				return item.getLabel();
			case ITEM_CHANGE_TOOLTIP:
				return item.getToolTip();
			default:
				// clear and remove carry no value
				return null;
		}
	}

	/**
	 * Sets the recorded value on the item, through the item's own setters.
	 *
	 * @param item the replayed item with the recorded id
	 */
	public void apply(AnimItem item) {
		switch (mType) {
			case ITEM_CHANGE_VISIBLE:
				item.setVisible((Boolean) mValue);
				break;
			case ITEM_CHANGE_A_VISIBLE:
				item.setAlwaysVisible((Boolean) mValue);
				break;
			case ITEM_CHANGE_AUTO_R:
				item.setAutoRotate((Boolean) mValue);
				break;
			case ITEM_CHANGE_ROTATION:
				item.setRotation((Double) mValue);
				break;
			case ITEM_CHANGE_INIT_R:
				item.setInitialDirection((Double) mValue);
				break;
			case ITEM_CHANGE_Z_INDEX:
				item.setZIndex((Integer) mValue);
				break;
			case ITEM_CHANGE_ID:
				item.setObjectID((Integer) mValue);
				break;
			case ITEM_CHANGE_POSITION_ALIGNMENT:
				item.setPositionAlignment((AnimItem.PositionAlignment) mValue);
				break;
			case ITEM_CHANGE_LABEL:
				item.setLabel((String) mValue);
				break;
			case ITEM_CHANGE_TOOLTIP:
				item.setToolTip((String) mValue);
				break;
			case ITEM_CHANGE_CLEAR:
				item.clear();
				break;
			case ITEM_CHANGE_REMOVE:
				item.remove();
				break;
			default:
				break;
		}
	}

	@Override
	public void write(DataOutputStream hlpOutStream) throws IOException {
		hlpOutStream.writeInt(mItemId);
		hlpOutStream.writeInt(mType.ordinal());
		hlpOutStream.writeDouble(mTime);

		switch (mType) {
			case ITEM_CHANGE_VISIBLE:
			case ITEM_CHANGE_A_VISIBLE:
			case ITEM_CHANGE_AUTO_R:
				hlpOutStream.writeBoolean((Boolean) mValue);
				break;
			case ITEM_CHANGE_ROTATION:
			case ITEM_CHANGE_INIT_R:
				hlpOutStream.writeDouble((Double) mValue);
				break;
			case ITEM_CHANGE_Z_INDEX:
			case ITEM_CHANGE_ID:
				hlpOutStream.writeInt((Integer) mValue);
				break;
			case ITEM_CHANGE_POSITION_ALIGNMENT:
				hlpOutStream.writeInt(mValue == null ? -1 : ((AnimItem.PositionAlignment) mValue).ordinal());
				break;
			case ITEM_CHANGE_LABEL:
			case ITEM_CHANGE_TOOLTIP:
				hlpOutStream.writeUTF(mValue == null ? "" : (String) mValue);
				break;
			default:
				break;
		}
	}

	@Override
	public void read(RandomAccessFile file) throws IOException {
		mItemId = file.readInt();
		// An ordinal outside the enum range throws ArrayIndexOutOfBoundsException.
		mType = RecordType.values()[file.readInt()];
		mTime = file.readDouble();

		switch (mType) {
			case ITEM_CHANGE_VISIBLE:
			case ITEM_CHANGE_A_VISIBLE:
			case ITEM_CHANGE_AUTO_R:
				mValue = file.readBoolean();
				break;
			case ITEM_CHANGE_ROTATION:
			case ITEM_CHANGE_INIT_R:
				mValue = file.readDouble();
				break;
			case ITEM_CHANGE_Z_INDEX:
			case ITEM_CHANGE_ID:
				mValue = file.readInt();
				break;
			case ITEM_CHANGE_POSITION_ALIGNMENT:
				int alignment = file.readInt();
				mValue = alignment == -1 ? null : AnimItem.PositionAlignment.values()[alignment];
				break;
			case ITEM_CHANGE_LABEL:
			case ITEM_CHANGE_TOOLTIP:
				mValue = file.readUTF();
				break;
			default:
				mValue = null;
				break;
		}

		if (Flags.DEBUG_BFILE) {
			System.out.println("item update: " + mItemId + " " + mType + " at " + mTime + ": " + mValue);
		}
	}

	@Override
	public int getRecordID() {
		return RecordType.ITEM_UPDATE.ordinal();
	}

	AnimItem getItem() {
		return mItem;
	}

	public int getItemId() {
		return mItemId;
	}

	/**
	 * AnimItem.setObjectID has already given the item its new id when it saves the change, so the
	 * recording sets the id the item was known by before.
	 */
	void setItemId(int itemId) {
		mItemId = itemId;
	}

	public RecordType getType() {
		return mType;
	}

	public double getTime() {
		return mTime;
	}
}
