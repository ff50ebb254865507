/*
 * Loads the cloud image from the bg.av archive once, when the class is first initialised, then
 * closes the shared archive.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SkyAssets {
    public static Image[] clouds;

    static {
        ResourceLoader.openArchive("/bg.av");
        clouds = new Image[]{ResourceLoader.loadImage("c0")};
        ResourceLoader.closeArchive();
    }
}
