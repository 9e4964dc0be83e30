/*
 * Gives Flutter screens a native view that draws a fixed confetti pattern. Each created view takes
 * the platform view id as its seed, and the returned PlatformView only hands out that view.
 */
package confetti

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import kotlin.random.Random

/** Creates the confetti views that Flutter screens embed under "com.lorverel/confetti". */
class ConfettiHandler : PlatformViewFactory() {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val view = ConfettiView(context, viewId)
        return object : PlatformView {
            override fun getView(): View = view
            override fun dispose() = Unit
        }
    }
}

/** Scattered coloured pieces, laid out anew from the view's id on each draw. */
class ConfettiView(context: Context, private val seed: Int) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        // A fresh generator with the same seed repeats the same colours, positions and angles on
        // each draw, so redraws don't move the pieces. Positions scale with the current size:
        // nextFloat 0.5 on a 200-pixel width puts x at 100.
        val random = Random(seed)
        repeat(PIECES) {
            paint.color = COLORS[random.nextInt(COLORS.size)]
            val x = random.nextFloat() * width
            val y = random.nextFloat() * height
            // Saving and restoring keeps each rotation, made about the piece's top-left corner,
            // from adding onto the next piece.
            canvas.save()
            canvas.rotate(random.nextFloat() * 360f, x, y)
            canvas.drawRect(x, y, x + PIECE_WIDTH, y + PIECE_HEIGHT, paint)
            canvas.restore()
        }
    }

    companion object {
        const val PIECES = 60
        private const val PIECE_WIDTH = 12f
        private const val PIECE_HEIGHT = 6f
        private val COLORS = intArrayOf(Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA)
    }
}
