package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import java.awt.Font;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.text.JTextComponent;

/**
 * Gives text areas the display font of the user interface settings, and changes it in every styled
 * area when the setting changes.
 */
public class TextAreaStyler {
  private static final Set<JTextComponent> styled = Collections.newSetFromMap(new WeakHashMap<JTextComponent, Boolean>());
  private static Font font;

  private TextAreaStyler() {
  }

  public static synchronized void apply(JTextComponent textArea) {
    if (font == null) {
      CharlesContext ctx = CharlesContext.getInstance();
      UserInterfaceConfiguration ui = ctx != null ? ctx.getConfiguration().getUserInterfaceConfiguration() : null;
      font = toFont(ui != null ? ui.getDisplayFont() : null, ui != null ? ui.getDisplayFontSize() : null);
    }
    textArea.setFont(font);
    styled.add(textArea);
  }

  public static synchronized void applyDisplayFont(String name, Integer size) {
    font = toFont(name, size);
    for (JTextComponent textArea : styled) {
      textArea.setFont(font);
    }
  }

  private static Font toFont(String name, Integer size) {
    return new Font(name != null ? name : Font.MONOSPACED, Font.PLAIN, size != null ? size : 12);
  }
}
