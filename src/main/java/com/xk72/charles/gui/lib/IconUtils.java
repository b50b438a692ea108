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
    private static synchronized ImageIcon getIcon(String s, int i) {
        // The size is turned into the folder name, e.g. name "open" and 16 load
        // "/icons/16/open.png".
        return getIcon(s, (new StringBuilder()).append(i).toString());
    }

    public static synchronized ImageIcon getIcon(String s, String s1) {
        // The key is the folder and name as in the resource path, so each pair has its own entry.
        ImageIcon imageicon = (ImageIcon) cache.get(s1 + "/" + s);
        if (imageicon != null) {
            return imageicon;
        }
        // PNG is tried first, GIF only as a fallback.
        if ((imageicon = loadIconFile(s, s1, "png")) == null) {
            imageicon = loadIconFile(s, s1, "gif");
        }
        // Missing icons are not cached, so every lookup for them searches the resources again.
        if (imageicon != null) {
            cache.put(s1 + "/" + s, imageicon);
        }
        return imageicon;
    }

    private static ImageIcon loadIconFile(String s, String s1, String s2) {
        // Resource path has the form "/icons/<folder>/<name>.<ext>".
        String s3 = (new StringBuilder("/icons/")).append(s1).append("/").append(s).append(".").append(s2).toString();
        // Prefer the high resolution variant on retina displays
        if (RetinaUtils.isRetina()) {
            String retinaPath = RetinaUtils.toRetinaPath(s3);
            URL url1;
            // Falls back to the normal resource when no retina variant exists.
            if ((url1 = IconUtils.class.getResource(retinaPath)) != null) {
                return new RetinaIcon(url1);
            }
        }
        URL url2;
        if ((url2 = IconUtils.class.getResource(s3)) != null) {
            return new ImageIcon(url2);
        } else {
            return null;
        }
    }

    private static ImageIcon loadIconResource(String s) {
        if (RetinaUtils.isRetina()) {
            String retinaPath = RetinaUtils.toRetinaPath(s);
            URL url1;
            if ((url1 = IconUtils.class.getResource(retinaPath)) != null) {
                return new RetinaIcon(url1);
            }
        }
        URL url2;
        if ((url2 = IconUtils.class.getResource(s)) != null) {
            return new ImageIcon(url2);
        } else {
            return null;
        }
    }

    public static Icon toDisabledIcon(Icon icon) {
        // Only ImageIcons can be greyed; other icons give null.
        if (!(icon instanceof ImageIcon)) {
            return null;
        }
        // Retina icons stay retina icons so the greyed image keeps its scale.
        if ((ImageIcon) icon instanceof RetinaIcon) {
            return new RetinaIcon(GrayFilter.createDisabledImage(((ImageIcon) icon).getImage()));
        } else {
            return new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon) icon).getImage()));
        }
    }

    /**
     * Shared by all callers; access goes through the synchronized getIcon.
     */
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
            return super.getIconWidth() / 2;
        }

        @Override
        public int getIconHeight() {
            return super.getIconHeight() / 2;
        }

        @Override
        public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
            g.drawImage(getImage(), x, y, getIconWidth(), getIconHeight(), getImageObserver() != null ? getImageObserver() : c);
        }
    }
}
