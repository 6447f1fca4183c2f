package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Cache of images decoded on demand from packed media files. Each path in mediaPaths maps by index
 * to one image array (0 anime through 6 UI), as imagesOf shows.
 */
public final class MediaLoader {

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
    private static boolean loaded;
    /**
     * Image count per media file, read on the first load and reused by later reloads.
     */
    private static int[] sizes;
    public MediaLoader() {
        super();
        reload();
    }

    /**
     * Drops cached images and sets up empty arrays again. On later calls the tile and UI arrays
     * are not cleared, and allocateImages only fills null fields, so they keep their images across
     * reloads.
     */
    public static void reload() { 
        MediaLoader.animeImages = null;
        MediaLoader.backgroundImages = null;
        MediaLoader.faceImages = null;
        MediaLoader.headImages = null;
        MediaLoader.iconImages = null;
        if (loaded) {
            for (int i0 = 0; i0 < mediaPaths.length; i0++) {
                allocateImages(i0, sizes[i0]);
            }
        } else {
            tileImages = null;
            sizes = new int[mediaPaths.length];
            DataInputStream var_dis;
            for (int i0 = 0; i0 < mediaPaths.length; i0++) {
                // A file that fails to open or read is skipped on this load: its count stays 0 and
                // its array stays null, so getImage returns null for that type.
                try {
                    // The first int of each media file is its image count
                    var_dis = new DataInputStream((new Object()).getClass().getResourceAsStream(mediaPaths[i0]));
                    sizes[i0] = var_dis.readInt();
                    allocateImages(i0, sizes[i0]);
                    var_dis.close();
                } catch (Exception var_ex) {
                }
            }
            // Set even if some files failed, so their counts are not read again.
            loaded = true;
        }
        MediaLoader.animations = null;
        try {
            if (MediaLoader.animations == null) {
                // One cache slot per animation definition. If the definitions cannot be read, the
                // array stays null and getAnimation returns null.
                MediaLoader.animations = new SpriteSheet[GameData2.images.length];
            }
        } catch (Exception var_ex) {
        }
        MediaLoader.faceAnimations = null;
        try {
            if (MediaLoader.faceAnimations == null) {
                MediaLoader.faceAnimations = new SpriteSheet[GameData2.faceDefs.length];
            }
        } catch (Exception var_ex) {
        }
    }

    /**
     * Allocates only when the field is null, so an existing array and its cached images are kept.
     * Types outside 0..6 are ignored.
     */
    private static void allocateImages(int var_imageType, int var_imageCount) { 
        switch (var_imageType) {
            case 0:
                if (MediaLoader.animeImages == null) {
                    MediaLoader.animeImages = new Image[var_imageCount];
                }
                break;
            case 1:
                if (MediaLoader.backgroundImages == null) {
                    MediaLoader.backgroundImages = new Image[var_imageCount];
                }
                break;
            case 2:
                if (MediaLoader.faceImages == null) {
                    MediaLoader.faceImages = new Image[var_imageCount];
                }
                break;
            case 3:
                if (MediaLoader.headImages == null) {
                    MediaLoader.headImages = new Image[var_imageCount];
                }
                break;
            case 4:
                if (MediaLoader.iconImages == null) {
                    MediaLoader.iconImages = new Image[var_imageCount];
                }
                break;
            case 5:
                if (tileImages == null) {
                    tileImages = new Image[var_imageCount];
                }
                break;
            case 6:
                if (uiImages == null) {
                    uiImages = new Image[var_imageCount];
                }
                break;
        }
    }

    /**
     * Decodes the entry on first request and caches it. index0 must be below the file's image
     * count.
     */
    public static Image getImage(int var_type, int index0) { 
        if (imagesOf(var_type) == null) {
            return null;
        }
        if (imagesOf(var_type)[index0] == null) {
            byte[] var_data = readResource(mediaPaths[var_type], index0);
            imagesOf(var_type)[index0] = Image.createImage(var_data, 0, var_data.length);
            return imagesOf(var_type)[index0];
        }
        return imagesOf(var_type)[index0];
    }

    /**
     * index0 is the cache slot, var_animeID the entry in m_d_anu, and var_imageIDs the entries in
     * m_g_anime. Frame images are decoded fresh for each load and are not stored in animeImages.
     */
    public static SpriteSheet getAnimation(int index0, int var_animeID, int[] var_imageIDs) { 
        if (MediaLoader.animations == null) {
            return null;
        }
        if (MediaLoader.animations[index0] == null) {
            byte[] var_data = readResource("/media/m_d_anu", var_animeID);
            Image[] var_images = new Image[var_imageIDs.length];
            int i0 = 0;
            while (i0 < var_images.length) {
                byte[] var_imageData = readResource("/media/m_g_anime", var_imageIDs[i0]);
                var_images[i0] = Image.createImage(var_imageData, 0, var_imageData.length);
                i0++;
            }
            try {
                // If loading fails the slot stays null, so the next call tries again.
                MediaLoader.animations[index0] = AnimationLoader.load(new DataInputStream(new ByteArrayInputStream(var_data)), var_images);
            } catch (Exception var_ex) {
                var_ex.printStackTrace();
            }
            return MediaLoader.animations[index0];
        }
        return MediaLoader.animations[index0];
    }

    /**
     * Same as getAnimation, but uses the face data and face image files and its own cache.
     */
    public static SpriteSheet getFaceAnimation(int index0, int var_animeID, int[] var_imageIDs) { 
        if (faceAnimations == null) {
            return null;
        }
        if (faceAnimations[index0] == null) {
            byte[] var_data = readResource("/media/m_d_face", var_animeID);
            Image[] var_images = new Image[var_imageIDs.length];
            int i0 = 0;
            while (i0 < var_images.length) {
                byte[] var_imageData = readResource("/media/m_g_face", var_imageIDs[i0]);
                var_images[i0] = Image.createImage(var_imageData, 0, var_imageData.length);
                i0++;
            }
            try {
                faceAnimations[index0] = AnimationLoader.load(new DataInputStream(new ByteArrayInputStream(var_data)), var_images);
            } catch (Exception var_ex) {
                var_ex.printStackTrace();
            }
            return faceAnimations[index0];
        }
        return faceAnimations[index0];
    }

    /**
     * The data offset counts from the end of the requested entry. For index 2 the entry sits at
     * bytes 20..27, so the data starts at byte 28 plus the offset. Returns null if anything
     * throws.
     */
    public static byte[] readResource(String var_resourcePath, int index0) { 
        byte[] var_data = null;
        try {
            // Skip the leading count and the preceding 8-byte entries, then read this entry's offset and size
            DataInputStream var_dis = new DataInputStream((new Object()).getClass().getResourceAsStream(var_resourcePath));
            var_dis.readInt();
            var_dis.skipBytes(index0 * 8);
            int var_seekOffset = var_dis.readInt();
            int var_size = var_dis.readInt();
            var_dis.skipBytes(var_seekOffset);
            var_data = new byte[var_size];
            var_dis.readFully(var_data, 0, var_size);
            var_dis.close();
        } catch (Exception var_ex) {
        }
        return var_data;
    }

    /**
     * Maps a type to its array in mediaPaths order. Any other type gives null.
     */
    private static Image[] imagesOf(int var_type) { 
        switch (var_type) {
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
