/*
 * Draws a rectangular region of an ImageBitmap, stretched to fill the current DrawScope, as a
 * Painter. The region is checked once when the object is built, and its size becomes the intrinsic
 * size. Alpha and color filter come in through the base class's onApply hooks and are passed
 * straight to drawImage. Filter quality is set with setFilterQuality after construction. Equality
 * and hashing use the image, region and filter quality, but not alpha or color filter.
 */
package ui.graphics.painter

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize

class BitmapPainter(
    private val image: ImageBitmap,
    private val srcOffset: IntOffset,
    private val srcSize: IntSize
) : Painter() {

    private var alpha: Float = 1.0f
    private var colorFilter: ColorFilter? = null
    private var filterQuality: FilterQuality = FilterQuality.Low
    /**
     * Built during construction, so an invalid region throws IllegalArgumentException before the
     * painter can be used.
     */
    private val intrinsicSize: IntSize = validateSourceSize(srcOffset, srcSize)

    override fun getIntrinsicSize(): Size = intrinsicSize.toSize()

    override fun onDraw(drawScope: DrawScope) {
        // The destination is the scope size rounded to whole pixels. For example, a 99.6 x 40.2
        // scope draws the source region into 100 x 40.
        drawScope.drawImage(
            image,
            srcOffset,
            srcSize,
            dstSize = IntSize(
                Math.round(drawScope.size.width),
                Math.round(drawScope.size.height)
            ),
            alpha = alpha,
            colorFilter = colorFilter,
            filterQuality = filterQuality
        )
    }

    /**
     * Returning true tells Painter.draw that alpha is handled here, so it sets up no Paint and
     * saveLayer for it.
     */
    override fun onApplyAlpha(alpha: Float): Boolean {
        this.alpha = alpha
        return true
    }

    /**
     * Returns true for the same reason as onApplyAlpha: the filter goes straight to drawImage.
     */
    override fun onApplyColorFilter(colorFilter: ColorFilter?): Boolean {
        this.colorFilter = colorFilter
        return true
    }

    fun setFilterQuality(value: FilterQuality) {
        this.filterQuality = value
    }

    private fun validateSourceSize(srcOffset: IntOffset, srcSize: IntSize): IntSize {
        return if (
            srcOffset.x < 0 ||
            srcOffset.y < 0 ||
            srcSize.width < 0 ||
            srcSize.height < 0 ||
            srcSize.width > image.width ||
            srcSize.height > image.height
        ) {
            throw IllegalArgumentException("Failed requirement.")
        } else {
            srcSize
        }
    }

    /**
     * Two painters that differ only in alpha or colorFilter are equal. hashCode below uses the
     * same four fields, so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BitmapPainter) return false
        if (image != other.image) return false
        if (srcOffset != other.srcOffset) return false
        if (srcSize != other.srcSize) return false
        if (filterQuality != other.filterQuality) return false
        return true
    }

    override fun hashCode(): Int {
        var result = image.hashCode()
        result = 31 * result + srcOffset.hashCode()
        result = 31 * result + srcSize.hashCode()
        result = 31 * result + filterQuality.hashCode()
        return result
    }

    override fun toString(): String {
        return "BitmapPainter(" +
            "image=$image, " +
            "srcOffset=$srcOffset, " +
            "srcSize=$srcSize, " +
            "filterQuality=$filterQuality" +
            ")"
    }
}
