package theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Familias de la plataforma: títulos en sans-serif, texto en la predeterminada, cifras en monoespaciada
val HeadingFontFamily = FontFamily.SansSerif
val DisplayFontFamily = FontFamily.SansSerif
val labelFontFamily = FontFamily.SansSerif
val BodyFontFamily = FontFamily.Default
val priceFontFamily = FontFamily.Monospace

val NumericTextStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp, fontWeight = FontWeight.Medium)
val PriceTextStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 16.sp, fontWeight = FontWeight.Bold)
val AmountTextStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 22.sp, fontWeight = FontWeight.Bold)
val AmountDisplayStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 36.sp, fontWeight = FontWeight.ExtraBold)

object AppFonts {
    val Main = BodyFontFamily
    val heading = HeadingFontFamily
    val numeric = FontFamily.Monospace

    fun fontFamily() = BodyFontFamily
}

object AppTypography {
    val money = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    val folio = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp, fontWeight = FontWeight.Medium)

    fun priceStyle() = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 14.sp)
    fun amount() = AmountTextStyle
    fun amountLarge() = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold)
    fun totalStyle() = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 24.sp, fontWeight = FontWeight.Bold)
    fun highlight() = TextStyle(fontFamily = HeadingFontFamily, fontSize = 22.sp, fontWeight = FontWeight.Bold)
}
