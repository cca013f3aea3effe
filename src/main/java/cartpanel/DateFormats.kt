package cartpanel

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Formatos de fecha del corte de caja. Cada llamada da una instancia nueva: SimpleDateFormat no se comparte entre hilos. */
object DateFormats {
    /** "yyyy-MM-dd HH:mm" tal como llega del servidor, en UTC. */
    fun parser() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** Fecha y hora impresas, en la zona del dispositivo. */
    fun display() = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("es", "MX"))
}
