/*
 * Hilt base for FenvelorApp. It owns the application component manager, whose supplier builds
 * HiltAppComponent with the application as its context module. It also injects the app's fields
 * once in onCreate, before the platform's onCreate runs.
 */
package app.di;

import android.app.Application;

import app.fenvelor.pos.FenvelorApp;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * The supplier runs only when the manager first needs the component, which here is the
   * generatedComponent call in injectMembers.
   */
  public final ApplicationComponentManager componentManagerField =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return HiltAppComponent.builder()
              .applicationContextModule(new ApplicationContextModule(BaseApplication.this))
              .build();
        }
      });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManagerField;
  }

  public boolean injected = false;

  public void injectMembers() {
    if (!injected) {
      injected = true;
      ((AppInjector) generatedComponent()).injectApp(UnsafeCasts.<FenvelorApp>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so the fields are set by the time this method returns
    // to a subclass's onCreate.
    injectMembers();
    super.onCreate();
  }
}
