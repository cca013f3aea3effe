/*
 * Sets the Compose content to AppTheme wrapping MainContent. It passes the five lateinit
 * collaborators and lifecycleScope. Each field must be assigned before the content first composes,
 * or reading it throws UninitializedPropertyAccessException.
 */
package app.fenvelor.pos

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import app.di.BaseActivity
import app.di.MainContent
import auth.AuthRepository
import data.OnlineOrderRepository
import session.FeatureGate
import session.SessionManager
import session.TokenManager
import theme.AppTheme

/** La actividad de arranque: muestra MainContent con los campos que le asigna MainActivityInjector. */
class MainActivity : BaseActivity() {
    lateinit var authRepository: AuthRepository
    lateinit var featureGate: FeatureGate
    lateinit var onlineOrderRepository: OnlineOrderRepository
    lateinit var sessionManager: SessionManager
    lateinit var tokenManager: TokenManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires the super.onCreate call, and it comes before setContent builds any UI.
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                MainContent(
                    authRepository = authRepository,
                    sessionManager = sessionManager,
                    tokenManager = tokenManager,
                    onlineOrderRepository = onlineOrderRepository,
                    featureGate = featureGate,
                    activityScope = lifecycleScope,
                )
            }
        }
    }
}
