/*
 * Shows a warning banner while the device is offline, sliding it down from above and fading it in
 * when isOffline turns true, and sliding it back up when it turns false. OfflineBanner only wraps
 * OfflineBannerContent in AnimatedVisibility and passes pendingSales and modifier through. The
 * content draws a tinted rounded card with a circled wifi-off icon and two lines of text. The
 * second line depends on pendingSales, so callers should pass the current count of sales stored
 * locally.
 */
package app.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppColors
import theme.AppFonts

/**
 * Banner de estado offline.
 * Se muestra en la parte superior cuando no hay conexión.
 */
@Composable
fun OfflineBanner(
    isOffline: Boolean,
    pendingSales: Int = 0,
    modifier: Modifier = Modifier
) {
    // The offsets of -it use the content's full height, so the banner enters from the top edge and
    // leaves toward it; entering fades over 300 ms and leaving over 200 ms.
    AnimatedVisibility(
        visible = isOffline,
        enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(tween(300)),
        exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut(tween(200))
    ) {
        // The caller's modifier is applied to the inner row rather than to the animated wrapper,
        // so any outside sizing or padding moves together with the slide animation.
        OfflineBannerContent(
            pendingSales = pendingSales,
            modifier = modifier
        )
    }
}

@Composable
fun OfflineBannerContent(
    pendingSales: Int,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(12.dp)

    // Modifier order matters here. The first padding is an outer margin outside the tinted
    // background and border, and the second padding insets the icon and text inside the card.
    // animateContentSize smooths height changes when the second line switches between messages of
    // different length.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .animateContentSize()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .background(AppColors.warning.copy(alpha = 0.1f), shape)
            .border(
                width = 1.dp,
                color = AppColors.warning.copy(alpha = 0.3f),
                shape = shape
            )
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Icono de WiFi cortado
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(
                    AppColors.warning.copy(alpha = 0.2f)
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                Icons.Default.WifiOff,
                contentDescription = "Sin conexión",
                modifier = Modifier.size(16.dp),
                tint = AppColors.warning
            )
        }

        Spacer(modifier = Modifier.width(12.dp))

        Column {
            Text(
                text = "Sin conexión",
                color = AppColors.warning,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = AppFonts.fontFamily()
            )

            // Any count above zero shows the number, so 3 gives "3 ventas guardadas · se
            // sincronizarán al reconectar". Zero or a negative count falls back to the generic
            // message.
            Text(
                text = if (pendingSales > 0) {
                    "$pendingSales ventas guardadas · se sincronizarán al reconectar"
                } else {
                    "Las ventas se guardarán localmente"
                },
                color = AppColors.textSecondary(),
                fontSize = 11.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = AppFonts.fontFamily()
            )
        }
    }
}
