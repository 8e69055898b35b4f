/*
 * Hosts a stack of child screens inside one layout, showing only the top screen's view and
 * forwarding lifecycle, key, menu and image callbacks to it. Pushing creates a screen by
 * reflection from its class, pauses the old top and swaps the views. Popping stops the top screen,
 * resumes the one below with a return value and destroys the old one after its view is removed.
 * The stack, activity and layout are shared by all methods and are set to null in onDestroy.
 * saveInstanceState and onCreateScreen form a pair: the list of class-and-state records the first
 * returns is the args the second expects in order to rebuild the stack.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class StackScreen extends BaseScreen implements IMenuProvider
{

   /**
    * Record of one stacked screen: its class, used to recreate it with newInstance, and whatever
    * its own saveInstanceState returned, which is passed back to it as onCreate args.
    */
   public static class StackScreenSavedState
   {
      Class<? extends IScreen> screenClass;
      Object screenState;
   }
   
   Activity activity;
   ViewGroup mainLayout;
   /**
    * Bottom screen first, top last; only the top screen's view is kept in mainLayout, and only the
    * top screen receives pause, resume, key and menu calls.
    */
   protected Stack<IScreen> screenStack;
   
   public StackScreen()
   {
      screenStack = new Stack<IScreen>();
   }
   
   public View getView()
   {
      return mainLayout;
   }
   
   public IScreen getTopOfStack()
   {
      // Returns null instead of throwing EmptyStackException when nothing has been pushed.
      return (screenStack.isEmpty()) ? null : screenStack.peek();
   }
   
   public void popScreen(Object returnValue)
   {
      // The last screen is never popped, so with one screen this does nothing and onKeyDown lets
      // back go to the activity.
      if (this.screenStack.size() > 1)
      {
         /// Remove the top-most screen
   
         IScreen oldScreen = this.screenStack.pop();
         oldScreen.onPause();
         oldScreen.onStop();
   
         // Re-start the screen that should now be on top
   
         IScreen screen = this.screenStack.peek();
   
         // The revealed screen gets onResume with the popped screen's result but no onStart, since
         // pushing a screen over it only called onPause.
         screen.onResume(returnValue);
         screen.onViewAttached();
         
         // Actually swap the screens in the view hierarchy.
         
         this.swapScreens(oldScreen, screen);
         
         // give focus to the new screen
         
         View view = screen.getView();
         if(view != null)
         {
            view.requestFocus();
         }

         // The old screen is destroyed only after its view has been removed from mainLayout.
         oldScreen.onDestroy();
      }
   }
   
   public void pushScreenFromOnCreate(Class<? extends IScreen> screenClazz, Object args)
   {
      // Push onto the stack, but don't call onResume immediately.
      // The normal call to onResume will come from our parent support screen.
      
      this.pushScreenInternal(screenClazz, args, true);
   }
   
   /**
    * Runs create, start, resume and view-attached immediately, for pushes made while the host is
    * already running.
    */
   public void pushScreen(Class<? extends IScreen> screenClazz, Object args)
   {
      this.pushScreenInternal(screenClazz, args, false);
   }

   /**
    * Empties the whole stack and makes the given screen its only entry. The top screen is paused
    * and its view removed, then every screen is popped from top to bottom with onStop and
    * onDestroy. The new screen is pushed on the delayed path, so onStart and onResume are not
    * called for it here.
    */
   public void pushScreenToRootOfStack(Class<? extends IScreen> screenClazz, Object args)
   {
      if (screenStack.size() > 0)
      {
         IScreen bottomScreen = screenStack.peek();
         bottomScreen.onPause();
         this.swapScreens(bottomScreen, null);
         
         while (screenStack.size() > 0)
         {
            IScreen screen = screenStack.pop();
            screen.onStop();
            screen.onDestroy();
         }
      }
      
      pushScreenInternal(screenClazz, args, true);
   }

   /**
    * Reflection needs a public no-argument constructor on screenClazz; if newInstance throws, the
    * error is logged and nothing is pushed.
    */
   private void pushScreenInternal(Class<? extends IScreen> screenClazz, Object args, boolean delayOnResume)
   {
      // A null class is ignored before the current top is paused.
      if(screenClazz == null)
         return;
      
      try
      {
         IScreen currentTop = null;
         
         if (this.screenStack.size() >= 1)
         {
            currentTop = this.screenStack.peek();
            if (currentTop != null)
            {
               currentTop.onPause();
            }
         }
         
         IScreen screen = screenClazz.newInstance();
         // The new screen gets this host as parent and mainLayout as parent view, with no Bundle;
         // any restored state arrives through args.
         screen.onCreate(this.activity, null, mainLayout, this, args);
         
         if (!delayOnResume)
         {
            screen.onStart();
            screen.onResume(null);
            screen.onViewAttached();
         }
         
         // Once the screen lifecycle is complete, we can place it in the view hierarchy.
         
         this.screenStack.push(screen);
         
         // Removes the old top's view and adds the new one, so mainLayout holds one screen view at
         // a time; on the first push currentTop is null and only the add happens.
         this.swapScreens(currentTop, screen);
         
         View view = screen.getView();
         if(view != null)
         {
            view.requestFocus();
         }
      }
      catch (IllegalAccessException e)
      {
         Log.e(StackScreen.class.getName(), e.getMessage());
      }
      catch (InstantiationException e)
      {
         Log.e(StackScreen.class.getName(), e.getMessage());
      }
   }
   
   /**
    * Swap out the current screen in the view hierarchy.
    */
   
   void swapScreens(IScreen oldScreen, IScreen newScreen)
   {
      // Either argument may be null and a screen without a view is skipped, so this one method
      // serves first pushes, pops and clearing the stack.
      if (oldScreen != null)
      {
         View oldView = oldScreen.getView();
         if (oldView != null)
         {
            mainLayout.removeView(oldView);
         }
      }
      if (newScreen != null)
      {
         View newView = newScreen.getView();
         if (newView != null)
         {
            mainLayout.addView(newView);
         }
      }
   }
   
   public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup parentView, Object args)
   {
      this.activity = activity;
      
      // parentView can be null, so account for that
      
      if (parentView == null)
      {
         // Without a parent view the host builds its own RelativeLayout that fills its parent, and
         // callers reach it through getView.
         this.mainLayout = new RelativeLayout(activity);         
         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
         this.mainLayout.setLayoutParams(params);
      }
      else
      {
         this.mainLayout = parentView;
      }
      
      if (args != null)
      {
         // args, when given, must be the list that saveInstanceState returned.
         ArrayList<StackScreenSavedState> savedStack = (ArrayList<StackScreenSavedState>) args;
   
         Iterator<StackScreenSavedState> it = savedStack.iterator();
         
         // Restore the saved screen stack.
         
         while (it.hasNext())
         {
            // The list is bottom-first, so pushing in order rebuilds the same stack. Each push
            // swaps views, leaving only the last screen's view in mainLayout, and the delayed path
            // leaves starting and resuming to this host's later lifecycle calls.
            StackScreenSavedState savedState = it.next();
            this.pushScreenFromOnCreate(savedState.screenClass, savedState.screenState);
         }
      }
   }
   
   public void onDestroy()
   {
      // Children receive only onDestroy, top first; the fields are cleared after super so the
      // activity and layout are no longer referenced.
      while (!this.screenStack.isEmpty())
      {
         IScreen screen = this.screenStack.pop();
         screen.onDestroy();
      }
      super.onDestroy();
      
      this.activity = null;
      this.screenStack = null;
      this.mainLayout = null;
   }
   
   public void onPause()
   {
      // With an empty stack neither the child nor super is paused.
      if (!this.screenStack.isEmpty())
      {
         IScreen screen = this.screenStack.peek();
         if (screen != null)
         {
            screen.onPause();
         }
         super.onPause();
      }
   }
   
   public void onResume(Object result)
   {
      // No super call here; only the top screen resumes, and it receives the result unchanged.
      if (!this.screenStack.isEmpty())
      {
         IScreen screen = this.screenStack.peek();
         if (screen != null)
         {
            screen.onResume(result);
         }
      }
   }
   
   public void onStart()
   {
      if (!this.screenStack.isEmpty())
      {
         // As with onPause, super runs only when the stack holds a screen.
         super.onStart();
         IScreen screen = this.screenStack.peek();
         if (screen != null)
         {
            screen.onStart();
         }
      }
   }
   
   public void onStop()
   {
      // Unlike pause and resume, stop reaches every screen in the stack, bottom to top, because
      // covered screens were only paused.
      for (Iterator<IScreen> i = this.screenStack.iterator(); i.hasNext(); )
      {
         IScreen screen = i.next();
         screen.onStop();
      }
      super.onStop();
   }
   
   public void onViewAttached()
   {
      // super runs first and even with an empty stack, unlike onStart and onPause.
      super.onViewAttached();
      if (!this.screenStack.isEmpty())
      {
         IScreen screen = this.screenStack.peek();
         if (screen != null)
         {
            screen.onViewAttached();
         }
      }
   }
   
   public void refreshImageData()
   {
      if (!this.screenStack.isEmpty())
      {
         IScreen screen = this.screenStack.peek();
         if (screen != null)
         {
            screen.refreshImageData();
         }
      }
   }
   
   public void releaseImageData()
   {
      if (!this.screenStack.isEmpty())
      {
         IScreen screen = this.screenStack.peek();
         if (screen != null)
         {
            screen.releaseImageData();
         }
      }
   }
   
   public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event)
   {
      boolean processed = false;
      if (this.screenStack.isEmpty())
      {
         // Nothing to handle with an empty stack.
      }         
      else
      {
         IScreen screen = this.screenStack.peek();
         if (screen != null)
         {
            // The top screen gets the key first; if it consumes it, the host does nothing more.
            if (screen.onKeyDown(activity, keyCode, event))
            {
               return true;
            }
         }
         
         // Back without auto-repeat pops one screen when more than one is stacked. For example,
         // with two screens and an unhandled back press the top is popped and true is returned;
         // with one screen false is returned so the activity handles back.
         if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && screenStack.size() > 1) 
         {
            popScreen(null);
            processed = true;
         }
      }
      
      if (processed)
      {
         return true;
      }
      
      return false;
   }
   
   public boolean onCreateOptionsMenu(Activity activity, Menu menu)
   {
      boolean processed = false;
      
      IScreen screen = this.getTopOfStack();
      // Menu calls go only to a top screen that implements IMenuProvider; otherwise false is
      // returned, meaning not handled.
      if (screen != null && screen instanceof IMenuProvider)
      {
         IMenuProvider provider = (IMenuProvider) screen;
         processed = provider.onCreateOptionsMenu(activity, menu);
      }
      return processed; 
   }
   
   public boolean onOptionsItemSelected(Activity activity, MenuItem item)
   {
      boolean processed = false;
      
      IScreen screen = this.getTopOfStack();
      if (screen != null && screen instanceof IMenuProvider)
      {
         IMenuProvider provider = (IMenuProvider) screen;
         processed = provider.onOptionsItemSelected(activity, item);
      }
      return processed; 
   }
   
   public boolean onPrepareOptionsMenu(Activity activity, Menu menu)
   {
      boolean processed = false;
      
      IScreen screen = this.getTopOfStack();
      if (screen != null && screen instanceof IMenuProvider)
      {
         IMenuProvider provider = (IMenuProvider) screen;
         processed = provider.onPrepareOptionsMenu(activity, menu);
      }
      return processed; 
   }
   
   public Object saveInstanceState()
   {
      ArrayList<StackScreenSavedState> savedStack = new ArrayList<StackScreenSavedState>();
      // Stack iterates from bottom to top, so the list starts with the root screen, the order
      // onCreateScreen pushes them back in.
      for (Iterator<IScreen> i = this.screenStack.iterator(); i.hasNext(); )
      {
         IScreen screen = i.next();
         StackScreenSavedState savedState = new StackScreenSavedState();
         // The runtime class is stored so restoration can call newInstance on it.
         savedState.screenClass = screen.getClass();
         savedState.screenState = screen.saveInstanceState();
         savedStack.add(savedState);
      }
      return savedStack;
   }
}
