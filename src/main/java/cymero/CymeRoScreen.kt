/*
 * Drives an employee sign-in flow for a sales terminal. The main screen collects CymeRoViewModel's
 * uiState and, for each CymeRoState, shows a spinner, an error with retry, an employee grid, PIN
 * entry or a no-PIN notice. Every user action goes back to the view model as a call
 * (loadEmployees, onEmployeeSelected, appendDigit, deleteDigit, resetEntry, retry), and the next
 * emitted state decides what is drawn; the PIN is never checked here. The window size class picks
 * card, grid-cell and key sizes, and for PIN entry picks a stacked layout or a two-panel layout
 * that share the dots, the error text and the countdown/keypad switch.
 */
package cymero

import theme.AppColors
import theme.ProductCardSize
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Error
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.components.EmployeeCard
import app.components.EmptyState
import app.components.NumPad
import app.components.PinDots
import app.pos.model.EmployeeProfile
import app.pos.model.employeeInitials
import app.pos.model.roleLabel
import kotlinx.coroutines.delay

// ── Employee PIN theme ────────────────────────────────────────────────────────

private val pinPalette = listOf(AppColors.gradientStart, AppColors.gradientEnd)

// ── Main screen (resolves VM state) ───────────────────────────────────────────

@Composable
fun CymeRoScreen(
    windowSize: ProductCardSize,
    onSessionStarted: () -> Unit,
    viewModel: CymeRoViewModel = hiltViewModel(),
) {
    // The `by` delegate reads the collected value on every recomposition, so each new emission
    // from uiState redraws this screen with the new branch.
    val state: CymeRoState by viewModel.uiState.collectAsState()

    // Keyed on the state value, so the effect runs again only when a state unequal to the previous
    // one arrives; onSessionStarted therefore fires on entering Unlocked, not on every
    // recomposition.
    LaunchedEffect(state) {
        if (state is CymeRoState.Unlocked) onSessionStarted()
    }

    // Copying into `s` is needed because a delegated property can't be smart-cast; each branch
    // then reads its own subtype's fields. Unlocked draws nothing, and the host reacts through
    // onSessionStarted above.
    when (val s = state) {
        is CymeRoState.Loading -> Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.screenBackground()),
            contentAlignment = Alignment.Center,
        ) { CircularProgressIndicator(color = AppColors.primaryColor()) }

        is CymeRoState.Error -> EmptyState(
            icon = Icons.Default.Error,
            title = "Error al cargar empleados",
            subtitle = s.message,
            actionLabel = "Reintentar",
            onAction = { viewModel.loadEmployees() },
        )

        is CymeRoState.SelectEmployee -> SelectEmployeeScreen(
            employees = s.employees,
            windowSize = windowSize,
            onEmployeeSelected = { viewModel.onEmployeeSelected(it) },
        )

        is CymeRoState.EnterPin -> EnterPinScreen(
            state = s,
            windowSize = windowSize,
            onDigit = { viewModel.appendDigit(it) },
            onDeleteDigit = { viewModel.deleteDigit() },
            onChangeEmployee = { viewModel.resetEntry() },
        )

        is CymeRoState.NoPinConfigured -> NoPinConfiguredScreen(
            employee = s.employee,
            onDismiss = { viewModel.retry() },
        )

        is CymeRoState.Unlocked -> Unit
    }
}

// ── Responsive PIN content ────────────────────────────────────────────────────

