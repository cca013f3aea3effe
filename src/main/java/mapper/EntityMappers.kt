/*
 * Converts Room category and product entities into UI model objects by copying fields in order.
 * The tenantId field is not passed on.
 */
package mapper

import app.fenvelor.pos.data.local.entity.CategoryEntity
import app.fenvelor.pos.data.local.entity.ProductEntity
import app.pos.model.Category
import app.pos.model.Product

/** Entidades de Room -> modelos de la UI. */
object CategoryEntityMapper {
    fun toCategory(e: CategoryEntity) = Category(e.id, e.name, e.sortOrder)
}

object ProductEntityMapper {
    fun toProduct(e: ProductEntity) =
        Product(e.id, e.name, e.price, e.imageUrl, e.stock, e.categoryId, e.hasModifiers, e.trackInventory)
}
