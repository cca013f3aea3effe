/*
 * Shows a modal bottom sheet for applying discounts to a cart, with a promo-code field at the top
 * and a list of discounts that need no code below it. DiscountCatalogSheet evaluates each
 * code-free discount against the cart and the current weekday and time, then splits the results
 * into available and unavailable groups, each drawn with DiscountCard. Only available cards are
 * clickable, and tapping one reports the discount through onDiscountSelected and then dismisses
 * the sheet. The code field passes the typed code to onCodeEntered and reacts to the
 * DiscountCodeState handed back in: it shows a spinner while loading, an error text on an invalid
 * code or a failure, and closes the sheet when the state becomes Valid.
 */
package cartpanel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import app.pos.model.DiscountAvailability
import app.pos.model.evaluateDiscount
import app.pos.model.formatCurrency
import app.fenvelor.pos.domain.model.Cart
import app.fenvelor.pos.domain.model.Discount
import theme.AppColors
import java.util.Calendar
import java.util.Locale

/**
 * Draws one discount row from its status. Any status other than Available fades the icon and name
 * to 45% alpha, makes the card background transparent and colours the value as secondary text. An
 * Unavailable status also shows its reason under the name.
 */
@Composable
private fun DiscountCard(discount: Discount, discountStatus: DiscountAvailability, onClick: (() -> Unit)?) {
    val available = discountStatus is DiscountAvailability.Available
    val alpha = if (available) 1f else 0.45f
    OutlinedCard(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        shape = MaterialTheme.shapes.small,
        colors = CardDefaults.outlinedCardColors(containerColor = if (available) AppColors.cardBackground() else Color.Transparent),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Default.LocalOffer,
                contentDescription = null,
                modifier = Modifier.size(20.dp).alpha(alpha),
                tint = if (available) AppColors.accent() else AppColors.textSecondary(),
            )
            Spacer(modifier = Modifier.width(12.dp))
            // The weight lets the name column take all the leftover width, which keeps the value
            // text pinned to the right edge however long the name is.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = discount.name,
                        style = MaterialTheme.typography.bodyMedium,
                        color = AppColors.textPrimary.copy(alpha = alpha),
                        fontWeight = FontWeight.Medium,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    DiscountTypeBadge(discount, alpha)
                }
                // The smart cast exposes reason; any other non-Available status draws no second
                // line.
                if (discountStatus is DiscountAvailability.Unavailable) {
                    Text(
                        text = discountStatus.reason,
                        style = MaterialTheme.typography.labelSmall,
                        color = AppColors.textSecondary(),
                    )
                }
            }
            Text(
                text = formatDiscountValue(discount),
                style = MaterialTheme.typography.bodyMedium,
                color = if (available) AppColors.Positive else AppColors.textSecondary(),
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * discountStatus here is the promo-code lookup state, not a per-discount availability, and it is
 * only forwarded to PromoCodeInput.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiscountCatalogSheet(discounts: List<Discount>, cart: Cart, discountStatus: DiscountCodeState, onDiscountSelected: (Discount) -> Unit, onCodeEntered: (String) -> Unit, onDismiss: () -> Unit) {
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping at a
    // half-expanded state.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = AppColors.sheetBackground(),
        contentColor = AppColors.textPrimary,
        dragHandle = DiscountCatalogSheetComposables.dragHandleLambda,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 32.dp)) {
            Text(text = "Descuentos", style = MaterialTheme.typography.titleLarge, color = AppColors.textPrimary, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(16.dp))
            PromoCodeInput(discountStatus, onCodeEntered, onDismiss)
            Spacer(modifier = Modifier.height(16.dp))
            HorizontalDivider(color = AppColors.Border)
            Spacer(modifier = Modifier.height(12.dp))
            // The clock is read once per composition, so availability reflects the moment the
            // sheet last recomposed. Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
            // Saturday, which is why one is subtracted below.
            val cal = Calendar.getInstance()
            // Sunday = 0 ... Saturday = 6
            val todayJs = cal.get(Calendar.DAY_OF_WEEK) - 1
            // Locale.US keeps the digits ASCII, and the padding gives a fixed five-character
            // 24-hour string, e.g. 9:05 in the morning becomes "09:05" and 21:05 becomes "21:05".
            val nowHM = String.format(Locale.US, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
            // Only discounts without a promo code are listed here
            val codeFreeDiscounts = discounts.filter { it.promoCode == null }
            // Each discount is paired with its status, so unavailable cards can show their reason
            // without being evaluated a second time.
            val evaluated = codeFreeDiscounts.map { d -> d to d.evaluateDiscount(cart, todayJs, nowHM) }
            // Both groups keep the catalog order. A status that is neither Available nor
            // Unavailable falls into neither group and is not listed.
            val available = evaluated.filter { (_, s) -> s is DiscountAvailability.Available }
            val unavailable = evaluated.filter { (_, s) -> s is DiscountAvailability.Unavailable }
            // This checks the code-free list rather than the groups, so the empty message appears
            // whenever every configured discount carries a promo code.
            if (codeFreeDiscounts.isEmpty()) {
                Box(modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center) {
                    Text(text = "No hay descuentos configurados", style = MaterialTheme.typography.bodyMedium, color = AppColors.textSecondary())
                }
            } else {
                // The height cap makes a long catalog scroll inside the sheet instead of growing
                // it past 400dp.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 400.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    if (available.isNotEmpty()) {
                        item(content = DiscountCatalogSheetComposables.availableItemsHeaderLambda)
                        // Keys are discount ids shared by both groups in one LazyColumn, which
                        // rejects duplicate keys, so ids must be unique across the list passed in.
                        // A selection reports the discount first and only then dismisses.
                        items(available, key = { it.first.id }) { (d, _) ->
                            DiscountCard(d, DiscountAvailability.Available, onClick = {
                                onDiscountSelected(d)
                                onDismiss()
                            })
                        }
                    }
                    if (unavailable.isNotEmpty()) {
                        item(content = DiscountCatalogSheetComposables.unavailableItemsHeaderLambda)
                        // Unavailable cards get a null onClick, so they can only be viewed and
                        // never selected.
                        items(unavailable, key = { it.first.id }) { (d, status) ->
                            DiscountCard(d, status, null)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Maps the type string to a short label, with both combo variants sharing "Combo". Unknown types
 * give null, so no badge is drawn. The alpha fades the badge background to match the card's faded
 * state.
 */
@Composable
private fun DiscountTypeBadge(discount: Discount, alpha: Float) {
    val label = when (discount.type) {
        "combo_fixed" -> "Combo"
        "combo_flex" -> "Combo"
        "quantity" -> "Cantidad"
        "cart_total" -> "Monto"
        "schedule" -> "Horario"
        else -> null
    }
    if (label != null) {
        Surface(
            shape = MaterialTheme.shapes.extraSmall,
            color = AppColors.Border.copy(alpha = alpha),
            contentColor = AppColors.textSecondary(),
        ) {
            Text(text = label, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
        }
    }
}

/**
 * The typed code is kept in remember state local to this composable, so it starts empty each time
 * the sheet enters composition. The incoming status alone drives the spinner, the error styling
 * and dismissal.
 */
@Composable
private fun PromoCodeInput(discountStatus: DiscountCodeState, onCodeEntered: (String) -> Unit, onDismiss: () -> Unit) {
    val promoCode = remember { mutableStateOf("") }
    val isLoading = discountStatus is DiscountCodeState.LoadingEvent
    val isInvalid = discountStatus is DiscountCodeState.InvalidEvent
    val isFailure = discountStatus is DiscountCodeState.FailureEvent
    // Keyed on the status, so the sheet is dismissed once each time a Valid event arrives,
    // not on every recomposition.
    LaunchedEffect(discountStatus) {
        if (discountStatus is DiscountCodeState.Valid) {
            onDismiss()
        }
    }
    // Input is uppercased on every change, so onCodeEntered always receives uppercase text; typing
    // "promo10" submits "PROMO10".
    OutlinedTextField(
        value = promoCode.value,
        onValueChange = { promoCode.value = it.uppercase() },
        modifier = Modifier.fillMaxWidth(),
        label = DiscountCatalogSheetComposables.promoCodeLabelLambda,
        placeholder = { Text(text = "Ingresar codigo...") },
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Redeem,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (isInvalid) AppColors.Error else AppColors.textSecondary(),
            )
        },
        singleLine = true,
        trailingIcon = {
            if (isLoading) {
                // While a lookup is loading, the spinner takes the place of the apply button.
                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = AppColors.accent(), strokeWidth = 2.dp)
            } else if (!promoCode.value.isBlank()) {
                // The button appears only for non-blank text, and the keyboard Done action below
                // applies the same check, so whitespace-only input is never submitted.
                IconButton(onClick = { onCodeEntered(promoCode.value) }, modifier = Modifier.size(36.dp)) {
                    Icon(imageVector = Icons.Default.Check, contentDescription = "Aplicar", tint = AppColors.accent())
                }
            }
        },
        supportingText = if (isInvalid) {
            // An invalid code wins over a failure when both flags could apply. isError covers both
            // cases, so the field is styled as an error in either one.
            DiscountCatalogSheetComposables.invalidCodeTextLambda
        } else if (isFailure) {
            DiscountCatalogSheetComposables.noConnectionTextLambda
        } else {
            null
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { if (!promoCode.value.isBlank()) onCodeEntered(promoCode.value) }),
        isError = isInvalid || isFailure,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = AppColors.textPrimary,
            unfocusedTextColor = AppColors.textPrimary,
            cursorColor = AppColors.accent(),
            focusedBorderColor = AppColors.accent(),
            unfocusedBorderColor = AppColors.Border,
        ),
    )
}

/**
 * A fixed combo with a fixedAmount shows that amount with no minus sign. Otherwise a percentage is
 * shown through toInt, which drops any fraction, so 12.5 reads "-12%". Any other valueType is
 * shown as a negative currency amount.
 */
private fun formatDiscountValue(discount: Discount): String {
    return if (discount.type == "combo_fixed" && discount.fixedAmount != null) {
        formatCurrency(discount.fixedAmount)
    } else if (discount.valueType == "percentage") {
        "-${discount.value.toInt()}%"
    } else {
        "-${formatCurrency(discount.value)}"
    }
}