@Composable
fun EnterPinScreen(
    state: CymeRoState.EnterPin,
    windowSize: ProductCardSize,
    onDigit: (String) -> Unit,
    onDeleteDigit: () -> Unit,
    onChangeEmployee: () -> Unit,
) {
    // The avatar itself is fixed at 80.dp in both layouts.
    val numpadSize = when (windowSize) {
        // Key size for NumPad grows with the window class, from 72.dp on COMPACT to 96.dp on
        // EXPANDED.
        ProductCardSize.COMPACT -> 72.dp
        ProductCardSize.MEDIUM -> 88.dp
        ProductCardSize.EXPANDED -> 96.dp
    }

    // Only COMPACT gets the stacked layout; MEDIUM and EXPANDED share the two-panel layout and
    // differ only in key size, 88.dp against 96.dp.
    when (windowSize) {
        ProductCardSize.COMPACT -> PinEntryCompact(
            state = state,
            numpadSize = numpadSize,
            onDigit = onDigit,
            onDeleteDigit = onDeleteDigit,
            onChangeEmployee = onChangeEmployee,
        )
        ProductCardSize.MEDIUM, ProductCardSize.EXPANDED -> PinEntryTwoPanel(
            state = state,
            numpadSize = numpadSize,
            onDigit = onDigit,
            onDeleteDigit = onDeleteDigit,
            onChangeEmployee = onChangeEmployee,
        )
    }
}

// ── Compact: vertical centered layout ─────────────────────────────────────────

@Composable
private fun PinEntryCompact(
    state: CymeRoState.EnterPin,
    numpadSize: Dp,
    onDigit: (String) -> Unit,
    onDeleteDigit: () -> Unit,
    onChangeEmployee: () -> Unit,
) {
    // The 40.dp padding applies on all four sides, and content is stacked from the top so the back
    // button stays in the corner while the rest is centred horizontally.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.screenBackground())
            .padding(40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A full-width Box lets the button sit at the start edge even though the Column centres
        // its other children.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Calls onChangeEmployee, which the screen wires to viewModel.resetEntry().
            Button(
                onClick = onChangeEmployee,
                modifier = Modifier.align(Alignment.TopStart),
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Cambiar usuario",
                    tint = AppColors.iconColor(),
                )
            }
        }

        Spacer(Modifier.height(24.dp))

        EmployeeAvatar(state.employee, size = 80.dp)

        Spacer(Modifier.height(16.dp))

        // Only the last space-separated word of the name is shown, e.g. "Ana Ruiz" gives "Hola,
        // Ruiz".
        Text(
            text = "Hola, ${state.employee.name.split(" ").last()}",
            color = AppColors.titleColor(),
            style = MaterialTheme.typography.titleMedium,
        )

        Spacer(Modifier.height(8.dp))

        Text(
            text = "Ingresa tu PIN de 4 dígitos",
            color = AppColors.mutedColor(),
            style = MaterialTheme.typography.bodyLarge,
        )

        Spacer(Modifier.height(32.dp))

        // PinDots receives only the count of digits typed so far and the error flag, never the
        // digits themselves.
        PinDots(
            filledCount = state.enteredDigits,
            error = state.hasError,
        )

        // The spacer sits inside the animated block so the 8.dp gap appears and collapses together
        // with the message instead of leaving a blank space when there is no error.
        AnimatedVisibility(visible = state.hasError) {
            Column {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = statusMessage(state),
                    color = AppColors.bodyColor(),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
            }
        }

        Spacer(Modifier.height(32.dp))

        // Shared with the two-panel layout; the compact layout passes no modifier, so the keypad
        // gets no height cap here.
        PinBlockedOrNumPad(
            state = state,
            numpadSize = numpadSize,
            onDigit = onDigit,
            onDeleteDigit = onDeleteDigit,
        )
    }
}

// ── Medium / Expanded: two-panel layout ───────────────────────────────────────

