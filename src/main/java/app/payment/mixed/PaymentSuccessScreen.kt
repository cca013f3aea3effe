/*
 * Renders the two screens a point-of-sale shows after a payment. One is for a registered sale,
 * with its folio, total, change and receipt-sharing actions; the other is for a sale kept to sync
 * later. Both animate their icon in with a spring from scale 0, and both start the same 30-second
 * countdown that calls onNewSale when it ends, so the caller must handle that callback firing
 * without any tap. On the success screen the phone field decides whether the receipt and
 * loyalty-point sends are enabled, and those sends go through SendService with the current Android
 * context. Printing appears only when the caller passes an onPrint callback.
 */
package app.payment.mixed

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.fenvelor.pos.domain.model.TenantConfig
import app.components.PulsingIcon
import kotlinx.coroutines.delay
import messaging.SendService
import app.pos.model.Customer
import app.pos.model.PaymentMethod
import app.pos.model.Sale
import theme.AppColors
import theme.AppTypography
import util.MoneyFormatter

/**
 * Shows the registered sale with its folio and summary, the change for cash payments, a phone
 * field for sending the receipt and loyalty points, optional printing and a new-sale button.
 * customer, when present, seeds the phone field and supplies the name, point balance and loyalty
 * token for the loyalty message. pointsEarned gates that message and is also passed along with the
 * receipt.
 */
