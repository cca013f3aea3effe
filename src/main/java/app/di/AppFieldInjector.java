package app.di;

import app.fenvelor.pos.FenvelorApp;

import services.ServiceLocator;

/**
 * Injects the service locator field of FenvelorApp.
 */
public final class AppFieldInjector {

    /**
     * Plain field assignment; the app field must be reachable from this package.
     */
    public static void injectAppField(FenvelorApp app, ServiceLocator svcLocator) {
        app.serviceLocator = svcLocator;
    }
}
