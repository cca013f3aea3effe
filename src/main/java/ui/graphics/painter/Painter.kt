package ui.graphics.painter

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.LayoutDirection

/**
 * Base class for objects that draw into a [DrawScope], applying alpha, color filter
 * and layout direction before [onDraw] is invoked.
 */
abstract class Painter {

    /**
     * Single function object that forwards to onDraw, so the same instance is handed out as
     * drawBlock on every draw.
     */
    private inner class DrawBlock : (DrawScope) -> Unit {
        override fun invoke(drawScope: DrawScope) {
            onDraw(drawScope)
        }
    }

    /**
     * True while the Paint must be applied through a layer; setAlpha and setColorFilter update it
     * only when the subclass does not handle the value itself.
     */
    private var usingPaint = false
    internal val drawBlock: (DrawScope) -> Unit = DrawBlock()

    // Maintain a reference to the last alpha/colorFilter applied to the
    // Paint so that we do not update these parameters if they did not
    // change across draw calls
    private var alpha = 1.0f
    private var colorFilter: ColorFilter? = null
    private var layoutDirection: LayoutDirection = LayoutDirection.Ltr
    private var paint: Paint? = null

    /**
     * Return the size of this painter object.
     */
    abstract fun getIntrinsicSize(): Size

    /**
     * Draw this painter into the given [DrawScope] with the current set of parameters
     * such as [alpha], [colorFilter] or [layoutDirection].
     *
     * @param size The size of the space to render the [Painter] inside of.
     * @param alpha The opaque level of the painter when it is drawn.
     * @param colorFilter The color to filter by when drawing the [Painter].
     */
    internal fun draw(
        drawScope: DrawScope,
        size: Size,
        alpha: Float,
        colorFilter: ColorFilter?
    ) {
        // Each setter acts only when its value differs from the cached one, so unchanged
        // parameters cost nothing per draw.
        setAlpha(alpha)
        setColorFilter(colorFilter)
        setLayoutDirection(drawScope.layoutDirection)

        // Insetting right and bottom by the leftover space confines drawing to size at the top
        // left. For example, a 100x80 scope with size 60x50 is inset by 40 on the right and 30 at
        // the bottom.
        val insetRight = drawScope.size.width - size.width
        val insetBottom = drawScope.size.height - size.height
        drawScope.drawContext.transform.inset(
            0.0f,
            0.0f,
            insetRight,
            insetBottom
        )

        // The matching negative inset runs in finally, so the transform is undone even if onDraw
        // throws.
        try {
            // Zero alpha or an empty size draws nothing, so no layer is created.
            if (alpha > 0.0f && size.width > 0.0f && size.height > 0.0f) {
                if (usingPaint) {
                    val bounds = Rect(Offset.Zero, Size(size.width, size.height))
                    val canvas = drawScope.drawContext.canvas
                    val paint = obtainPaint()
                    try {
                        // The layer covers only the painter bounds, and its Paint applies alpha
                        // and color filter to everything onDraw renders at once. Restoring in
                        // finally keeps save and restore paired.
                        canvas.saveLayer(bounds, paint)
                        onDraw(drawScope)
                    } finally {
                        canvas.restore()
                    }
                } else {
                    onDraw(drawScope)
                }
            }
        } finally {
            drawScope.drawContext.transform.inset(
                -0.0f,
                -0.0f,
                -insetRight,
                -insetBottom
            )
        }
    }

    /**
     * Applies the alpha value to be used when [onDraw] is invoked. Returns true if the
     * subclass handles the alpha itself; otherwise it is applied through a Paint layer.
     */
    open fun onApplyAlpha(alpha: Float) = false

    /**
     * Applies the [ColorFilter] to be used when [onDraw] is invoked. Returns true if the
     * subclass handles the color filter itself; otherwise it is applied through a Paint layer.
     */
    open fun onApplyColorFilter(colorFilter: ColorFilter?) = false

    /**
     * Notifies about the layout direction to be used when [onDraw] is invoked. By default
     * nothing is done to react to changes in the layout direction.
     */
    open fun onLayoutDirection(layoutDirection: LayoutDirection) = false

    /**
     * Callback invoked to draw into the provided [DrawScope].
     */
    protected abstract fun onDraw(drawScope: DrawScope)

    // Applies the alpha to the Paint unless the subclass handles it; a full alpha needs no layer
    private fun setAlpha(newAlpha: Float) {
        // The cached alpha starts at 1, so a first draw at full alpha does no work here.
        if (alpha != newAlpha) {
            if (!onApplyAlpha(newAlpha)) {
                // Full alpha needs no layer, so the existing Paint is reset and no new one is
                // created.
                if (newAlpha == 1.0f) {
                    paint?.alpha = newAlpha
                    usingPaint = false
                } else {
                    obtainPaint().alpha = newAlpha
                    usingPaint = true
                }
            }
            // Cached even when the subclass handled it, so the next identical value is skipped.
            alpha = newAlpha
        }
    }

    private fun setColorFilter(newColorFilter: ColorFilter?) {
        if (colorFilter != newColorFilter) {
            if (!onApplyColorFilter(newColorFilter)) {
                if (newColorFilter == null) {
                    paint?.colorFilter = null
                    usingPaint = false
                } else {
                    obtainPaint().colorFilter = newColorFilter
                    usingPaint = true
                }
            }
            colorFilter = newColorFilter
        }
    }

    /**
     * The result of onLayoutDirection is not used; the direction is cached regardless.
     */
    private fun setLayoutDirection(layoutDirection: LayoutDirection) {
        if (this.layoutDirection != layoutDirection) {
            onLayoutDirection(layoutDirection)
            this.layoutDirection = layoutDirection
        }
    }

    /**
     * Created on first need and reused for every later draw.
     */
    private fun obtainPaint(): Paint = paint ?: Paint().also { paint = it }
}
