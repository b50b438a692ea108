/*
 * Holds display preferences and reports each change through one PropertyChangeSupport that is made
 * on first need. Every setter saves the old value, stores the new one and then fires, so a
 * listener that calls the getter already sees the new value. A free map of key–value properties
 * sits beside the fields, with int and boolean readers that fall back to a default when the stored
 * value is missing or of another type. The warnings set is handed out live and fires no events.
 */
package com.xk72.charles.config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * How the windows look and behave. Each setter fires a PropertyChangeEvent named after its property; the
 * generic properties that windows store for themselves fire under their own keys.
 */
public class UserInterfaceConfiguration implements Configuration {
  /** The display font's name, or null for the default. */
  private String displayFont;
  /** The display font's size, or null for the default. */
  private Integer displayFontSize;
  private boolean showTrayIcon = true;
  private boolean minimiseToTray;
  private boolean showMemoryUsage;
  private boolean enableHotkeys = true;
  private boolean alwaysOnTop;
  private boolean highlightTreeChanges = true;
  private boolean showLineNumbers = true;
  private boolean lineWrap;
  /** 0 lays the structure view out side by side (tall), 1 top and bottom (wide). */
  private int sessionNavStructureLayout;
  /** 0 shows the sequence as a tree side by side, 1 as a table top and bottom. */
  private int sessionNavSequenceLayout = 1;
  private boolean combineHeadersAndBody;
  private boolean combineRequestAndResponse;
  /** 0 bytes per second, 1 bits per second. */
  private int unitsSpeed;
  /** 0 seconds, 1 milliseconds. */
  private int unitsTime = 1;
  private boolean promptToSaveSessions = true;
  private boolean promptToClearSession = true;
  private boolean autoScroll;
  /** The keys of the warnings the user has chosen not to see again. */
  private Set<String> warningsSeen = new HashSet<>();
  private Map<String, Object> properties = new HashMap<>();
  /**
   * Transient, so a copy restored by Java serialization has this null and no listeners; changes()
   * then builds a fresh, empty support on first use.
   */
  private transient PropertyChangeSupport changes;

  public String getDisplayFont() {
    return displayFont;
  }

  public void setDisplayFont(String displayFont) {
    String old = this.displayFont;
    this.displayFont = displayFont;
    // The Object overload sends an event unless old and new are equal and non-null, so repeating
    // the same font name is silent, while null over null still notifies.
    changes().firePropertyChange("displayFont", old, displayFont);
  }

  public Integer getDisplayFontSize() {
    return displayFontSize;
  }

  public void setDisplayFontSize(Integer displayFontSize) {
    Integer old = this.displayFontSize;
    this.displayFontSize = displayFontSize;
    // The boxed Integer lets null stand for the default size; equal sizes, such as 12 over 12,
    // send no event.
    changes().firePropertyChange("displayFontSize", old, displayFontSize);
  }

  public boolean isShowTrayIcon() {
    return showTrayIcon;
  }

  public void setShowTrayIcon(boolean showTrayIcon) {
    boolean old = this.showTrayIcon;
    this.showTrayIcon = showTrayIcon;
    // The boolean overload fires only when the value actually flips, so setting the same flag
    // twice notifies listeners once; the boolean setters below behave the same way.
    changes().firePropertyChange("showTrayIcon", old, showTrayIcon);
  }

  public boolean isMinimiseToTray() {
    return minimiseToTray;
  }

  public void setMinimiseToTray(boolean minimiseToTray) {
    boolean old = this.minimiseToTray;
    this.minimiseToTray = minimiseToTray;
    changes().firePropertyChange("minimiseToTray", old, minimiseToTray);
  }

  public boolean isShowMemoryUsage() {
    return showMemoryUsage;
  }

  public void setShowMemoryUsage(boolean showMemoryUsage) {
    boolean old = this.showMemoryUsage;
    this.showMemoryUsage = showMemoryUsage;
    changes().firePropertyChange("showMemoryUsage", old, showMemoryUsage);
  }

  public boolean isEnableHotkeys() {
    return enableHotkeys;
  }

  public void setEnableHotkeys(boolean enableHotkeys) {
    boolean old = this.enableHotkeys;
    this.enableHotkeys = enableHotkeys;
    changes().firePropertyChange("enableHotkeys", old, enableHotkeys);
  }

  public boolean isAlwaysOnTop() {
    return alwaysOnTop;
  }

  public void setAlwaysOnTop(boolean alwaysOnTop) {
    boolean old = this.alwaysOnTop;
    this.alwaysOnTop = alwaysOnTop;
    changes().firePropertyChange("alwaysOnTop", old, alwaysOnTop);
  }

  public boolean isHighlightTreeChanges() {
    return highlightTreeChanges;
  }

  public void setHighlightTreeChanges(boolean highlightTreeChanges) {
    boolean old = this.highlightTreeChanges;
    this.highlightTreeChanges = highlightTreeChanges;
    changes().firePropertyChange("highlightTreeChanges", old, highlightTreeChanges);
  }

  public boolean isShowLineNumbers() {
    return showLineNumbers;
  }

  public void setShowLineNumbers(boolean showLineNumbers) {
    boolean old = this.showLineNumbers;
    this.showLineNumbers = showLineNumbers;
    changes().firePropertyChange("showLineNumbers", old, showLineNumbers);
  }

  public boolean isLineWrap() {
    return lineWrap;
  }

  public void setLineWrap(boolean lineWrap) {
    boolean old = this.lineWrap;
    this.lineWrap = lineWrap;
    changes().firePropertyChange("lineWrap", old, lineWrap);
  }

