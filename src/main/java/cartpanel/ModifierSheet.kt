/*
 * Shows a modifier picker for one product, as a bottom sheet in compact size and as a centred
 * dialog panel otherwise. ModifierSheet keeps the chosen options and the last toggled
 * single-select group in remembered state. Each toggle goes through onOptionSelected and
 * toggleOption to produce a new selection list. From that list the sheet derives the running
 * total, the first group still short of its minimum, and whether adding is enabled. Both layouts
 * render the same lazy list: header, one card per group, total, an optional warning and the add
 * button.
 */
package cartpanel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.components.AppButton
import app.components.ButtonVariant
import app.components.ModifierGroupCard
import util.MoneyFormatter
import app.pos.model.ModifierGroup
import app.pos.model.ModifierOption
import app.pos.model.Product
import app.pos.model.SelectedModifier
import theme.AppColors
import theme.AppShapes
import theme.ProductCardSize
import coil.compose.AsyncImage
import kotlinx.coroutines.launch

// Gradient colors for products without an image
val NO_IMAGE_GRADIENT_COLORS = listOf(
    AppColors.primary,
    AppColors.secondary,
)

/**
 * Both layout branches call this, so they pass the same arguments in the same order to the shared
 * content.
 */
@Composable
private fun ModifierContentEntry(
    product: Product,
    groups: List<ModifierGroup>,
    selected: List<SelectedModifier>,
    total: Double,
    groupInFocus: ModifierGroup?,
    showAdd: Boolean,
    listState: LazyListState,
    onOption: (ModifierGroup, ModifierOption, Boolean) -> Unit,
    onAdd: () -> Unit,
) = ModifierContent(product, groups, selected, total, groupInFocus, showAdd, listState, onOption, onAdd)

// Variable read helpers
private fun readGroupSelection(state: MutableState<List<SelectedModifier>>) = getSelectedOptions(state)
/**
 * Used both as the LaunchedEffect key and inside the effect, so the scroll runs whenever the
 * stored group id changes.
 */
private fun currentGroupId(state: MutableState<String?>) = readGroupId(state)
/**
 * Writing null here after a scroll lets a later toggle in the same group change the key again and
 * scroll once more.
 */
private fun writeGroupId(state: MutableState<String?>, value: String?) = setGroupId(state, value)

@Composable
private fun showProductHeader(product: Product) = ProductHeader(product)

@Composable
private fun showTotalRow(total: Double) = TotalRow(total)

/**
 * Returns a new list and never changes the one passed in, so the caller can store the result as
 * fresh Compose state.
 */
private fun toggleOption(
    current: List<SelectedModifier>,
    group: ModifierGroup,
    option: ModifierOption,
    isSelected: Boolean,
): List<SelectedModifier> {
    var result = current
    // A single-select group holds at most one entry: every earlier choice of the group is dropped,
    // then the new option is added if selected, so deselecting empties the group.
    if (!group.isMultiSelect) {
        val others = result.filter { it.groupId != group.id }
        result = if (isSelected) others + SelectedModifier(
            group.id,
            group.name,
            option.id,
            option.name,
            option.extra
        ) else others
    } else if (!isSelected) {
        // Only the entry matching both this group and this option is removed, so other choices in
        // the same multi-select group stay.
        result = result.filterNot { it.groupId == group.id && it.optionId == option.id }
    } else {
        val groupTotal = result.count { it.groupId == group.id }
        // A maxAllowed of zero or less means no cap; otherwise a select at the cap is ignored,
        // e.g. with maxAllowed 2 and two entries already chosen the list comes back unchanged.
        if (group.maxAllowed <= 0 || groupTotal < group.maxAllowed) {
            result = result + SelectedModifier(
                group.id,
                group.name,
                option.id,
                option.name,
                option.extra
            )
        }
    }
    return result
}

private fun LazyListScope.buildModifierContent(
    groups: List<ModifierGroup>,
    groupInFocus: ModifierGroup?,
    product: Product,
    selected: List<SelectedModifier>,
    onOption: (ModifierGroup, ModifierOption, Boolean) -> Unit,
    total: Double,
    onAdd: () -> Unit,
    showAdd: Boolean,
) = buildLazyColumn(groups, groupInFocus, product, selected, onOption, total, onAdd, showAdd)

