/*
 * Extension functions that turn network DTOs into domain models, UI models or Room entities by
 * copying fields, renaming them where the names differ. Category and product entities take the
 * tenant id from the caller.
 */
package network.service

import app.fenvelor.pos.core.network.CategoryDto
import app.fenvelor.pos.core.network.CustomerDto
import app.fenvelor.pos.core.network.DiscountDto
import app.fenvelor.pos.core.network.EmployeeDto
import app.fenvelor.pos.core.network.ProductDto
import app.fenvelor.pos.core.network.ProductModifierJoinDto
import app.fenvelor.pos.core.network.RewardDto
import app.fenvelor.pos.data.local.entity.CategoryEntity
import app.fenvelor.pos.data.local.entity.ProductEntity
import app.fenvelor.pos.domain.model.Discount
import app.fenvelor.pos.domain.model.Reward
import app.pos.model.Customer
import app.pos.model.EmployeeProfile
import app.pos.model.ModifierGroup
import app.pos.model.ModifierOption

// ---------- Mappers DTO -> modelo / entidad ----------

fun CustomerDto.toCustomer() = Customer(id, phone, name, points, loyaltyToken)

fun RewardDto.toReward() = Reward(id, name, description, pointsCost, discountAmount, rewardType)

/** El PIN puede venir como hash bcrypt (pin_hash) o en texto (pin); sin ninguno no hay PIN. */
fun EmployeeDto.toEmployee(): EmployeeProfile {
    // pin_hash wins when both are present. For example, pin_hash null with pin "1234" stores
    // "1234" and marks the PIN as set. If both are null, no PIN is set.
    val storedPin = pin_hash ?: pin
    // A missing full name becomes an empty string. A blank stored PIN is passed through but counts
    // as no PIN.
    return EmployeeProfile(id, full_name ?: "", role, !storedPin.isNullOrBlank(), storedPin)
}

/**
 * Named arguments line up fields whose names differ, such as activeDays to daysOfWeek,
 * minCartAmount to minSubtotal and comboPrice to fixedAmount.
 */
fun DiscountDto.toDiscount() = Discount(
    id = id,
    name = name,
    type = type,
    valueType = discountType,
    value = discountValue,
    promoCode = promoCode,
    daysOfWeek = activeDays,
    startTime = startTime,
    endTime = endTime,
    minSubtotal = minCartAmount,
    target = appliesTo,
    channels = channels,
    comboProducts = comboProducts,
    comboCategories = comboCategories,
    fixedAmount = comboPrice,
    quantityThreshold = minQuantity,
    quantityScope = quantityScope,
)

/**
 * The tenant id is supplied by the caller rather than read from the DTO.
 */
fun CategoryDto.toCategoryEntity(tenantId: String) = CategoryEntity(id, tenantId, name, sort_order)

fun ProductDto.toProductEntity(tenantId: String) = ProductEntity(
    id = id,
    tenantId = tenantId,
    name = name,
    price = price,
    imageUrl = image_url,
    stock = stock,
    categoryId = category_id,
    hasModifiers = has_modifiers,
    trackInventory = track_inventory,
)

/** Null cuando la fila no trae el grupo embebido. */
fun ProductModifierJoinDto.toModifierGroup(): ModifierGroup? = modifiers?.let { m ->
    ModifierGroup(
        id = m.id,
        name = m.name,
        options = m.options.map { ModifierOption(it.id, it.name, it.extraPrice) },
        isMultiSelect = m.isMultiSelect,
        minRequired = m.minRequired,
        maxAllowed = m.maxAllowed,
    )
}
