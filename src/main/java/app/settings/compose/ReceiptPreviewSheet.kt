/*
 * Shows a receipt preview in a modal bottom sheet and lets the user send a test print from it.
 * ReceiptPreviewSheet hosts a scrolling column that holds the sample ticket and the print button.
 * TicketSimulation fills the ticket with tenant data from the config and fixed sample sale data.
 * Every row goes through TicketSimulationLine, and the center and divider helpers only add the
 * text alignment. Config text is cut to 32 characters, the same width as the dividers.
 */
package app.settings.compose

import theme.SheetBackground
import theme.TextPrimary
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.fenvelor.pos.domain.model.TenantConfig
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import app.components.AppButton
import app.components.ButtonVariant

/**
 * The default sheet state skips the half-open position, and a caller can pass its own state to
 * control the sheet. onDismiss runs when the user swipes the sheet away or taps outside it, and
 * also after a test print.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReceiptPreviewSheet(
    config: TenantConfig,
    onPrintTest: () -> Unit,
    onDismiss: () -> Unit,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = SheetBackground
    ) {
        // Vertical scrolling keeps the whole ticket reachable when it is taller than the sheet,
        // for example when the loyalty block and a header and footer are all shown.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = "Vista previa del ticket",
                color = TextPrimary,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            // Ticket simulado
            TicketSimulation(config)

            // The button below calls onPrintTest before onDismiss, so the print request goes out
            // before the sheet is asked to close.
            Spacer(modifier = Modifier.height(20.dp))

            // Botón de imprimir prueba
            AppButton(
                text = "🖨️  Imprimir este ticket de prueba",
                onClick = {
                    onPrintTest()
                    onDismiss()
                },
                modifier = Modifier.fillMaxWidth(),
                variant = ButtonVariant.Outline
            )
        }
    }
}

/**
 * Lays out a white, rounded, monospace ticket from the config. The date and time are read again on
 * each recomposition, so the preview always shows the current moment.
 */
