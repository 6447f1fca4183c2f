/*
 * Loads packed media files and caches their decoded images, with all state static and shared. Each
 * media file starts with an image count, followed by 8-byte entries of offset and size. reload
 * reads the counts and allocates empty cache arrays; getImage then decodes an entry on first
 * request through readResource. getAnimation and getFaceAnimation join a data entry with freshly
 * decoded frame images into cached SpriteSheet slots. reload must run before the getters, which
 * return null while their cache array is missing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class MediaLoader {

    /**
     * The index in this array is the type number used by allocateImages, imagesOf and getImage, so
     * the order 0 to 6 must match the switch cases in both methods.
     */
    public static final String[] mediaPaths = { "/media/m_g_anime", "/media/m_g_background", "/media/m_g_face", "/media/m_g_head", "/media/m_g_icon", "/media/m_g_tiles", "/media/m_g_UI" };
    public static Image[] animeImages;
    public static Image[] backgroundImages;
    public static Image[] faceImages;
    public static Image[] headImages;
    public static Image[] iconImages;
    public static Image[] tileImages;
    public static Image[] uiImages;
    public static SpriteSheet[] animations;
    public static SpriteSheet[] faceAnimations;
    /**
     * Set after the first reload, so later reloads reuse sizes instead of reopening the files.
     */
    private static boolean loaded;
    /**
     * Image count per media type, taken from the first int of each file.
     */
    private static int[] sizes;
    /**
     * Creating an instance has no state of its own; it only resets the static caches through
     * reload.
     */
    public MediaLoader() {
        super();
        reload();
    }

    /**
     * Only the first five caches are cleared here, and allocateImages skips arrays that are
     * non-null, so on later calls tileImages and uiImages keep their decoded images while the
     * others start empty again. The animation slot arrays are replaced on every call.
     */
    public static void reload() { 
        MediaLoader.animeImages = null;
        MediaLoader.backgroundImages = null;
        MediaLoader.faceImages = null;
        MediaLoader.headImages = null;
        MediaLoader.iconImages = null;
        if (loaded) {
            for (int i = 0; i < mediaPaths.length; i++) {
                allocateImages(i, sizes[i]);
            }
        } else {
            // tileImages is cleared only on the first load; uiImages is never cleared here.
            tileImages = null;
            sizes = new int[mediaPaths.length];
            DataInputStream in;
            for (int i = 0; i < mediaPaths.length; i++) {
                try {
                    // The first int of each media file is its image count
                    in = new DataInputStream((new Object()).getClass().getResourceAsStream(mediaPaths[i]));
                    // If opening or reading fails, the exception is swallowed, sizes[i] stays 0
                    // and this type's cache stays null for now.
                    sizes[i] = in.readInt();
                    allocateImages(i, sizes[i]);
                    in.close();
                } catch (Exception ex) {
                }
            }
            // Set even when some files failed, so their zero counts are reused on later reloads.
            loaded = true;
        }
        // Null is assigned and then tested, so every reload builds a fresh array sized to
        // GameData2.images and discards cached sheets; if reading that length throws, animations
        // stays null and getAnimation returns null.
        MediaLoader.animations = null;
        try {
            if (MediaLoader.animations == null) {
                MediaLoader.animations = new SpriteSheet[GameData2.images.length];
            }
        } catch (Exception ex) {
        }
        // Same pattern as animations, sized to GameData2.faceDefs.
        MediaLoader.faceAnimations = null;
        try {
            if (MediaLoader.faceAnimations == null) {
                MediaLoader.faceAnimations = new SpriteSheet[GameData2.faceDefs.length];
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Allocates only when the cache is null, so an existing array keeps its size and contents; an
     * unknown type does nothing.
     */
    private static void allocateImages(int type, int count) { 
        switch (type) {
            case 0:
                if (MediaLoader.animeImages == null) {
                    MediaLoader.animeImages = new Image[count];
                }
                break;
            case 1:
                if (MediaLoader.backgroundImages == null) {
                    MediaLoader.backgroundImages = new Image[count];
                }
                break;
            case 2:
                if (MediaLoader.faceImages == null) {
                    MediaLoader.faceImages = new Image[count];
                }
                break;
            case 3:
                if (MediaLoader.headImages == null) {
                    MediaLoader.headImages = new Image[count];
                }
                break;
            case 4:
                if (MediaLoader.iconImages == null) {
                    MediaLoader.iconImages = new Image[count];
                }
                break;
            case 5:
                if (tileImages == null) {
                    tileImages = new Image[count];
                }
                break;
            case 6:
                if (uiImages == null) {
                    uiImages = new Image[count];
                }
                break;
        }
    }

    /**
     * Decodes the entry on first request and caches it. index must be below the file's image
     * count.
     */
    public static Image getImage(int type, int index) { 
        // A null cache, before reload or after a failed count read, yields null instead of an
        // exception.
        if (imagesOf(type) == null) {
            return null;
        }
        if (imagesOf(type)[index] == null) {
            // Later calls with the same index return the cached Image without reading the resource
            // again.
            byte[] data = readResource(mediaPaths[type], index);
            imagesOf(type)[index] = Image.createImage(data, 0, data.length);
            return imagesOf(type)[index];
        }
        return imagesOf(type)[index];
    }

    /**
     * slot is the cache slot, animeId the entry in m_d_anu, and imageIds the entries in
     * m_g_anime. Frame images are decoded fresh for each load and are not stored in animeImages.
     */
    public static SpriteSheet getAnimation(int slot, int animeId, int[] imageIds) { 
        // Returns null until reload has built the slot array.
        if (MediaLoader.animations == null) {
            return null;
        }
        // If decoding fails the slot stays null, so the next call tries again.
        if (MediaLoader.animations[slot] == null) {
            byte[] data = readResource("/media/m_d_anu", animeId);
            // The frame array follows the order of imageIds and is passed with the sheet data to
            // AnimationLoader.load.
            Image[] images = new Image[imageIds.length];
            int i = 0;
            while (i < images.length) {
                byte[] imageData = readResource("/media/m_g_anime", imageIds[i]);
                images[i] = Image.createImage(imageData, 0, imageData.length);
                i++;
            }
            try {
                // On failure the stack trace is printed and this call returns null.
                MediaLoader.animations[slot] = AnimationLoader.load(new DataInputStream(new ByteArrayInputStream(data)), images);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return MediaLoader.animations[slot];
        }
        return MediaLoader.animations[slot];
    }

    /**
     * Same flow as getAnimation, but with m_d_face data, m_g_face frames and the faceAnimations
     * slots; it neither reads nor fills faceImages.
     */
    public static SpriteSheet getFaceAnimation(int slot, int animeId, int[] imageIds) { 
        if (faceAnimations == null) {
            return null;
        }
        if (faceAnimations[slot] == null) {
            byte[] data = readResource("/media/m_d_face", animeId);
            Image[] images = new Image[imageIds.length];
            int i = 0;
            while (i < images.length) {
                byte[] imageData = readResource("/media/m_g_face", imageIds[i]);
                images[i] = Image.createImage(imageData, 0, imageData.length);
                i++;
            }
            try {
                faceAnimations[slot] = AnimationLoader.load(new DataInputStream(new ByteArrayInputStream(data)), images);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return faceAnimations[slot];
        }
        return faceAnimations[slot];
    }

    /**
     * Each call reopens the resource and reads from its start. Example: index 2 reads the 4-byte
     * count, skips 16 bytes, reads offset and size, then skips offset bytes, so offset counts from
     * the end of the entry just read. Any failure returns null.
     */
    public static byte[] readResource(String path, int index) { 
        byte[] data = null;
        try {
            // Skip the leading count and the preceding 8-byte entries, then read this entry's offset and size
            DataInputStream in = new DataInputStream((new Object()).getClass().getResourceAsStream(path));
            in.readInt();
            in.skipBytes(index * 8);
            int offset = in.readInt();
            int size = in.readInt();
            in.skipBytes(offset);
            data = new byte[size];
            in.readFully(data, 0, size);
            in.close();
        } catch (Exception ex) {
        }
        return data;
    }

    /**
     * Reads the current field for each type, so arrays replaced by reload are seen; types outside
     * 0 to 6 give null.
     */
    private static Image[] imagesOf(int type) { 
        switch (type) {
            case 0:
                return animeImages;
            case 1:
                return backgroundImages;
            case 2:
                return faceImages;
            case 3:
                return headImages;
            case 4:
                return iconImages;
            case 5:
                return tileImages;
            case 6:
                return uiImages;
        }
        return null;
    }

}
