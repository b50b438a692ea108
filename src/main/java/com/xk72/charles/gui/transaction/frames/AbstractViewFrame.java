/*
 * Base for frames that show one object at a time. It tracks the current and previous view and
 * leaves drawing to the subclass's doView. view either shows the object at once or, when the
 * licence is unregistered and enough time has passed since lastViewTime, parks it in the static
 * pendingView and pendingFrame and shows a splash window whose DeferredViewTask replays the view
 * later. switchActions adds the subclass's items to the registry's "view" menu.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.Licence;
import com.xk72.charles.gui.SplashWindow;
import com.xk72.charles.gui.lib.ActionRegistry;
import com.xk72.charles.gui.lib.SwitchableView;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.cache.ModelSelector;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

public abstract class AbstractViewFrame implements SwitchableView {
   /**
    * Compared only in view, against the milliseconds elapsed since lastViewTime.
    */
   private final static long buildDate = 240320l;
   /**
    * Static, so all frames share a single deferred view; DeferredViewTask reads these fields and
    * clears them.
    */
   static Object pendingView;
   static AbstractViewFrame pendingFrame;
   static long lastViewTime = System.currentTimeMillis();
   protected ModelSelector modelSelector;
   private Object currentView;
   private Object previousView;

   public AbstractViewFrame(ModelSelector modelSelector) {
      this.modelSelector = modelSelector;
   }

   public abstract Component getComponent();

   public abstract boolean accept(Object o);

   /**
    * Re-runs view on the same object, which also records it as the previous view; nothing happens
    * while no view is set.
    */
   public void refreshView() {
      if (currentView != null) {
         view(currentView);
      }
   }

   public final void view(Object o) {
      // The old view becomes previousView and is dropped before the check, so even a deferred view
      // leaves the frame with no current view until it is replayed.
      if (currentView != null) {
         previousView = currentView;
         setCurrentView(null);
      }

      if (!Licence.isRegistered() && ((System.currentTimeMillis() - lastViewTime) > buildDate)) {
         // Only the first deferred request opens a splash window; later ones overwrite the pending
         // object and frame, so the last one wins, e.g. viewing A and then B before the splash
         // task runs shows only B.
         if (pendingView == null) {
            pendingView = o;
            pendingFrame = this;
            Window parent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            SplashWindow.show(parent, new DeferredViewTask(this));
         }
         else {
            pendingView = o;
            pendingFrame = this;
         }
      }
      else {
         // The view is recorded before doView runs, so a subclass that attaches listeners in
         // setCurrentView is attached before drawing starts.
         setCurrentView(o);
         doView(o);
      }
   }

   protected void setCurrentView(Object o) {
      currentView = o;
   }

   public Object getCurrentView() {
      return currentView;
   }

   protected Object getPreviousView() {
      return previousView;
   }

   protected abstract void doView(Object o);

   public void clear() {
      if (currentView != null) {
         setCurrentView(null);
      }
      // Unlike view, clear also forgets the previous view.
      previousView = null;
   }

   public boolean finish() {
      return true;
   }

   protected void error(String message) {
      CharlesContext.getInstance().error(message);
   }

   @Override
   public void switchActions(ActionRegistry registry) {
      SwitchingMenu menu = registry.getMenu("view");
      addViewMenuItems(menu);
   }

   protected abstract void addViewMenuItems(SwitchingMenu menu);
}
