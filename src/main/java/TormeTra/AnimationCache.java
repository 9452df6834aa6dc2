package TormeTra;

import DorraTro.tools.DrawTools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Records what happens in an animator to a file, and loads such files for the ReplayManager.
 * <p>
 * A file starts with the name of the recording (UTF, "" for none), then holds records, each
 * started by its type, the RecordType ordinal (int):
 * <ul>
 * <li>ITEM_IMAGE, ITEM_SHAPE, ITEM_TEXT: register time (double), then the item's own write. An
 * image item's image goes before it in a STATIC_IMAGE record (StaticData, once per image).</li>
 * <li>ANIM: id of the item (int), time it was added (double), then the anim's own write.</li>
 * <li>ITEM_UPDATE: the update's own write (item id, kind, time, value).</li>
 * <li>BACKGROUND_COLOR: time (double), ARGB (int).</li>
 * <li>BACKGROUND_IMAGE: time (double), StaticData image id (int, -1 for no image), the image's
 * place and size (x, y, width, height: doubles).</li>
 * <li>NEXT_REPLICATION: nothing more; the records after it belong to the next replication.</li>
 * <li>STATIC_IMAGE: written by StaticData.writeImage.</li>
 * </ul>
 * Plain AnimItems (such as a queue's proxy) have no kind of their own and are not recorded.
 */
public class AnimationCache {
    private final ReplayManager mReplayManager;
    /**
     * The recorded animator; its time stamps the anims.
     */
    private Animator mAnimator;
    /**
     * Stream of the recording; null while nothing records.
     */
    private DataOutputStream mOut;
    /**
     * The id each recorded item was written with, for its id changes.
     */
    private Map<AnimItem, Integer> mRecordedIds = new WeakHashMap<>();

    public AnimationCache(ReplayManager replayManager, Animator animator) {
        mReplayManager = replayManager;
        mAnimator = animator;
    }

    /**
     * Starts recording to the file; a recording in progress is closed first.
     *
     * @param file the file written
     * @param name name of the recording shown by the replay legend; null gives the file name
     * @param animator the recorded animator
     */
    public synchronized void record(File file, String name, Animator animator) {
        stopRecording();
        try {
            mOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            mOut.writeUTF(name == null ? "" : name);
            mAnimator = animator;
            mRecordedIds.clear();
            StaticData.getInstance().forgetWrittenImages();
        } catch (IOException e) {
            e.printStackTrace();
            mOut = null;
        }
    }

    public synchronized void stopRecording() {
        if (mOut == null) {
            return;
        }
        try {
            mOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mOut = null;
    }

    public synchronized void saveItem(AnimRecordItem item) {
        if (mOut == null || item.getRecordID() < 0) {
            return;
        }
        try {
            if (item instanceof AnimImageItem) {
                StaticData.getInstance().writeImage(mOut, ((AnimImageItem) item).getImage());
            }
            mOut.writeInt(item.getRecordID());
            if (item instanceof AnimItem) {
                AnimItem animItem = (AnimItem) item;
                mOut.writeDouble(animItem.getRegisterTime());
                mRecordedIds.put(animItem, animItem.getObjectID());
            } else if (item instanceof Anim) {
                mOut.writeInt(((Anim) item).getParent().getObjectID());
                mOut.writeDouble(mAnimator.getInternalSimTime());
            } else if (item instanceof ItemUpdate && ((ItemUpdate) item).getType() == RecordType.ITEM_CHANGE_ID) {
                ItemUpdate update = (ItemUpdate) item;
                Integer oldId = mRecordedIds.get(update.getItem());
                if (oldId != null) {
                    update.setItemId(oldId);
                }
                mRecordedIds.put(update.getItem(), update.getItem().getObjectID());
            }
            item.write(mOut);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveBackground(Color color, double time) {
        if (mOut == null || color == null) {
            return;
        }
        try {
            mOut.writeInt(RecordType.BACKGROUND_COLOR.ordinal());
            mOut.writeDouble(time);
            mOut.writeInt(color.getRGB());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveBackground(BufferedImage image, double time) {
        if (mOut == null) {
            return;
        }
        try {
            int imageId = StaticData.getInstance().writeImage(mOut, image);
            mOut.writeInt(RecordType.BACKGROUND_IMAGE.ordinal());
            mOut.writeDouble(time);
            mOut.writeInt(imageId);
            mOut.writeDouble(mAnimator.backgroundX);
            mOut.writeDouble(mAnimator.backgroundY);
            mOut.writeDouble(mAnimator.backgroundW);
            mOut.writeDouble(mAnimator.backgroundH);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void markNextReplication() {
        if (mOut == null) {
            return;
        }
        try {
            mOut.writeInt(RecordType.NEXT_REPLICATION.ordinal());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the files on a thread of its own and, when any replication was read, replays the first
     * one in the animator (its scene is cleared). A file that cannot be read is reported and left
     * out. Ends the loading indicator Animator.chceckFiles starts.
     *
     * @param files recordings
     * @return the loading thread
     */
    public Thread loadBinaryFiles(List<File> files) {
        Thread loader = new Thread(() -> {
            try {
                ArrayList<ReplayManager.Replication> replications = new ArrayList<>();
                for (File file : files) {
                    try {
                        replications.addAll(read(file));
                    } catch (Exception e) {
                        System.err.println("Cannot read animation file " + file + ": " + e);
                    }
                }
                if (!replications.isEmpty()) {
                    mReplayManager.start(replications);
                }
            } finally {
                DrawTools.stopLoading();
            }
        });
        loader.setName("REPLAY LOADER");
        loader.start();
        return loader;
    }

    /**
     * Reads the replications of one file; those without records are left out.
     */
    private List<ReplayManager.Replication> read(File file) throws IOException {
        ArrayList<ReplayManager.Replication> replications = new ArrayList<>();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            String name = in.readUTF();
            if (name.isEmpty()) {
                name = file.getName();
            }
            ReplayManager.Replication replication = new ReplayManager.Replication(name);

            while (in.getFilePointer() < in.length()) {
                int type = in.readInt();
                if (type < 0 || type >= RecordType.values().length) {
                    throw new IOException("unknown record type " + type);
                }
                RecordType recordType = RecordType.values()[type];
                if (Flags.DEBUG_BFILE) {
                    System.out.println("record: " + recordType);
                }

                switch (recordType) {
                    case STATIC_IMAGE:
                        StaticData.getInstance().readImage(in, false);
                        break;
                    case ITEM_IMAGE:
                    case ITEM_SHAPE:
                    case ITEM_TEXT: {
                        double time = in.readDouble();
                        AnimItem item = recordType == RecordType.ITEM_IMAGE ? new AnimImageItem()
                                : recordType == RecordType.ITEM_SHAPE ? new AnimShapeItem(AnimShape.CIRCLE)
                                : new AnimTextItem("");
                        item.read(in);
                        replication.addItem(time, item);
                        break;
                    }
                    case ANIM: {
                        int itemId = in.readInt();
                        double time = in.readDouble();
                        in.readInt(); // anim type, as in AnimItem.read
                        Anim anim = new Anim();
                        anim.read(in);
                        replication.addAnim(time, itemId, anim);
                        break;
                    }
                    case ITEM_UPDATE: {
                        ItemUpdate update = new ItemUpdate();
                        update.read(in);
                        replication.addUpdate(update);
                        break;
                    }
                    case BACKGROUND_COLOR: {
                        double time = in.readDouble();
                        replication.addBackground(time, new Color(in.readInt(), true));
                        break;
                    }
                    case BACKGROUND_IMAGE: {
                        double time = in.readDouble();
                        int imageId = in.readInt();
                        replication.addBackground(time, imageId == -1 ? null : StaticData.getInstance().getImage(imageId),
                                in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
                        break;
                    }
                    case NEXT_REPLICATION:
                        if (!replication.events.isEmpty()) {
                            replications.add(replication);
                        }
                        replication = new ReplayManager.Replication(name);
                        break;
                    default:
                        throw new IOException("unexpected record " + recordType);
                }
            }
            if (!replication.events.isEmpty()) {
                replications.add(replication);
            }
        }
        return replications;
    }

    public boolean isReplaying() {
        return mReplayManager.isActive();
    }

    /**
     * Draws the replay's controls while replaying.
     */
    public void draw(Graphics2D g, int width, int height) {
        mReplayManager.draw(g, width, height);
    }
}