@Composable
fun PaymentSuccessScreen(
    sale: Sale,
    customer: Customer? = null,
    pointsEarned: Int = 0,
    phoneDefault: String = "",
    config: TenantConfig = TenantConfig.default,
    onPrint: (() -> Unit)? = null,
    onNewSale: () -> Unit,
) {
    // Started on first composition, so onNewSale is called on its own 30 seconds after the screen
    // appears unless the screen leaves composition first. The returned value only feeds the label
    // at the bottom.
    val countdown = rememberCountdown(onNewSale)

    // Scale animation for the success icon
    val iconScale = remember { Animatable(0f) }
    // Keyed on Unit, so the pop-in runs once when the screen enters composition and not on later
    // recompositions. The medium-bouncy spring carries the scale a little past 1 before it settles
    // there.
    LaunchedEffect(Unit) {
        iconScale.animateTo(
            1f,
            spring(
                dampingRatio = Spring.DampingRatioMediumBouncy,
                stiffness = 300f,
            ),
        )
    }

    // Remembered once, so edits survive recomposition; the customer's phone is used as the
    // starting value, or phoneDefault when no customer is attached.
    val phone = remember { mutableStateOf(customer?.phone ?: phoneDefault) }
    // Read during composition because the click handlers below run outside it and cannot read
    // composition locals themselves.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background())
            .windowInsetsPadding(WindowInsets.systemBars)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 32.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Animated check icon
        PulsingIcon(
            Icons.Default.CheckCircle,
            AppColors.primary,
            Modifier.scale(iconScale.value),
            72.dp,
        )

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            "¡Venta registrada!",
            color = AppColors.textPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineLarge,
        )
        Text(
            "# ${sale.folio}",
            color = AppColors.text,
            style = AppTypography.folio,
        )

        Spacer(modifier = Modifier.height(24.dp))

        // Overview card
        Card(
            modifier = Modifier.width(320.dp),
            shape = MaterialTheme.shapes.medium,
            colors = CardDefaults.cardColors(containerColor = AppColors.surface),
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        MoneyFormatter.format(sale.total),
                        color = AppColors.textPrimary,
                        style = AppTypography.money,
                    )

                    Text(
                        sale.paymentMethod.label,
                        color = AppColors.secondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                HorizontalDivider(color = AppColors.divider())

                Spacer(modifier = Modifier.height(8.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        sale.employeeName,
                        color = AppColors.secondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )

                    Text(
                        "Hoy ${sale.timeText}",
                        color = AppColors.secondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }

        // Cash: show change
        if (sale.paymentMethod == PaymentMethod.CASH) {
            // A null change counts as zero, so the change box appears only for cash sales with a
            // positive change. For example, a change of 14.50 shows the box, while 0.0 or null
            // shows nothing.
            val change = sale.change ?: 0.0
            if (change > 0.0) {
                Spacer(modifier = Modifier.height(12.dp))
                Box(
                    modifier = Modifier
                        .width(320.dp)
                        .clip(MaterialTheme.shapes.medium)
                        .background(AppColors.primaryContainer)
                        .border(1.dp, AppColors.primary, MaterialTheme.shapes.medium),
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "Cambio:",
                            color = AppColors.textPrimary,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // Uses the same null-to-zero fallback as change above, so both reads give
                        // the same amount.
                        Text(
                            MoneyFormatter.format(sale.change ?: 0.0),
                            color = AppColors.primary,
                            fontWeight = FontWeight.Bold,
                            style = AppTypography.money,
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

        // Phone and send
        Text(
            "Enviar comprobante al cliente:",
            color = AppColors.textPrimary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Only digits are counted, so formatting characters do not matter. "(55) 1234-5678" strips
        // to 5512345678, which is ten digits and enables sending, while "555-1234" keeps seven and
        // disables it. This is recomputed on every recomposition, which each keystroke triggers
        // through phone.
        val canSend = phone.value.replace(nonDigitRegex, "").length >= 10
        Row(
            modifier = Modifier.width(320.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedTextField(
                value = phone.value,
                onValueChange = { phone.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Teléfono") },
                leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = AppColors.textPrimary,
                    unfocusedTextColor = AppColors.textPrimary,
                    cursorColor = AppColors.text,
                    focusedBorderColor = AppColors.text,
                    unfocusedBorderColor = AppColors.divider(),
                    focusedLeadingIconColor = AppColors.text,
                    unfocusedLeadingIconColor = AppColors.secondary,
                    focusedPlaceholderColor = AppColors.secondary,
                    unfocusedPlaceholderColor = AppColors.secondary,
                ),
            )
            // Acts as the receipt send button. When canSend is false it gets a grey brush and no
            // click modifier at all, so taps are not delivered to any handler.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(MaterialTheme.shapes.medium)
                    .background(
                        if (canSend) {
                            Brush.linearGradient(listOf(AppColors.whatsappStart, AppColors.whatsappEnd))
                        } else {
                            // Two stops of the same colour give a solid fill while keeping the
                            // background a Brush in both branches.
                            Brush.linearGradient(listOf(AppColors.disabled, AppColors.disabled))
                        },
                    )
                    .then(
                        if (canSend) {
                            Modifier.clickable {
                                // Reads phone.value at tap time, so the number passed is whatever
                                // the field holds then, including spaces or dashes; only the
                                // enable check strips non-digits.
                                SendService.sendReceipt(context, phone.value, sale, config, pointsEarned)
                            }
                        } else {
                            Modifier
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.Send,
                    contentDescription = "Enviar por WhatsApp",
                    modifier = Modifier.size(24.dp),
                    tint = if (canSend) AppColors.onButton else AppColors.secondary,
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))
        // Loyalty points can be sent only when the phone passes the same ten-digit check and this
        // sale earned at least one point.
        val canSendLoyalty = canSend && pointsEarned > 0
        // The handler falls back to "Cliente" when the customer is missing or its name is blank,
        // and adds this sale's points to the stored balance: a customer holding 120 points who
        // earns 15 is sent a total of 135. Without a customer the total is just pointsEarned and
        // the token passed is an empty string.
        TextButton(
            onClick = {
                val name = customer?.name
                val customerName = if (!name.isNullOrBlank()) name else "Cliente"
                // Points shown to the customer include the ones earned with this sale
                val totalPoints = (customer?.points ?: 0) + pointsEarned
                SendService.sendLoyaltyPoints(
                    context,
                    phone.value,
                    customerName,
                    pointsEarned,
                    totalPoints,
                    customer?.loyaltyToken ?: "",
                )
            },
            modifier = Modifier.width(320.dp),
            enabled = canSendLoyalty,
        ) {
            Icon(
                Icons.Default.Star,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (canSendLoyalty) AppColors.loyalty else AppColors.secondary,
            )
            Spacer(modifier = Modifier.width(6.dp))
            // The label depends only on pointsEarned, while the colour follows canSendLoyalty. So
            // a sale with points but a short phone number shows the send label greyed out.
            Text(
                if (pointsEarned > 0) "Enviar puntos de lealtad" else "Sin puntos acumulados",
                color = if (canSendLoyalty) AppColors.loyalty else AppColors.secondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // When no print callback is given, both the button and its spacer are left out, leaving
        // only the 16 dp gap before the new-sale button.
        if (onPrint != null) {
            OutlinedButton(
                onClick = onPrint,
                modifier = Modifier
                    .width(320.dp)
                    .height(48.dp),
                shape = MaterialTheme.shapes.medium,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = AppColors.textPrimary),
            ) {
                Text("Imprimir")
            }
            Spacer(modifier = Modifier.height(8.dp))
        }

        // Calls the same onNewSale that the countdown calls when it expires. Tapping does not
        // cancel the countdown; it stops only when this screen leaves composition.
        Button(
            onClick = onNewSale,
            modifier = Modifier
                .width(320.dp)
                .height(56.dp),
            shape = MaterialTheme.shapes.medium,
            colors = ButtonDefaults.buttonColors(
                containerColor = AppColors.text,
                contentColor = AppColors.onButton,
            ),
        ) {
            Text("Nueva venta")
        }

        Spacer(modifier = Modifier.height(8.dp))
        // Shows the remaining seconds from rememberCountdown, going from 30 down to 0 one step per
        // second.
        Text(
            "Nueva venta en ${countdown}s...",
            color = AppColors.secondary,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Shown when a sale has been kept to sync later, as its message says. It displays only the amount
 * and payment method, has no sharing or printing, and uses the same icon animation and 30-second
 * countdown as PaymentSuccessScreen.
 */
@Composable
fun SavedOfflineScreen(
    amount: Double,
    method: PaymentMethod,
    onNewSale: () -> Unit,
) {
    val iconScale = remember { Animatable(0f) }
    // Same one-time spring pop-in as the success screen. Here it is set up before the countdown,
    // which does not change timing because both effects start after the same composition.
    LaunchedEffect(Unit) {
        iconScale.animateTo(
            1f,
            spring(
                dampingRatio = Spring.DampingRatioMediumBouncy,
                stiffness = 300f,
            ),
        )
    }

    val countdown = rememberCountdown(onNewSale)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background())
            .windowInsetsPadding(WindowInsets.systemBars)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 32.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PulsingIcon(
            Icons.Default.CloudDone,
            AppColors.primary,
            Modifier.scale(iconScale.value),
            72.dp,
        )

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            "Venta guardada",
            color = AppColors.textPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineLarge,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            "Se sincronizará cuando haya internet",
            color = AppColors.secondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )

        Spacer(modifier = Modifier.height(24.dp))

        Card(
            modifier = Modifier.width(320.dp),
            shape = MaterialTheme.shapes.medium,
            colors = CardDefaults.cardColors(containerColor = AppColors.surface),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The amount is tinted primary here, unlike the success screen's total, which uses
                // textPrimary.
                Text(
                    MoneyFormatter.format(amount),
                    color = AppColors.primary,
                    style = AppTypography.money,
                )
                Text(
                    method.label,
                    color = AppColors.secondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

        Button(
            onClick = onNewSale,
            modifier = Modifier
                .width(320.dp)
                .height(56.dp),
            shape = MaterialTheme.shapes.medium,
            colors = ButtonDefaults.buttonColors(
                containerColor = AppColors.text,
                contentColor = AppColors.onButton,
            ),
        ) {
            Text("Nueva venta")
        }

        Spacer(modifier = Modifier.height(8.dp))
        Text(
            "Nueva venta en ${countdown}s...",
            color = AppColors.secondary,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Auto-countdown that triggers [onFinished] after 30 seconds.
 * Also returns the seconds remaining, updated every second.
 */
@Composable
private fun rememberCountdown(onFinished: () -> Unit): Int {
    // This timer alone triggers onFinished after 30 seconds, independent of the displayed count.
    // Keyed on Unit, it uses the onFinished from the first composition and is cancelled if the
    // calling screen leaves composition earlier.
    LaunchedEffect(Unit) {
        delay(30_000L)
        onFinished()
    }

    // Remembered so the ticking effect and the returned value share one state across
    // recompositions. It starts at 30 to match the 30_000 ms timer above.
    val count = remember { mutableStateOf(30) }
    LaunchedEffect(Unit) {
        // Decrements once per second until 0, so the value goes 30, 29 and so on down to 0, and
        // the loop ends after 30 ticks. Because the two effects run separately, the last tick and
        // onFinished land at about the same moment in no fixed order.
        while (count.value > 0) {
            delay(1_000L)
            count.value -= 1
        }
    }
    // Reading count.value here makes the calling screen recompose on every tick, which refreshes
    // its countdown label.
    return count.value
}

/** Matches every character that is not a digit */
private val nonDigitRegex = Regex("[^0-9]")
