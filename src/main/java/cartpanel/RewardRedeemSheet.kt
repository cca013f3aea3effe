/*
 * Shows a modal bottom sheet that lists loyalty rewards the customer can redeem with points, and
 * hands the chosen reward back through a callback. RewardRedeemSheet draws a header with the
 * customer's name and balance. It then shows exactly one content state: a loading spinner, an
 * error text, an empty-list hint, or a scrollable list of RewardRow items. Each RewardRow decides
 * whether it can be tapped from the customer's points, the reward's cost, its type string and its
 * discount amount. The sheet holds no state of its own, and picking a reward does not call
 * onDismiss, so the caller must close the sheet itself.
 */
package cartpanel

import theme.AppColors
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AssistChip
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.pos.model.Customer
import app.pos.model.formatCurrency
import app.fenvelor.pos.domain.model.Reward

/**
 * Sheet para seleccionar una recompensa a canjear contra los puntos del cliente.
 */

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RewardRedeemSheet(
    rewards: List<Reward>,
    customer: Customer?,
    loading: Boolean,
    errorMessage: String?,
    onRewardSelected: (Reward) -> Unit,
    onDismiss: () -> Unit
) {
    // skipPartiallyExpanded = true opens the sheet straight to full height, with no half-expanded
    // stop. A swipe down or a tap on the scrim calls onDismiss, the same as the cancel button.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = AppColors.sheetBackground(),
        contentColor = AppColors.primaryText(),
        dragHandle = RewardRedeemSheetComposables.dragHandleLambda
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 32.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Default.CardGiftcard,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = AppColors.accent()
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    "Canjear recompensa",
                    color = AppColors.primaryText(),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            Spacer(Modifier.height(6.dp))
            // With a null customer this balance line is omitted. The list below then treats the
            // balance as 0 points, so every reward with a positive cost is disabled.
            if (customer != null) {
                Text(
                    "${customer.name} · ${customer.points} pts disponibles",
                    color = AppColors.secondaryText(),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Spacer(Modifier.height(16.dp))
            HorizontalDivider(color = AppColors.dividerColor())
            Spacer(Modifier.height(12.dp))

            // Branches are checked top to bottom, so loading outranks errorMessage and
            // errorMessage outranks rewards. For example, loading = true with an error set shows
            // only the spinner, and a non-null errorMessage hides even a non-empty rewards list.
            when {
                loading -> {
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 40.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = AppColors.accent())
                    }
                }

                errorMessage != null -> {
                    Text(
                        errorMessage,
                        color = AppColors.errorColor(),
                        modifier = Modifier.padding(vertical = 24.dp),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                rewards.isEmpty() -> {
                    Text(
                        "No hay recompensas configuradas. Ve a Configuración → Lealtad para crearlas.",
                        color = AppColors.secondaryText(),
                        modifier = Modifier.padding(vertical = 24.dp),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                else -> {
                    // The list is capped at 420dp tall, so a long reward list scrolls inside the
                    // sheet instead of stretching it.
                    LazyColumn(
                        modifier = Modifier
                            .heightIn(max = 420.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Keying by id keeps each row's identity stable when the list changes. Ids
                        // must be unique within rewards, because LazyColumn rejects duplicate
                        // keys.
                        items(rewards, key = { it.id }) { reward ->
                            val points = customer?.points ?: 0
                            // The reward itself is passed to onRewardSelected, but RewardRow only
                            // fires onClick when the row is enabled.
                            RewardRow(reward, points, onClick = { onRewardSelected(reward) })
                        }
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
            // align(Alignment.End) pushes the cancel button to the right edge of the Column.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.End),
                content = RewardRedeemSheetComposables.cancelButtonLambda
            )
        }
    }
}

@Composable
private fun RewardRow(reward: Reward, customerPoints: Int, onClick: () -> Unit) {
    // Non-free rewards need both enough points and a positive discount. For example, 150 points
    // against a cost of 100 with discountAmount 0.0 gives canAfford = false.
    val canAfford = customerPoints >= reward.pointsCost && reward.discountAmount > 0.0
    // The type is matched by exact string. Any value other than "free_item" follows the discount
    // rules.
    val isFreeProduct = reward.rewardType == "free_item"
    // free_item no requiere discountAmount; todos requieren puntos suficientes.
    val enabled = canAfford || (isFreeProduct && customerPoints >= reward.pointsCost)
    // Example: 100 points, cost 100, a "free_item" reward with discountAmount 0.0 leaves canAfford
    // false, but the second term makes it enabled. With 80 points the same row is disabled.
    // Disabled rows are drawn at 50% alpha on the sheet background, and both the enabled flag and
    // the guard inside onClick keep taps from reaching the callback.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (enabled) 1.0f else 0.5f),
        colors = CardDefaults.cardColors(
            containerColor = if (enabled) AppColors.activeColor() else AppColors.sheetBackground()
        ),
        onClick = { if (enabled) onClick() },
        enabled = enabled
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    reward.name,
                    color = AppColors.primaryText(),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge
                )
                // The spacer sits inside let, so a missing or blank description leaves no extra
                // gap under the name.
                reward.description?.takeIf { !it.isNullOrBlank() }?.let {
                    Spacer(Modifier.height(2.dp))
                    Text(it, color = AppColors.secondaryText(), style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.Star,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = AppColors.accent()
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        "${reward.pointsCost} pts",
                        color = AppColors.accent(),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // The discount amount is shown only for the "discount" type with a positive
                    // amount. Other types show just the point cost.
                    if (reward.rewardType == "discount" && reward.discountAmount > 0.0) {
                        Spacer(Modifier.width(10.dp))
                        Text(
                            "-${formatCurrency(reward.discountAmount)}",
                            color = AppColors.discountColor(),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // The chip is disabled and has an empty onClick, so it acts only as a label
                    // for free-product rewards.
                    if (isFreeProduct) {
                        Spacer(Modifier.width(10.dp))
                        AssistChip(
                            onClick = {},
                            label = RewardRedeemSheetComposables.freeProductTextLambda,
                            enabled = false
                        )
                    }
                }
                // Only non-free rows explain why they are disabled; a free_item row short on
                // points is just dimmed. A missing discount is reported before a lack of points.
                // For example, cost 100, 40 points and discountAmount 0.0 shows "Falta configurar
                // monto de descuento".
                if (!canAfford && !isFreeProduct) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        if (reward.discountAmount <= 0.0) "Falta configurar monto de descuento"
                        else "Puntos insuficientes",
                        color = AppColors.errorColor(),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // The chevron marks only tappable rows, so it appears exactly when enabled is true.
            if (enabled) {
                Icon(Icons.Default.ChevronRight, contentDescription = "Canjear", tint = AppColors.accent())
            }
        }
    }
}
