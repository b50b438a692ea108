/*
 * Loads icons from /icons/folder/name resources on the classpath, preferring PNG over GIF and, on
 * retina displays, a high resolution variant wrapped in RetinaIcon, and caches each icon found
 * under its folder and name. Lookups are synchronized on the class, so the shared HashMap is only
 * touched under that lock; misses are not cached and are searched again on each call.
 * toDisabledIcon makes a grayed copy that keeps the retina halving.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconUtils {
    private static synchronized ImageIcon getIcon(String name, int size) {
        // The size becomes the folder name: size 16 looks in folder "16".
        return getIcon(name, (new StringBuilder()).append(size).toString());
    }

    public static synchronized ImageIcon getIcon(String name, String folder) {
        // The key is the folder and name as in the resource path, so each pair has its own entry.
        ImageIcon icon = (ImageIcon) cache.get(folder + "/" + name);
        if (icon != null) {
            return icon;
        }
        // gif is tried only when neither the png nor its retina variant exists.
        if ((icon = loadIconFile(name, folder, "png")) == null) {
            icon = loadIconFile(name, folder, "gif");
        }
        if (icon != null) {
            cache.put(folder + "/" + name, icon);
        }
        return icon;
    }

    private static ImageIcon loadIconFile(String name, String folder, String extension) {
        String path = (new StringBuilder("/icons/")).append(folder).append("/").append(name).append(".").append(extension).toString();
        // Prefer the high resolution variant on retina displays
        if (RetinaUtils.isRetina()) {
            // A retina resource found here wins; if none exists, the normal path is used even on a
            // retina display.
            String retinaPath = RetinaUtils.toRetinaPath(path);
            URL retinaUrl;
            if ((retinaUrl = IconUtils.class.getResource(retinaPath)) != null) {
                return new RetinaIcon(retinaUrl);
            }
        }
        URL url;
        if ((url = IconUtils.class.getResource(path)) != null) {
            return new ImageIcon(url);
        } else {
            return null;
        }
    }

    private static ImageIcon loadIconResource(String path) {
        if (RetinaUtils.isRetina()) {
            String retinaPath = RetinaUtils.toRetinaPath(path);
            URL retinaUrl;
            if ((retinaUrl = IconUtils.class.getResource(retinaPath)) != null) {
                return new RetinaIcon(retinaUrl);
            }
        }
        URL url;
        if ((url = IconUtils.class.getResource(path)) != null) {
            return new ImageIcon(url);
        } else {
            return null;
        }
    }

    public static Icon toDisabledIcon(Icon icon) {
        if (!(icon instanceof ImageIcon)) {
            return null;
        }
        if (icon instanceof RetinaIcon) {
            // The grayed image keeps the double resolution, so it stays a RetinaIcon to be drawn
            // at half size; any Icon that is not an ImageIcon yields null.
            return new RetinaIcon(GrayFilter.createDisabledImage(((ImageIcon) icon).getImage()));
        } else {
            return new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon) icon).getImage()));
        }
    }

    private static Map cache = new HashMap();


    /**
     * An icon from a double resolution image: it reports half the image's size and paints the
     * whole image into that space.
     */
    static class RetinaIcon extends ImageIcon {
        RetinaIcon(URL url) {
            super(url);
        }

        RetinaIcon(Image image) {
            super(image);
        }

        @Override
        public int getIconWidth() {
            // Integer division: an image 33 pixels wide reports 16.
            return super.getIconWidth() / 2;
        }

        @Override
        public int getIconHeight() {
            return super.getIconHeight() / 2;
        }

        @Override
        public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
            // Scales the whole image into the halved bounds, using the target component as the
            // observer when none was set.
            g.drawImage(getImage(), x, y, getIconWidth(), getIconHeight(), getImageObserver() != null ? getImageObserver() : c);
        }
    }
}
