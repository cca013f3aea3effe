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
    lateinit var sessionStore: AuthRepository
    lateinit var router: FeatureGate
    lateinit var navigator: OnlineOrderRepository
    lateinit var printer: SessionManager
    lateinit var scanner: TokenManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme {
                MainContent(
                    authRepository = sessionStore,
                    sessionManager = printer,
                    tokenManager = scanner,
                    onlineOrderRepository = navigator,
                    featureGate = router,
                    activityScope = lifecycleScope,
                )
            }
        }
    }
}