@Composable
private fun PinEntryTwoPanel(
    state: CymeRoState.EnterPin,
    numpadSize: Dp,
    onDigit: (String) -> Unit,
    onDeleteDigit: () -> Unit,
    onChangeEmployee: () -> Unit,
) {
    // A Box is used so the back button can be pinned to the top-start corner independently of the
    // Row, which is laid out in the same Box.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.screenBackground()),
        contentAlignment = Alignment.TopStart,
    ) {
        // Here the padding comes after align, keeping the button 16.dp in from the corner, whereas
        // the compact layout relies on the Column's 40.dp padding.
        Button(
            onClick = onChangeEmployee,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(16.dp),
        ) {
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Cambiar usuario",
                tint = AppColors.iconColor(),
            )
        }

        // The weights split what remains after padding, the divider and two 40.dp gaps; on
        // 1000.dp: 1000 − 96 − 80 − 1 = 823, giving about 329.dp for the greeting panel and 494.dp
        // for the PIN panel.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 48.dp, vertical = 32.dp),
            horizontalArrangement = Arrangement.spacedBy(40.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(0.4f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                EmployeeAvatar(state.employee, size = 80.dp)
                Spacer(Modifier.height(24.dp))
                Text(
                    text = "Hola,",
                    color = AppColors.mutedColor(),
                    style = MaterialTheme.typography.headlineSmall,
                )
                // The greeting is split over two lines here, "Hola," muted and the last word of
                // the name emphasised, with the role label beneath.
                Text(
                    text = state.employee.name.split(" ").last(),
                    color = AppColors.titleColor(),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = state.employee.roleLabel(),
                    color = AppColors.mutedColor(),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            // The fixed 1.dp by 200.dp divider counts as a Row child, so the 40.dp spacing applies
            // on both of its sides.
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(200.dp)
                    .background(AppColors.dividerColor()),
            )

            Column(
                modifier = Modifier.weight(0.6f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = "Ingresa tu PIN",
                    color = AppColors.mutedColor(),
                    style = MaterialTheme.typography.headlineSmall,
                )

                Spacer(Modifier.height(24.dp))

                PinDots(
                    filledCount = state.enteredDigits,
                    error = state.hasError,
                )

                AnimatedVisibility(visible = state.hasError) {
                    Column {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = statusMessage(state),
                            color = AppColors.bodyColor(),
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center,
                        )
                    }
                }

                Spacer(Modifier.height(32.dp))

                // The 340.dp height cap is applied only in this layout, where the keypad shares
                // the panel with the greeting side.
                PinBlockedOrNumPad(
                    state = state,
                    numpadSize = numpadSize,
                    onDigit = onDigit,
                    onDeleteDigit = onDeleteDigit,
                    modifier = Modifier
                        .heightIn(max = 340.dp),
                )
            }
        }
    }
}

/**
 * While the state is blocked the keypad is replaced by a countdown, so no digits or deletions can
 * be sent; the modifier parameter is applied only to NumPad.
 */
