/*
 * Hilt entry point in the singleton component that BaseApplication casts its component to in order
 * to inject FenvelorApp's fields.
 */
package app.di;

import app.fenvelor.pos.FenvelorApp;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = FenvelorApp.class)
@GeneratedEntryPoint
public interface AppInjector {
    void injectApp(FenvelorApp app);
}