@Composable
private fun TicketSimulation(config: TenantConfig) {
    val fontSize = 11.sp
    val fontFamily = FontFamily.Monospace
    val inkColor = Color(0xFF1E293B)
    val paperColor = Color.White
    
    // The date uses a two-digit day, month and year. The time below uses 24-hour hours and
    // minutes.
    val fecha = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yy"))
    val hora = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(paperColor, MaterialTheme.shapes.small)
            .padding(PaddingValues(horizontal = 12.dp, vertical = 16.dp))
    ) {
        // Negocio (centrado, negrita)
        TicketSimulationCenter(config.name.take(32), inkColor, fontSize, fontFamily, true)
        // Address, phone and RFC each print only when they are non-null, even if they are empty.
        // Trimming happens before the prefix is added, so "Tel: " plus 20 characters gives a
        // 25-character row.
        config.address?.let { address -> TicketSimulationCenter(address.take(32), inkColor, fontSize, fontFamily) }
        config.phone?.let { phone -> TicketSimulationCenter("Tel: ${phone.take(20)}", inkColor, fontSize, fontFamily) }
        config.rfc?.let { rfc -> TicketSimulationCenter("RFC: ${rfc.take(13)}", inkColor, fontSize, fontFamily) }
        // The header is also skipped when it is blank.
        config.receiptHeader?.takeIf { it.isNotBlank() }?.let { header ->
            TicketSimulationCenter(header.take(32), inkColor, fontSize, fontFamily)
        }

        // The single dash divider separates the business block from the sale data. Double dividers
        // separate the later sections.
        TicketSimulationDivider(inkColor, fontSize, fontFamily)

        // Datos de venta
        TicketSimulationLine(inkColor, fontSize, fontFamily, "Fecha:        $fecha")
        TicketSimulationLine(inkColor, fontSize, fontFamily, "Hora:              $hora")
        TicketSimulationLine(inkColor, fontSize, fontFamily, "Folio:         #000001")
        TicketSimulationLine(inkColor, fontSize, fontFamily, "Atendió:    Luis Moreno")

        TicketSimulationDoubleDivider(inkColor, fontSize, fontFamily)

        // Artículos (simulados)
        TicketSimulationLine(inkColor, fontSize, fontFamily, "2× Tacos al pastor")
        TicketSimulationLine(inkColor, fontSize, fontFamily, "   Extra jalapeños    +$5.00")
        TicketSimulationLine(inkColor, fontSize, fontFamily, "   2 x $25.00       $50.00")
        TicketSimulationLine(inkColor, fontSize, fontFamily, "1× Agua mineral")
        TicketSimulationLine(inkColor, fontSize, fontFamily, "   1 x $20.00       $20.00")

        TicketSimulationDoubleDivider(inkColor, fontSize, fontFamily)

        // Totales
        if (config.showTaxBreakdown) {
            // The subtotal is 2 × 25.00 + 20.00 = 70.00, and 16% of 70.00 is 11.20.
            TicketSimulationLine(inkColor, fontSize, fontFamily, "Subtotal:          $70.00")
            TicketSimulationLine(inkColor, fontSize, fontFamily, "IVA (16%):         $11.20")
        }
        // The total of 70.00 + 11.20 = 81.20 prints whether or not the breakdown above is shown.
        TicketSimulationLine(inkColor, fontSize, fontFamily, "TOTAL:             $81.20", bold = true)

        // Pago
        TicketSimulationLine(inkColor, fontSize, fontFamily, "Pago:           Efectivo")
        // The change of 18.80 equals a 100.00 cash payment minus the 81.20 total.
        TicketSimulationLine(inkColor, fontSize, fontFamily, "Cambio:            $18.80", bold = true)

        // Puntos de lealtad (solo si plan lo permite y está activo)
        val planesPuntos = listOf("pdv_pro", "lealtad", "servicios_pro")
        // The loyalty block needs the flag to be on and the plan to equal one of the listed
        // strings exactly. Any other plan value hides the block.
        if (config.showLoyaltyQr && config.plan in planesPuntos) {
            TicketSimulationDoubleDivider(inkColor, fontSize, fontFamily)
            TicketSimulationCenter("Tus puntos Lealtix", inkColor, fontSize, fontFamily, true)
            TicketSimulationLine(inkColor, fontSize, fontFamily, "Ganaste hoy:        +20 pts")
            TicketSimulationLine(inkColor, fontSize, fontFamily, "Total acumulado:   320 pts")
            TicketSimulationCenter("[QR de puntos aquí]", inkColor, fontSize, fontFamily)
        }

        // This divider always prints, even when there is no footer below it.
        TicketSimulationDoubleDivider(inkColor, fontSize, fontFamily)

        // Mensaje de pie
        config.receiptFooter?.takeIf { it.isNotBlank() }?.let { footer ->
            TicketSimulationCenter(footer.take(32), inkColor, fontSize, fontFamily)
        }

        // Pie de marca
        TicketSimulationCenter("Powered by Lealtix", inkColor, fontSize, fontFamily)
        TicketSimulationCenter("lealtix.example", inkColor, fontSize, fontFamily)
    }
}

/**
 * Centers a row and passes the bold flag through; the default is regular weight.
 */
@Composable
private fun TicketSimulationCenter(
    text: String,
    inkColor: Color,
    fontSize: TextUnit,
    fontFamily: FontFamily,
    bold: Boolean = false
) {
    TicketSimulationLine(inkColor, fontSize, fontFamily, text, bold = bold, align = TextAlign.Center)
}

@Composable
private fun TicketSimulationDivider(
    inkColor: Color,
    fontSize: TextUnit,
    fontFamily: FontFamily,
    char: Char = '-'
) {
    // Builds a centered row of 32 copies of char.
    TicketSimulationLine(inkColor, fontSize, fontFamily, char.toString().repeat(32), align = TextAlign.Center)
}

@Composable
private fun TicketSimulationDoubleDivider(
    inkColor: Color,
    fontSize: TextUnit,
    fontFamily: FontFamily
) {
    // Same 32-character width as the single divider, but drawn with '=' for section breaks.
    TicketSimulationLine(inkColor, fontSize, fontFamily, "=".repeat(32), align = TextAlign.Center)
}

/**
 * Every ticket row ends here. fillMaxWidth gives each Text the full column width, so centered
 * alignment has room to work.
 */
@Composable
private fun TicketSimulationLine(
    inkColor: Color,
    fontSize: TextUnit,
    fontFamily: FontFamily,
    text: String,
    bold: Boolean = false,
    align: TextAlign = TextAlign.Start
) {
    Text(
        text = text,
        color = inkColor,
        fontSize = fontSize,
        fontFamily = fontFamily,
        fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
        textAlign = align,
        modifier = Modifier.fillMaxWidth()
    )
}