  public int getSessionNavStructureLayout() {
    return sessionNavStructureLayout;
  }

  public void setSessionNavStructureLayout(int sessionNavStructureLayout) {
    int old = this.sessionNavStructureLayout;
    this.sessionNavStructureLayout = sessionNavStructureLayout;
    // The int overload fires only on a real change; no range check is made, so a value other than
    // 0 or 1 is stored and passed to listeners as given.
    changes().firePropertyChange("sessionNavStructureLayout", old, sessionNavStructureLayout);
  }

  public int getSessionNavSequenceLayout() {
    return sessionNavSequenceLayout;
  }

  public void setSessionNavSequenceLayout(int sessionNavSequenceLayout) {
    int old = this.sessionNavSequenceLayout;
    this.sessionNavSequenceLayout = sessionNavSequenceLayout;
    changes().firePropertyChange("sessionNavSequenceLayout", old, sessionNavSequenceLayout);
  }

  public boolean isCombineHeadersAndBody() {
    return combineHeadersAndBody;
  }

  public void setCombineHeadersAndBody(boolean combineHeadersAndBody) {
    boolean old = this.combineHeadersAndBody;
    this.combineHeadersAndBody = combineHeadersAndBody;
    changes().firePropertyChange("combineHeadersAndBody", old, combineHeadersAndBody);
  }

  public boolean isCombineRequestAndResponse() {
    return combineRequestAndResponse;
  }

  public void setCombineRequestAndResponse(boolean combineRequestAndResponse) {
    boolean old = this.combineRequestAndResponse;
    this.combineRequestAndResponse = combineRequestAndResponse;
    changes().firePropertyChange("combineRequestAndResponse", old, combineRequestAndResponse);
  }

  public int getUnitsSpeed() {
    return unitsSpeed;
  }

  public void setUnitsSpeed(int unitsSpeed) {
    int old = this.unitsSpeed;
    this.unitsSpeed = unitsSpeed;
    // Like the layout values, this accepts any int without checking it against 0 and 1.
    changes().firePropertyChange("unitsSpeed", old, unitsSpeed);
  }

  public int getUnitsTime() {
    return unitsTime;
  }

  public void setUnitsTime(int unitsTime) {
    int old = this.unitsTime;
    this.unitsTime = unitsTime;
    changes().firePropertyChange("unitsTime", old, unitsTime);
  }

  public boolean isPromptToSaveSessions() {
    return promptToSaveSessions;
  }

  public void setPromptToSaveSessions(boolean promptToSaveSessions) {
    boolean old = this.promptToSaveSessions;
    this.promptToSaveSessions = promptToSaveSessions;
    changes().firePropertyChange("promptToSaveSessions", old, promptToSaveSessions);
  }

  public boolean isPromptToClearSession() {
    return promptToClearSession;
  }

  public void setPromptToClearSession(boolean promptToClearSession) {
    boolean old = this.promptToClearSession;
    this.promptToClearSession = promptToClearSession;
    changes().firePropertyChange("promptToClearSession", old, promptToClearSession);
  }

  /** Whether the sequence view follows new requests. */
  public boolean isAutoScroll() {
    return autoScroll;
  }

  public void setAutoScroll(boolean autoScroll) {
    boolean old = this.autoScroll;
    this.autoScroll = autoScroll;
    changes().firePropertyChange("autoScroll", old, autoScroll);
  }

  /** The live set: adding or clearing changes the configuration at once. */
  public Set<String> getWarningsSeen() {
    // Adding to or clearing this set fires no PropertyChangeEvent, unlike the setters, so
    // listeners are not told of it.
    return warningsSeen;
  }

  public Object getProperty(String key) {
    // Returns null both for a key never set and for a key set to null.
    return properties.get(key);
  }

  public void setProperty(String key, Object value) {
    // HashMap.put returns the earlier value, which becomes the event's old value; null is stored
    // under the key rather than removing it. The key is also the event name, so a key such as
    // "lineWrap" reaches that field's named listeners too.
    Object old = properties.put(key, value);
    changes().firePropertyChange(key, old, value);
  }

  public int getIntProperty(String key, int defaultValue) {
    Object value = properties.get(key);
    // Any Number is narrowed by intValue, so a stored Double 2.9 reads as 2; a String "5", a
    // Boolean or a missing key gives defaultValue.
    return value instanceof Number ? ((Number) value).intValue() : defaultValue;
  }

  public void setIntProperty(String key, int value) {
    // Autoboxes to Integer, so getIntProperty reads it back, while getBooleanProperty on the same
    // key returns its default.
    setProperty(key, value);
  }

  public boolean getBooleanProperty(String key, boolean defaultValue) {
    Object value = properties.get(key);
    // Only a Boolean counts: a stored String "true" or Integer 1 gives defaultValue.
    return value instanceof Boolean ? (Boolean) value : defaultValue;
  }

  public void setBooleanProperty(String key, boolean value) {
    setProperty(key, value);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // A listener added here receives every event, including those fired for the free keys of
    // setProperty.
    changes().addPropertyChangeListener(listener);
  }

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    // Only events named propertyName reach this listener; for setProperty that name is the key
    // itself.
    changes().addPropertyChangeListener(propertyName, listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    // Removes one registration only, so a listener added twice stays registered once after one
    // removal.
    changes().removePropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    changes().removePropertyChangeListener(propertyName, listener);
  }

  private PropertyChangeSupport changes() {
    // Building on demand lets every setter and listener method work even when the field is null,
    // as after deserialization.
    if (changes == null) {
      changes = new PropertyChangeSupport(this);
    }
    return changes;
  }
}
