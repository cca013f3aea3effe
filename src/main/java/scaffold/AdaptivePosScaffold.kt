package scaffold

import theme.AppColors
import theme.ProductCardSize
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.components.OfflineBanner
import app.components.PosNavigationRail
import app.components.PosTopBar
import app.components.PosTopBarState

/**
 * Main adaptive scaffold.
 *
 * @param windowSize              current breakpoint
 * @param currentRoute            active nav route for highlighting nav items
 * @param onNavigate              callback for navigation rail destinations
 * @param topBarState             state shown in the top bar
 * @param onEmployeeClick         employee avatar click handler
 * @param snackbarHostState       shared snackbar state
 * @param railFeatures            feature flags that enable rail items
 * @param railBadge               optional badge count shown in the rail
 * @param content                 screen content slot — receives padding from scaffold
 */
@Composable
fun AdaptivePosScaffold(
    windowSize:      ProductCardSize,
    currentRoute:    String,
    onNavigate:      (String) -> Unit,
    topBarState:     PosTopBarState,
    onEmployeeClick: () -> Unit,
    snackbarHostState: SnackbarHostState,
    modifier:        Modifier = Modifier,
    railFeatures:    Set<String> = emptySet(),
    railBadge:       Int = 0,
    content:         @Composable (PaddingValues) -> Unit
) {
    // The layout is chosen only by windowSize: compact screens get no rail or top bar, so
    // railFeatures, railBadge, currentRoute and the click handlers have no effect there; both
    // layouts show the offline banner from topBarState.
    when (windowSize) {

        // ─────────────────────────────────────────────────────────────
        // COMPACT — plain Scaffold with a snackbar host, no rail or top bar
        // ─────────────────────────────────────────────────────────────
        ProductCardSize.COMPACT -> {
            // Scaffold supplies the padding for system bars and the snackbar area here, so content
            // must apply the PaddingValues it receives or it will draw under them.
            Scaffold(
                topBar = { OfflineBanner(!topBarState.isOnline, topBarState.pendingSyncCount) },
                snackbarHost = {
                    SnackbarHost(snackbarHostState)
                },
                containerColor = AppColors.background(),
            ) { paddingValues ->
                content(paddingValues)
            }
        }

        // ─────────────────────────────────────────────────────────────
        // MEDIUM / EXPANDED — side NavigationRail
        // PosTopBar is rendered here in the scaffold column
        // ─────────────────────────────────────────────────────────────
        ProductCardSize.MEDIUM,
        ProductCardSize.EXPANDED -> {
            // The caller's modifier is applied only in this branch; the compact Scaffold ignores
            // it. Insets are consumed once here, so the rail, top bar and content all sit inside
            // the system bars.
            Box(
                modifier = modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.systemBars)
            ) {
                // Rail first, then a weighted column, so the rail keeps its own width and the
                // column takes all remaining width.
                Row(modifier = Modifier.fillMaxSize()) {

                    // Side navigation rail
                    PosNavigationRail(
                        currentRoute     = currentRoute,
                        windowSize       = windowSize,
                        onNavigate       = onNavigate,
                        features         = railFeatures,
                        badgeCount       = railBadge
                    )

                    // Main content column: top bar + screen content
                    Column(modifier = Modifier.weight(1f)) {

                        // Top context bar
                        PosTopBar(
                            state           = topBarState,
                            windowSize      = windowSize,
                            onEmployeeClick = onEmployeeClick,
                            modifier        = Modifier.fillMaxWidth()
                        )
                        OfflineBanner(!topBarState.isOnline, topBarState.pendingSyncCount)

                        // Screen content fills remaining space
                        Box(
                            modifier = Modifier
                                .weight(1f)
                        ) {
                            // Zero padding because this branch already applies system-bar insets
                            // on the outer Box and places the top bar itself, so screens must not
                            // inset their content a second time.
                            content(PaddingValues(0.dp))
                        }
                    }
                }

                // Snackbar overlay for rail-based layouts
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier  = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 16.dp)
                )
            }
        }
    }
}
