package notifier

import android.media.AudioManager
import android.media.ToneGenerator
import android.util.Log
import app.components.PrinterState
import app.pos.model.OnlineOrder
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import printer.PrinterManager
import printer.buildOnlineOrderTicket
import repository.TenantConfigRepository

/**
 * Aviso de pedidos en línea nuevos (pagados): se registran, suena un tono y, con la impresora
 * conectada, se imprime la comanda de cada pedido con los datos del negocio.
 */
@Singleton
class OrderNotifier @Inject constructor(
    private val printerManager: PrinterManager,
    private val tenantConfigRepository: TenantConfigRepository,
) {
    /**
     * Logging runs immediately on the caller's thread. Sound and printing run in the given scope,
     * so cancelling it stops them.
     */
    fun notifyNewOrders(orders: List<OnlineOrder>, scope: CoroutineScope) {
        orders.forEach { Log.i("OrderNotifier", "Pedido en línea nuevo #${it.shortId} de ${it.customerName}") }
        scope.launch {
            try {
                // A RuntimeException from the tone generator only skips the sound; printing still
                // follows.
                val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100)
                tone.startTone(ToneGenerator.TONE_PROP_BEEP2, 500)
                // Waits past the 500 ms tone before release, so the tone is not cut short.
                delay(600)
                tone.release()
            } catch (e: RuntimeException) {
                Log.w("OrderNotifier", "Sin audio para el aviso", e)
            }
            // Without a connected printer, nothing is printed and nothing is kept to print later.
            if (printerManager.state.value !is PrinterState.Connected) return@launch
            val config = tenantConfigRepository.getLocalConfig()
            // El folio se asigna al aceptar el pedido; la comanda de llegada sale sin folio (0).
            orders.forEach { printerManager.printText(buildOnlineOrderTicket(it, config, folio = 0)) }
        }
    }
}
