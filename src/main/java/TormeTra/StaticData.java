/*
 * Deduplicates images written into a binary record stream and restores them by id when the stream
 * is read back. writeImage hashes each image's PNG encoding with SHA-256, emits a STATIC_IMAGE
 * record only for unseen hashes and returns the id either way; readImage decodes those records
 * into a map that getImage serves. Both maps live in the one instance from getInstance.
 */
package TormeTra;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class StaticData {
    private static StaticData instance = null;
    /**
     * Hashes of images already written to the current output, mapped to their assigned ids.
     */
    private HashMap<String, Integer> imagesByHash = null;
    /**
     * Decoded images from read records, keyed by the id stored in each record.
     */
    private HashMap<Integer, BufferedImage> imagesById = null;
    StaticData() {
        imagesByHash = new HashMap<String, Integer>();
        imagesById = new HashMap<Integer, BufferedImage>();
    }

    public String getImageHash(BufferedImage image, String algorithm)
    {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, "png", baos);
            byte[] imageBytes = baos.toByteArray();

            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] digest = md.digest(imageBytes);

            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                hexString.append(String.format("%02x", b));
            }

            return hexString.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Ids are handed out in first-seen order from the map size: the first new hash gets 0, the
     * next 1, and a known hash keeps its id.
     */
    public int getImageId(BufferedImage image, String hash)
    {
        try {
            Integer i = imagesByHash.get(hash);
            if (i == null) {
                i = imagesByHash.size();
                imagesByHash.put(hash, i);
            }
            return i;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int writeImage(DataOutputStream hlpOutStream, BufferedImage image) throws IOException {
        if (image == null) {
            return -1;
        }
        String hash = getImageHash(image, "SHA-256");
        Integer imageId = imagesByHash.get(hash);

        // Only a hash's first appearance emits a record; later calls just return the same id.
        if (imageId == null) {
            imageId = getImageId(image, hash);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, "png", baos);
            byte[] imageBytes = baos.toByteArray();
            hlpOutStream.writeInt( RecordType.STATIC_IMAGE.ordinal() );
            hlpOutStream.writeInt( imageId );
            hlpOutStream.writeInt( imageBytes.length );
            hlpOutStream.write( imageBytes );
        }
        return imageId;
    }
    /**
     * Reads what writeImage writes after the record type: id, byte length, then the PNG bytes.
     */
    public void readImage(RandomAccessFile file, boolean explore) throws IOException {
        try {
            int imageId = file.readInt();
            int length = file.readInt();
            // A length that is negative or larger than the bytes left is rejected before
            // allocating; with a 100-byte file and the pointer at 20, a length of 90 fails.
            if (length < 0 || length > file.length() - file.getFilePointer()) {
                throw new IOException("Invalid image length: " + length);
            }
            byte[] imageBytes = new byte[length];
            file.readFully(imageBytes);
            ByteArrayInputStream bais = new ByteArrayInputStream(imageBytes);
            BufferedImage image = ImageIO.read(bais);
            // In explore mode the record is still read through, so the pointer ends after it, but
            // nothing is stored.
            if(explore)
            {
            	return;
            }
            imagesById.put(imageId, image);
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A new file holds none of the images written so far, so each is written again when first
     * used.
     */
    void forgetWrittenImages() {
        // Because ids come from the map size, numbering restarts at 0 afterwards.
        imagesByHash.clear();
    }

    public BufferedImage getImage(Integer id) {
        return imagesById.get(id);
    }

    public static StaticData getInstance() {
        if (instance == null) {
            instance = new StaticData();
        }
        return instance;
    }

}