/**
 * Warning text for the first group still short of its minimum, showing the group name in lower
 * case.
 */
@Composable
private fun showMissingRequiredText(group: ModifierGroup) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "Selecciona ${group.name.lowercase()}",
            color = AppColors.warning,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
private fun showMissingRequiredTextDirect(group: ModifierGroup) = showMissingRequiredText(group)

@Composable
private fun ModifierContent(
    product: Product,
    groups: List<ModifierGroup>,
    selected: List<SelectedModifier>,
    total: Double,
    groupInFocus: ModifierGroup?,
    showAdd: Boolean,
    listState: LazyListState,
    onOption: (ModifierGroup, ModifierOption, Boolean) -> Unit,
    onAdd: () -> Unit,
) {
    // The same LazyListState is passed in from ModifierSheet so the auto-scroll effect can move
    // this list.
    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        buildModifierContent(groups, groupInFocus, product, selected, onOption, total, onAdd, showAdd)
    }
}

private fun groupKey(group: ModifierGroup) = group.id

/**
 * Item order sets the scroll index math in ModifierSheet: header at index 0, group i at index i +
 * 1, then total, optional warning and the button.
 */
private fun LazyListScope.buildLazyColumn(
    groups: List<ModifierGroup>,
    groupInFocus: ModifierGroup?,
    product: Product,
    selected: List<SelectedModifier>,
    onOption: (ModifierGroup, ModifierOption, Boolean) -> Unit,
    total: Double,
    onAdd: () -> Unit,
    showAdd: Boolean,
) {
    item { showProductHeader(product) }
    // Items are keyed by group id, so ids must be unique within modifierGroups, because Compose
    // lazy lists reject duplicate keys.
    items(groups.size, key = { groupKey(groups[it]) }) { index ->
        val group = groups[index]
        ModifierGroupCard(
            group = group,
            selectedModifiers = selected,
            onOptionToggled = { opt, isSelected -> onOption(group, opt, isSelected) }
        )
    }
    item { showTotalRow(total) }
    // The warning item is only present while some required group is incomplete, so the button's
    // index shifts by one.
    if (groupInFocus != null) {
        item { showMissingRequiredTextDirect(groupInFocus) }
    }
    item {
        Spacer(modifier = Modifier.height(4.dp))
        // The button stays visible but disabled while showAdd is false.
        AppButton(
            text = "+ Agregar al carrito",
            onClick = onAdd,
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Success,
            enabled = showAdd,
        )
    }
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun ModifierSheet(
    product: Product,
    modifierGroups: List<ModifierGroup>,
    onConfirm: (List<SelectedModifier>) -> Unit,
    onDismiss: () -> Unit,
    size: ProductCardSize = ProductCardSize.COMPACT,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
) {
    // The selection starts empty each time the sheet enters composition and is only handed out
    // through onConfirm.
    val selectedOptions = remember {
        mutableStateOf(emptyList<SelectedModifier>())
    }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Holds the id of the single-select group just chosen, or null when no scroll is pending.
    val lastToggledGroupId = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(currentGroupId(lastToggledGroupId)) {
        val toggledGroupId = currentGroupId(lastToggledGroupId)
        if (toggledGroupId != null) {
            val idx = modifierGroups.indexOfFirst { it.id == toggledGroupId }
            // Scrolls only when the group is found and is not the last one; idx + 2 skips the
            // header and lands on the next group, e.g. toggling the group at idx 0 scrolls to item
            // 2, the second group.
            if (idx >= 0 && idx < modifierGroups.size - 1) {
                scope.launch { listState.animateScrollToItem(idx + 2) }
            }
            writeGroupId(lastToggledGroupId, null)
        }
    }

    // Base price plus every chosen option's extra, e.g. price 50 with extras 10 and 5 gives 65.
    val total = product.price + readGroupSelection(selectedOptions).sumOf { it.extra }

    // Groups with minRequired of zero or less are never in focus; the first group whose chosen
    // count is below its minimum is picked, or null when all are satisfied.
    val groupInFocus = modifierGroups.firstOrNull { group ->
        if (group.minRequired <= 0) return@firstOrNull false
        readGroupSelection(selectedOptions).count { it.groupId == group.id } < group.minRequired
    }

    // Adding is allowed only when no required group is incomplete.
    val showAdd = groupInFocus == null

    val onOptionLocal: (ModifierGroup, ModifierOption, Boolean) -> Unit = { group, option, isSelected ->
        onOptionSelected(selectedOptions, lastToggledGroupId, group, option, isSelected)
    }

    // Reads the state when tapped, so the latest selection is confirmed.
    val onAddLocal: () -> Unit = {
        onConfirm(readGroupSelection(selectedOptions))
    }

    // COMPACT uses a modal bottom sheet; every other size uses the dialog branch.
    if (size == ProductCardSize.COMPACT) {
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = sheetState,
            containerColor = AppColors.surface,
        ) {
            ModifierContentEntry(
                product = product,
                groups = modifierGroups,
                selected = readGroupSelection(selectedOptions),
                total = total,
                groupInFocus = groupInFocus,
                showAdd = showAdd,
                listState = listState,
                onOption = onOptionLocal,
                onAdd = onAddLocal,
            )
        }
    } else {
        // Larger layouts show the content as a dialog panel
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
        ) {
            BoxWithConstraints {
                // Width is 85% of the available width capped at 560 dp, e.g. 800 dp gives 560 dp
                // and 600 dp gives 510 dp.
                val panelWidth = minOf(560.dp, maxWidth * 0.85f)
                // Height may grow to 80% of the available height, and the list scrolls inside it.
                val panelMaxHeight = maxHeight * 0.80f
                Surface(
                    modifier = Modifier
                        .sizeIn(minWidth = panelWidth, maxWidth = panelWidth, maxHeight = panelMaxHeight)
                        .imePadding(),
                    shape = AppShapes.dialog,
                    color = AppColors.surface,
                    tonalElevation = 8.dp,
                ) {
                    ModifierContentEntry(
                        product = product,
                        groups = modifierGroups,
                        selected = readGroupSelection(selectedOptions),
                        total = total,
                        groupInFocus = groupInFocus,
                        showAdd = showAdd,
                        listState = listState,
                        onOption = onOptionLocal,
                        onAdd = onAddLocal,
                    )
                }
            }
        }
    }
}

