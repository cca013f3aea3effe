/*
 * Draws a square, tappable product tile with an image or gradient placeholder, a one-line name, a
 * formatted price and an optional stock badge in the top-right corner. A tap runs a coroutine that
 * gives haptic feedback, calls the caller's callback, and then toggles two remembered boolean
 * states. Those states pick the target scale and elevation, which spring animations follow on each
 * recomposition. StockBadge decides from the stock fields whether to draw a BadgeChip.
 */
package app.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.pos.model.Product
import theme.AppColors
import theme.AppFonts
import theme.AppTypography
import theme.ProductCardSize
import util.MoneyFormatter
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Built once at file level, so each placeholder reuses this list instead of creating it on every
 * recomposition.
 */
private val placeholderGradientColors: List<Color> = listOf(AppColors.gradientStart, AppColors.gradientEnd)

@Composable
fun ProductCard(product: Product, onClick: () -> Unit, modifier: Modifier = Modifier, size: ProductCardSize = ProductCardSize.MEDIUM) {
    val haptic = LocalHapticFeedback.current
    val scope = rememberCoroutineScope()
    // Both flags live across recompositions and are changed only by the tap coroutine through the
    // helpers at the end of the file.
    val pressed = remember { mutableStateOf(false) }
    val bouncing = remember { mutableStateOf(false) }
    // Bouncing takes priority over pressed. If both flags are true the target is 1.05, if only
    // pressed it is 0.97, and otherwise 1.0.
    val targetScale = if (isBouncing(bouncing)) 1.05F else if (isPressed(pressed)) 0.97F else 1.0F
    // A damping ratio of 0.5 lets the scale overshoot a little, so the card visibly wobbles
    // between targets instead of settling smoothly.
    val scaleState = animateFloatAsState(targetValue = targetScale, animationSpec = spring(dampingRatio = 0.5F, stiffness = 1500.0F), label = "productCardScale")
    // While pressed, the shadow depth animates from 2 to 6, and it goes back when the pressed flag
    // clears.
    val elevationState = animateFloatAsState(targetValue = if (isPressed(pressed)) 6.0F else 2.0F, animationSpec = spring(stiffness = 1500.0F), label = "productCardElevation")
    // The lambda is rebuilt only when one of these keys changes. The two flags are not keys
    // because their state objects are remembered and stay the same.
    val onPress: () -> Unit = remember(scope, haptic, product, onClick) {
        {
            // Short press pulse, then a bounce unless the product has modifiers
            scope.launch {
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                onClick()
                // The flags are set after onClick returns, so the shrink starts once the callback
                // has run. The card is at 0.97 for about 70 ms, then at 1.05 for about 220 ms,
                // then back to 1.0.
                setPressed(pressed, true)
                delay(70L)
                setPressed(pressed, false)
                if (!product.hasModifiers) {
                    setBouncing(bouncing, true)
                    delay(220L)
                    setBouncing(bouncing, false)
                }
            }
        }
    }
    // The aspect ratio of 1 keeps the tile square at whatever width the parent gives it.
    val cardModifier = modifier.aspectRatio(1.0F).fillMaxWidth()
    // The shadow and scale values are read here during composition, so each animation frame
    // recomposes the card.
    Card(onClick = onPress, modifier = cardModifier.shadow(elevation = getCardElevation(elevationState).dp, shape = MaterialTheme.shapes.medium, ambientColor = AppColors.Shadow.copy(alpha = 0.3F), spotColor = AppColors.primary.copy(alpha = 0.15F)).scale(getCardScale(scaleState)), shape = MaterialTheme.shapes.medium, colors = CardDefaults.cardColors(containerColor = AppColors.surface)) {
        Box(contentAlignment = Alignment.TopStart) {
            Column(modifier = Modifier.padding(8.dp)) {
                // The weight lets the image area take all height left over after the two text
                // lines.
                Box(modifier = Modifier.fillMaxWidth().weight(1.0F).clip(RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
                    if (product.imageUrl != null) {
                        AsyncImage(model = product.imageUrl, contentDescription = product.name, modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.Crop)
                    } else {
                        Box(modifier = Modifier.fillMaxWidth().background(brush = Brush.linearGradient(placeholderGradientColors)))
                    }
                }
                Text(text = product.name, style = MaterialTheme.typography.bodyMedium, color = AppColors.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
                Text(text = MoneyFormatter.format(product.price), style = AppTypography.priceStyle(), color = AppColors.primary, fontWeight = FontWeight.Bold)
            }
            // The badge sits in the outer Box instead of the Column, so it overlays the image
            // without taking layout space.
            StockBadge(product.stock, product.trackInventory, modifier = Modifier.align(Alignment.TopEnd).padding(4.dp))
        }
    }
}

@Composable
fun BadgeChip(text: String, backgroundColor: Color, textColor: Color, modifier: Modifier = Modifier) {
    // The padding is applied after the background, so the colour fills behind the 4 by 2 dp inset
    // text.
    Box(modifier = modifier.background(backgroundColor, RoundedCornerShape(4.dp)).padding(4.dp, 2.dp), contentAlignment = Alignment.Center) {
        Text(text = text, fontSize = 9.sp, fontWeight = FontWeight.Bold, color = textColor, fontFamily = AppFonts.fontFamily())
    }
}

@Composable
private fun StockBadge(stock: Int?, trackInventory: Boolean, modifier: Modifier = Modifier) {
    // If inventory is not tracked, no badge is drawn whatever the stock value is.
    if (!trackInventory) return
    // A stock of exactly zero shows the sold-out chip, and the early return skips the low-stock
    // check.
    if (stock == 0) {
        BadgeChip("AGOTADO", AppColors.Error.copy(alpha = 0.9F), Color.White, modifier)
        return
    }
    if (stock != null) {
        // Only counts from 1 to 5 get the low-stock chip with the number appended. For example, a
        // stock of 3 gives the label ending in " 3". A null stock, a negative count or anything
        // above 5 shows no badge.
        if (stock >= 1 && stock <= 5) {
            BadgeChip("\u00daLTIMOS " + stock, AppColors.warning.copy(alpha = 0.9F), AppColors.textPrimary.copy(alpha = 0.87F), modifier)
        }
    }
}

private fun isPressed(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setPressed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isBouncing(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setBouncing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getCardScale(state: State<Float>): Float {
    return state.value
}

private fun getCardElevation(state: State<Float>): Float {
    return state.value
}
