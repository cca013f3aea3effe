package app.fenvelor.pos.domain.model

import kotlinx.serialization.Serializable

/** Configuración de restaurante del tenant; hoy no se lee ningún campo. */
@Serializable
class RestaurantConfig
