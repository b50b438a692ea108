/*
 * Checks how UserInterfaceConfiguration reports changes. A listener added for one property name
 * hears only that property, and setting an unchanged value sends nothing. Keyed properties fire
 * under their own key and give the caller's default when the key is missing or the stored value is
 * not of the asked type.
 */
package com.xk72.charles.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UserInterfaceConfigurationTest
{
  @Test
  void aChangeReachesOnlyTheListenersForItsName()
  {
    UserInterfaceConfiguration ui = new UserInterfaceConfiguration();
    List<PropertyChangeEvent> highlight = new ArrayList<>();
    List<PropertyChangeEvent> layout = new ArrayList<>();
    ui.addPropertyChangeListener("highlightTreeChanges", highlight::add);
    ui.addPropertyChangeListener("sessionNavSequenceLayout", layout::add);

    ui.setHighlightTreeChanges(!ui.isHighlightTreeChanges());
    // The value is set to what it already is, so the count staying at 1 shows that no event fires.
    ui.setHighlightTreeChanges(ui.isHighlightTreeChanges());

    assertEquals(1, highlight.size());
    assertEquals(ui.isHighlightTreeChanges(), highlight.get(0).getNewValue());
    assertEquals(0, layout.size());
  }

  @Test
  void storedPropertiesFireUnderTheirKeysAndFallBackToTheirDefaults()
  {
    UserInterfaceConfiguration ui = new UserInterfaceConfiguration();
    List<String> names = new ArrayList<>();
    ui.addPropertyChangeListener(e -> names.add(e.getPropertyName()));

    // The key was never set, so the default comes back, and the read fires nothing.
    assertEquals(300, ui.getIntProperty("SessionFrame.splitPlane.dividerLocation.horizontal", 300));
    ui.setIntProperty("sequence.maxTransactions", 500);
    ui.setBooleanProperty("sequence.filterRegex", true);
    ui.setProperty("SessionFrame.navTabs.mode", "Sequence");

    assertEquals(500, ui.getIntProperty("sequence.maxTransactions", 0));
    assertEquals(true, ui.getBooleanProperty("sequence.filterRegex", false));
    // The key holds the string "Sequence", so reading it as an int falls back to 7.
    assertEquals(7, ui.getIntProperty("SessionFrame.navTabs.mode", 7));
    // The events arrive in the order of the three set calls.
    assertEquals(List.of("sequence.maxTransactions", "sequence.filterRegex", "SessionFrame.navTabs.mode"), names);
  }
}