// State accessors
private fun getSelectedOptions(state: MutableState<List<SelectedModifier>>) = state.value
/**
 * Replacing the whole list, not mutating it, is what makes Compose recompose the total, warning
 * and cards.
 */
private fun setSelectedOptions(state: MutableState<List<SelectedModifier>>, value: List<SelectedModifier>) { state.value = value }
private fun readGroupId(state: MutableState<String?>) = state.value
private fun setGroupId(state: MutableState<String?>, value: String?) { state.value = value }

// Applies an option toggle and remembers single-select groups for auto-scroll
private fun onOptionSelected(
    selected: MutableState<List<SelectedModifier>>,
    groupId: MutableState<String?>,
    group: ModifierGroup,
    option: ModifierOption,
    isSelected: Boolean,
) {
    // The new list is computed from the current state value and stored back in one step.
    setSelectedOptions(selected, toggleOption(getSelectedOptions(selected), group, option, isSelected))
    // Only selecting in a single-select group sets the scroll target; multi-select toggles and
    // deselects never scroll.
    if (!group.isMultiSelect && isSelected) {
        setGroupId(groupId, group.id)
    }
}

@Composable
private fun ProductHeader(product: Product) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // With an image URL the image is cropped to the 48 dp square; without one a gradient
            // square of the same size stands in.
            if (product.imageUrl != null) {
                AsyncImage(
                    model = product.imageUrl,
                    contentDescription = product.name,
                    modifier = Modifier.size(48.dp),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(Brush.linearGradient(NO_IMAGE_GRADIENT_COLORS), RoundedCornerShape(8.dp)),
                )
            }
        }
        // Weight 1 gives the name and price column all width left after the image.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = product.name,
                color = AppColors.textPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyLarge,
            )
            // Shows the base price; TotalRow shows the price including extras.
            Text(
                text = MoneyFormatter.format(product.price),
                color = AppColors.textSecondary(),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun TotalRow(total: Double) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // The formatted total is recomputed on every selection change, because ModifierSheet
        // derives it from the selection state.
        Text(
            text = "Total: ${MoneyFormatter.format(total)}",
            color = AppColors.textSecondary(),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
