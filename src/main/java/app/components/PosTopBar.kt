/*
 * Draws a point-of-sale top bar as one fixed-height row: the brand text and badge on the left,
 * then a weighted spacer that pushes the rest to the right edge, followed by sync status, a clock,
 * an optional daily sales count and a clickable employee avatar. PosTopBar takes everything from
 * PosTopBarState except the clock, which it keeps in its own remembered state and refreshes from a
 * coroutine. The private helpers hold no state apart from PulsingDot's infinite animation, and
 * they redraw whenever the caller passes new values.
 */
package app.components

import theme.AvatarGradientEnd
import theme.AvatarGradientStart
import theme.BadgeBackground
import theme.BodyFontFamily
import theme.BorderColor
import theme.BrandAccent
import theme.BrandPrimary
import theme.HeadingFontFamily
import theme.NumericTextStyle
import theme.ProductCardSize
import theme.SurfaceColor
import theme.TextSecondary
import theme.WarningColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * The pattern gives 24-hour hours and minutes with no seconds, for example 14:05.
 * DateTimeFormatter instances are immutable, so this single top-level instance serves every
 * composition.
 */
private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")

@Composable
fun PosTopBar(
    state: PosTopBarState,
    windowSize: ProductCardSize,
    onEmployeeClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The starting value is computed during the first composition, so the clock shows the time at
    // once instead of waiting for the first tick.
    var currentTime by remember { mutableStateOf(LocalTime.now().format(timeFormatter)) }

    // Actualiza la hora cada segundo
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            currentTime = LocalTime.now().format(timeFormatter)
        }
    }

    // The border uses a 0dp-corner shape, so it is a plain 1dp rectangle drawn around the whole
    // 52dp bar before the horizontal padding is applied.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(SurfaceColor)
            .border(1.dp, BorderColor, RoundedCornerShape(0.dp))
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Vuelve",
            color = BrandPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = HeadingFontFamily
        )
        Text(
            "+",
            color = BrandAccent,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = HeadingFontFamily
        )
        Spacer(Modifier.width(8.dp))
        Box(
            modifier = Modifier
                .background(BadgeBackground, RoundedCornerShape(4.dp))
                .padding(horizontal = 6.dp, vertical = 2.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "PDV Pro",
                color = TextSecondary,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = HeadingFontFamily
            )
        }
        // This takes all the width the other children leave over, so every item after it sits
        // against the right edge.
        Spacer(Modifier.weight(1f))
        // Sync indicator
        SyncStatusIndicator(state.isOnline, state.isSyncing, state.pendingSyncCount)
        TopBarDivider()
        Text(
            text = currentTime,
            color = TextSecondary,
            style = NumericTextStyle
        )
        // In any size other than EXPANDED, the count is dropped together with its leading divider,
        // so two dividers never end up next to each other.
        if (windowSize == ProductCardSize.EXPANDED) {
            TopBarDivider()
            Text(
                text = "${state.salesTodayCount} ventas",
                color = TextSecondary,
                style = NumericTextStyle
            )
        }
        TopBarDivider()
        EmployeeAvatar(initials = state.employeeInitials, onClick = onEmployeeClick)
    }
}

@Composable
private fun SyncStatusIndicator(
    isOnline: Boolean,
    isSyncing: Boolean,
    pendingSyncCount: Int
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Order matters: syncing wins over every other state, and the pending-count branch must
        // come before the plain offline branch or the count would never show. Pending items show
        // their count online as well, so "Sincronizado" means nothing is left to send.
        when {
            isSyncing -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(12.dp),
                    color = BrandPrimary,
                    strokeWidth = 1.5.dp
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    "Sincronizando...",
                    color = BrandPrimary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = BodyFontFamily
                )
            }
            // Example: with isSyncing false, pendingSyncCount 3 and isOnline false, this branch
            // wins and shows "3 pendientes" with a warning-colored dot, and "Sin conexión" is not
            // shown.
            pendingSyncCount > 0 -> {
                PulsingDot(color = WarningColor)
                Spacer(Modifier.width(6.dp))
                Text(
                    "$pendingSyncCount pendientes",
                    color = WarningColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = BodyFontFamily
                )
            }
            !isOnline -> {
                PulsingDot(color = WarningColor)
                Spacer(Modifier.width(6.dp))
                Text(
                    "Sin conexión",
                    color = WarningColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = BodyFontFamily
                )
            }
            else -> {
                // The synced state also pulses, but in the accent color instead of the warning
                // color.
                PulsingDot(color = BrandAccent)
                Spacer(Modifier.width(6.dp))
                Text(
                    "Sincronizado",
                    color = BrandAccent,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = BodyFontFamily
                )
            }
        }
    }
}

@Composable
private fun PulsingDot(color: Color) {
    // Alpha moves from 1 to 0.3 over 900 ms and then reverses, so one full fade-out and fade-in
    // takes 1.8 s. Each when branch calls PulsingDot from its own position, so a change of branch
    // starts a fresh pulse at full alpha.
    val transition = rememberInfiniteTransition(label = "dot_pulse")
    val alpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0.3f,
        animationSpec = infiniteRepeatable(
            animation = tween(900),
            repeatMode = RepeatMode.Reverse
        ),
        label = "dot_alpha"
    )
    // The clip comes before the background, so the 8dp square is painted as a circle.
    Box(
        modifier = Modifier
            .size(8.dp)
            .clip(CircleShape)
            .background(color.copy(alpha = alpha))
    )
}

@Composable
private fun TopBarDivider() {
    // Each divider adds 25dp of width: 12dp of space on each side plus the 1dp line. At 20dp tall,
    // the line is centred inside the 52dp bar by the row's vertical alignment.
    Spacer(Modifier.width(12.dp))
    VerticalDivider(Modifier.height(20.dp), thickness = 1.dp, color = BorderColor)
    Spacer(Modifier.width(12.dp))
}

/**
 * Brush.linearGradient with no start or end offsets runs diagonally from the top-left to the
 * bottom-right of the avatar box.
 */
private val avatarGradientColors = listOf(
    AvatarGradientStart,
    AvatarGradientEnd
)

@Composable
private fun EmployeeAvatar(initials: String, onClick: () -> Unit) {
    // Because clip comes before clickable, the press ripple is drawn inside the 32dp circle and
    // not as a square.
    Box(
        modifier = Modifier
            .size(32.dp)
            .clip(CircleShape)
            .background(Brush.linearGradient(avatarGradientColors))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = initials.take(2).uppercase(),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = HeadingFontFamily
        )
    }
}
