/*
 * Fills MainActivity's dependency fields, one static setter per field, for the auth repository,
 * feature gate, online order repository, session manager and token manager. Each setter simply
 * overwrites its field with the value given, null included.
 */
package app.di;

import app.fenvelor.pos.MainActivity;

import auth.AuthRepository;
import data.OnlineOrderRepository;
import session.FeatureGate;
import session.SessionManager;
import session.TokenManager;

/**
 * Static setters used to assign each injected MainActivity field.
 */
public final class MainActivityInjector {

    public static void setAuthRepository(MainActivity activity, AuthRepository value) {
        activity.authRepository = value;
    }

    public static void setFeatureGate(MainActivity activity, FeatureGate value) {
        activity.featureGate = value;
    }

    public static void setOnlineOrderRepository(MainActivity activity, OnlineOrderRepository value) {
        activity.onlineOrderRepository = value;
    }

    public static void setSessionManager(MainActivity activity, SessionManager value) {
        activity.sessionManager = value;
    }

    public static void setTokenManager(MainActivity activity, TokenManager value) {
        activity.tokenManager = value;
    }
}
