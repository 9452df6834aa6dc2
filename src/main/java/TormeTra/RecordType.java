package TormeTra;

/**
 * Kinds of records in an animation file. The ordinal is written before each record, so new values
 * are only ever appended at the end.
 */
public enum RecordType {
    ITEM, ITEM_IMAGE, ITEM_SHAPE, ITEM_TEXT,
    ITEM_UPDATE, ANIM,
    BACKGROUND_COLOR, BACKGROUND_IMAGE,
    NEXT_REPLICATION,
    STATIC_IMAGE,
    ITEM_CHANGE_VISIBLE, ITEM_CHANGE_A_VISIBLE,
    ITEM_CHANGE_CLEAR, ITEM_CHANGE_REMOVE,
    ITEM_CHANGE_Z_INDEX, ITEM_CHANGE_ID,
    ITEM_CHANGE_POSITION_ALIGNMENT,
    ITEM_CHANGE_ROTATION, ITEM_CHANGE_INIT_R, ITEM_CHANGE_AUTO_R,
    ITEM_CHANGE_LABEL, ITEM_CHANGE_TOOLTIP
}
