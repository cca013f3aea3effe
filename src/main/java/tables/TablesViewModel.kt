package tables

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pos.model.RestaurantTable
import app.pos.model.TableStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import repository.OrderRepository

/**
 * Mesas del restaurante con su orden abierta: lista completa, lista filtrada, carga y apertura de
 * una mesa libre.
 */
@HiltViewModel
class TablesViewModel @Inject constructor(
    private val repository: OrderRepository,
) : ViewModel() {
    private val _tableList = MutableStateFlow<List<RestaurantTable>>(emptyList())
    /** Todas las mesas; el resumen y los contadores de los filtros la leen. */
    val tableList: StateFlow<List<RestaurantTable>> = _tableList.asStateFlow()

    private val _filter = MutableStateFlow<TableStatus?>(null)
    val filter: StateFlow<TableStatus?> = _filter.asStateFlow()

    /** Mesas con el filtro aplicado; el filtro de ocupadas incluye las que están cobrando. */
    val filteredTables: StateFlow<List<RestaurantTable>> = combine(_tableList, _filter) { list, status ->
        when (status) {
            null -> list
            TableStatus.OCCUPIED -> list.filter { it.status != TableStatus.FREE }
            else -> list.filter { it.status == status }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _loading = MutableStateFlow(false)
    /** Cargando (o abriendo una mesa). */
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _errorText = MutableStateFlow<String?>(null)
    val errorText: StateFlow<String?> = _errorText.asStateFlow()

    private val _openedOrderId = MutableStateFlow<String?>(null)
    /** Id de la orden recién abierta; la pantalla navega a ella y luego llama a clearNavigation. */
    val openedOrderId: StateFlow<String?> = _openedOrderId.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _loading.value = true
            repository.getTables()
                .onSuccess { _tableList.value = it; _errorText.value = null }
                .onFailure { _errorText.value = it.message }
            _loading.value = false
        }
    }

    fun setFilter(status: TableStatus?) {
        _filter.value = status
    }

    fun openTable(tableId: String, guestCount: Int, employeeId: String) {
        // Un segundo toque mientras se abre la mesa no abre otra orden.
        if (_loading.value) return
        _loading.value = true
        viewModelScope.launch {
            repository.openTable(tableId, guestCount, employeeId)
                .onSuccess { _openedOrderId.value = it }
                .onFailure { _errorText.value = it.message }
            _loading.value = false
            refresh()
        }
    }

    fun clearNavigation() {
        _openedOrderId.value = null
    }
}
