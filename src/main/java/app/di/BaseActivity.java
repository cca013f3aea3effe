/*
 * Sets up Hilt for MainActivity. A listener registered in the constructor injects fields once,
 * when ComponentActivity makes the context available during onCreate, through a lazily created
 * activity component manager. onCreate then sets up the saved-state handle holder, and onDestroy
 * clears it.
 */
package app.di;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import app.fenvelor.pos.MainActivity;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of MainActivity that sets up Hilt injection.
 */
public abstract class BaseActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the double-checked locking in componentManager publishes a fully built manager to
   * other threads.
   */
  public volatile ActivityComponentManager componentManagerCache;
  public final Object componentLock = new Object();
  public SavedStateHandleHolder savedStateHandleHolder;

  /**
   * Makes injectMembers a one-time operation, so later calls do nothing.
   */
  public boolean injected = false;

  public BaseActivity() {
    // Registering in the constructor ensures the listener is in place before the first
    // context-available dispatch.
    initInjection();
  }

  public final void initInjection() {
    addOnContextAvailableListener(new OnContextAvailableListener(){
      @Override
      public void onContextAvailable(Context context) {
        injectMembers();
      }
    });
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // The unlocked check skips the lock after the first creation. The second check inside the lock
    // stops two racing threads from each creating a manager.
    if (componentManagerCache == null) {
      synchronized (componentLock) {
        if (componentManagerCache == null) {
          componentManagerCache = createComponentManager();
        }
      }
    }
    return componentManagerCache;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public final void initSavedStateHandle() {
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // Default creation extras are set only while the holder reports itself invalid.
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  public void injectMembers() {
    if (!injected) {
      // The flag is set before injecting, so a re-entrant call during injection does nothing.
      injected = true;
      ((ActivityInjector) generatedComponent()).injectActivity(UnsafeCasts.<MainActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the platform's default factory, so Hilt ViewModels come from Hilt and other ViewModels
    // fall back to the delegate.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSavedStateHandle();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The holder stays null when the application is not a GeneratedComponentManager, because
    // initSavedStateHandle then skips assigning it.
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }
}