@Composable
private fun PinBlockedOrNumPad(
    state: CymeRoState.EnterPin,
    numpadSize: Dp,
    onDigit: (String) -> Unit,
    onDeleteDigit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    if (state.isBlocked) {
        // Counts the lockout down once per second until it reaches zero.
        val remainingSeconds by remember(state.blockedUntil) {
            // The starting value is the whole seconds left, truncated by integer division: 25,400
            // ms left shows 25. coerceAtLeast(0) keeps an already expired lockout at 0, and keying
            // remember on blockedUntil restarts the count for a new lockout.
            mutableLongStateOf(
                ((state.blockedUntil - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
            )
        }.also { timerState ->
            LaunchedEffect(state.blockedUntil) {
                // The loop stops at 0 and is cancelled if this branch leaves composition; reaching
                // 0 does not unblock anything here, and the keypad returns only when the view
                // model emits a state with isBlocked false.
                while (timerState.longValue > 0) {
                    delay(1000)
                    timerState.longValue =
                        ((state.blockedUntil - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
                }
            }
        }
        // The text reads remainingSeconds, so each timer update redraws it with the new count.
        Text(
            text = "Bloqueado por ${remainingSeconds}s",
            color = AppColors.errorColor(),
            style = MaterialTheme.typography.labelLarge,
        )
    } else {
        // onBackspace reaches viewModel.deleteDigit() through the onDeleteDigit parameter.
        NumPad(
            onDigit = onDigit,
            onBackspace = onDeleteDigit,
            modifier = modifier,
            keySize = numpadSize,
        )
    }
}

/**
 * Blocked takes priority over the attempts message. Otherwise the remaining count is 3 minus
 * state.attempts, e.g. attempts = 1 gives "PIN incorrecto. 2 intento(s) restante(s)."; the 3 and
 * the 30 seconds are literals here, not values read from the state.
 */
private fun statusMessage(state: CymeRoState.EnterPin): String = when {
    state.isBlocked -> "Demasiados intentos. Espera 30 segundos."
    else -> "PIN incorrecto. ${3 - state.attempts} intento(s) restante(s)."
}

// ── No-PIN-configured screen ──────────────────────────────────────────────────

@Composable
fun NoPinConfiguredScreen(
    employee: EmployeeProfile,
    onDismiss: () -> Unit,
) {
    // Unlike the other screens, the content is centred vertically, since there is no back button
    // at the top.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.screenBackground())
            .padding(40.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        EmployeeAvatar(employee, size = 80.dp)

        Spacer(Modifier.height(24.dp))

        // The full name is shown here, unlike the PIN screens, which show only its last word.
        Text(
            text = employee.name,
            color = AppColors.titleColor(),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )

        Spacer(Modifier.height(16.dp))

        Text(
            text = "Este empleado no tiene PIN configurado.",
            color = AppColors.bodyColor(),
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(8.dp))

        Text(
            text = "Pide al administrador que configure un PIN en el dashboard.",
            color = AppColors.mutedColor(),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(32.dp))

        // onDismiss is wired by the main screen to viewModel.retry(). The button content comes
        // from CymeRoBackButtonLambdas.backButtonLambda, which receives the TextButton content
        // lambda's RowScope as `this`.
        TextButton(onClick = onDismiss) {
            CymeRoBackButtonLambdas.backButtonLambda(this)
        }
    }
}

// ── Select employee screen ────────────────────────────────────────────────────

@Composable
fun SelectEmployeeScreen(
    employees: List<EmployeeProfile>,
    windowSize: ProductCardSize,
    onEmployeeSelected: (EmployeeProfile) -> Unit,
) {
    // Cards are drawn square at this size through Modifier.size below.
    val cardSize = when (windowSize) {
        ProductCardSize.COMPACT -> 88.dp
        ProductCardSize.MEDIUM -> 96.dp
        ProductCardSize.EXPANDED -> 120.dp
    }
    // Matches cardSize so each column is at least as wide as a card. GridCells.Adaptive fits as
    // many columns as the width allows: on 600.dp with 96.dp minimum and 12.dp spacing, (600 + 12)
    // / (96 + 12) gives 5 columns of about 110.dp each.
    val minCellWidth = when (windowSize) {
        ProductCardSize.COMPACT -> 88.dp
        ProductCardSize.MEDIUM -> 96.dp
        ProductCardSize.EXPANDED -> 120.dp
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.screenBackground())
            .padding(horizontal = 40.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The brand title is built from two Text calls so "Caja" and "+" can use different
        // colours.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        ) {
            Text(
                text = "Caja",
                color = AppColors.primaryColor(),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "+",
                color = AppColors.accentColor(),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
            )
        }

        Spacer(Modifier.height(8.dp))

        Text(
            text = "¿Quién está vendiendo hoy?",
            color = AppColors.mutedColor(),
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(40.dp))

        // Bottom content padding keeps the last row of cards clear of the screen edge when the
        // grid is scrolled to its end.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = minCellWidth),
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(bottom = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // One card per profile in list order; the click lambda captures that card's profile
            // and passes it to onEmployeeSelected.
            items(employees) { employee ->
                EmployeeCard(
                    name = employee.name,
                    role = employee.roleLabel(),
                    onClick = { onEmployeeSelected(employee) },
                    modifier = Modifier.size(cardSize),
                    false,
                )
            }
        }
    }
}

// ── Shared leaf composables ───────────────────────────────────────────────────

@Composable
private fun EmployeeAvatar(employee: EmployeeProfile, size: Dp) {
    // Clipping comes before background so the gradient is painted inside the circle; reversing the
    // two would leave a square gradient behind a circular clip.
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(Brush.linearGradient(pinPalette)),
        contentAlignment = Alignment.Center,
    ) {
        // The avatar shows the initials from employeeInitials() on the gradient, which is built
        // from the two colours in pinPalette.
        Text(
            text = employee.employeeInitials(),
            color = AppColors.avatarTextColor(),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
    }
}
