package app.di;

import X4.l_2;

import Z.A1_2;
import Z.M_2;

import androidx.lifecycle.n_2;

import auth.AuthRepository;
import session.SessionManager;
import settings.SettingsRepository;
import x3.UpdateViewModel;

/**
 * Lambda that forwards its captured values and its argument to MainActivityKt.observeLifecycle.
 */
public final class ActivityViewModelFactoryThunk implements l_2 {

    /**
     * Captures everything observeLifecycle needs so it can be passed as a one-argument function.
     */
    public final n_2 lifecycleOwner;
    public final SessionManager sessionManager;
    public final UpdateViewModel updateViewModel;
    public final AuthRepository authRepository;
    public final SettingsRepository settingsRepository;
    public final A1_2 state;

    public ActivityViewModelFactoryThunk(
            n_2 lifecycleOwner,
            SessionManager sessionManager, UpdateViewModel updateViewModel, AuthRepository authRepository,
            SettingsRepository settingsRepository, A1_2 state) {
        this.lifecycleOwner = lifecycleOwner;
        this.sessionManager = sessionManager;
        this.updateViewModel = updateViewModel;
        this.authRepository = authRepository;
        this.settingsRepository = settingsRepository;
        this.state = state;
    }

    /**
     * The argument is cast to M_2; any other type throws ClassCastException.
     */
    @Override
    public final Object invoke(Object p) {
        return MainActivityKt.observeLifecycle(lifecycleOwner, sessionManager, updateViewModel, authRepository, settingsRepository, state, (M_2)p);
    }
}
