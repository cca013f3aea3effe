package app.di;

import app.fenvelor.pos.MainActivity;

import auth.AuthRepository;
import data.OnlineOrderRepository;
import session.FeatureGate;
import session.SessionManager;
import session.TokenManager;

/**
 * Static setters used to assign each injected MainActivity field; field names differ from their
 * types.
 */
public final class MainActivityInjector {

    public static void setSessionStore(MainActivity activity, AuthRepository value) {
        activity.sessionStore = value;
    }

    public static void setRouter(MainActivity activity, FeatureGate value) {
        activity.router = value;
    }

    public static void setNavigator(MainActivity activity, OnlineOrderRepository value) {
        activity.navigator = value;
    }

    public static void setPrinter(MainActivity activity, SessionManager value) {
        activity.printer = value;
    }

    public static void setScanner(MainActivity activity, TokenManager value) {
        activity.scanner = value;
    }
}
