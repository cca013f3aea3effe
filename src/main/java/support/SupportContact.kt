package support

import android.content.Context
import android.content.Intent
import android.net.Uri

/** "Reportar problema": abre WhatsApp con el reporte ya escrito (versión y sucursal) para elegir el chat de soporte. */
object SupportContact {
    fun openReport(context: Context, appVersion: String, branchName: String) {
        val text = "Reporte de problema · versión $appVersion · sucursal $branchName"
        // The wa.me link carries no number, so the user picks the chat; Uri.encode escapes the
        // spaces and the "·".
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/?text=" + Uri.encode(text))))
    }
}
