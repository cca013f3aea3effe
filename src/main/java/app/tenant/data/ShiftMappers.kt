/*
 * Converts network shift records into domain Shift values field by field, parsing the raw status
 * through ShiftStatus.fromValue. mapShift offers the same conversion as a plain function.
 */
package app.tenant.data

import app.pos.model.Shift
import app.pos.model.ShiftStatus
import app.fenvelor.pos.core.network.ShiftDto

/** Mapper ShiftDto -> Shift de dominio. */
internal fun ShiftDto.toShift(): Shift = Shift(
    id = id,
    tenantId = tenantId,
    employeeId = employeeId,
    openingCash = openingCash,
    closingCash = closingCash,
    expectedCash = expectedCash,
    difference = difference,
    status = ShiftStatus.fromValue(status),
    openedAt = openedAt,
    closedAt = closedAt,
)

internal fun mapShift(dto: ShiftDto): Shift = dto.toShift()
