package ui.graphics.painter

import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

/**
 * Returns a new [BitmapPainter] that will draw [image].
 *
 * @param srcOffset Optional position relative to the top left of the source image to indicate
 * where to begin drawing the image,
 * defaults to [IntOffset.Zero]
 * @param srcSize Optional size to define how much of the image to draw relative to the source
 * image offset,
 * defaults to the full size of [image].
 * @param filterQuality Sampling algorithm applied to a bitmap when it is scaled and drawn into the
 * destination. The default is [FilterQuality.Low].
 */
fun createBitmapPainter(
    image: ImageBitmap,
    srcOffset: IntOffset = IntOffset.Zero,
    srcSize: IntSize = IntSize(image.width, image.height),
    filterQuality: FilterQuality = FilterQuality.Low
): BitmapPainter {
    // Throws IllegalArgumentException if srcOffset or srcSize fails the constructor's validation.
    val result = BitmapPainter(
        image = image,
        srcOffset = srcOffset,
        srcSize = srcSize
    )
    // The constructor has no filter quality parameter, so it is applied right after creation.
    result.setFilterQuality(filterQuality)
    return result
}
