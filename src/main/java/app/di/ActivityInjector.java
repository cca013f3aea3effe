/*
 * Hilt entry point, installed in the activity component, that BaseActivity casts its component to
 * in order to inject MainActivity's fields.
 */
package app.di;

import app.fenvelor.pos.MainActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = MainActivity.class)
@GeneratedEntryPoint
public interface ActivityInjector {
    void injectActivity(MainActivity activity);
}
