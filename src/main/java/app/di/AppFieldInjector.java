package app.di;

import app.fenvelor.pos.FenvelorApp;

import androidx.hilt.work.HiltWorkerFactory;

/**
 * Injects the worker factory field of FenvelorApp.
 */
public final class AppFieldInjector {

    /**
     * Plain field assignment; the app field must be reachable from this package.
     */
    public static void injectWorkerFactory(FenvelorApp app, HiltWorkerFactory workerFactory) {
        app.workerFactory = workerFactory;
    }
}
