package app.di;

import app.fenvelor.pos.FenvelorApp;

import androidx.hilt.work.HiltWorkerFactory;

/**
 * Injects the service locator field of FenvelorApp.
 */
public final class AppFieldInjector {

    /**
     * Plain field assignment; the app field must be reachable from this package.
     */
    public static void injectAppField(FenvelorApp app, HiltWorkerFactory svcLocator) {
        app.serviceLocator = svcLocator;
    }
}
