package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * An archive such as /map.av is a folder of the same name among the resources, and an entry is a
 * file in it.
 */
public final class ResourceLoader {
    public static ResourceLoader archive;
    private final String path;

    private ResourceLoader(String path) {
        this.path = path;
    }

    public static void openArchive(String path) {
        archive = new ResourceLoader(path);
    }

    public static void closeArchive() {
        archive = null;
    }

    /**
     * The entry's bytes, or null when the archive has no such entry.
     */
    public final byte[] readEntry(String name) {
        // Archive "/map.av" with entry "x" reads the resource "/map.av/x".
        InputStream in = ResourceLoader.class.getResourceAsStream(this.path + "/" + name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read with a non-empty buffer returns at least one byte or -1, so this loop stops
            // only at the end.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static Image loadImage(String name) {
        // openArchive must come first. A missing entry gives a null image.
        byte[] data = archive.readEntry(name);
        return data == null ? null : Image.createImage(data, 0, data.length);
    }
}
