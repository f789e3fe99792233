/*
 * Checks where divider decorations are drawn, and in what paint, by rendering a hosted
 * NemoRecyclerView into a bitmap and collecting the rows or columns that come out pure red. Each
 * test builds sections through host, may change a model and call idle, then compares pixel indices
 * with ranges worked out from 4 px dividers and 20 px items.
 */
package kr.co.teldara.nemo.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Density 2, so a divider of sizeDp 2 is 4 px thick beside items of 20 px. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
class DividerDecorationTest
{
    // At the xhdpi density, sizeDp 2 gives 4 px, and the colour equals Color.RED, so redLines
    // picks it out.
    private val red : NemoRecyclerView.DividerDefine.() -> Unit = { sizeDp = 2; color = "#FFFF0000" }

    private fun NemoRecyclerView.drawn() = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    /** Red rows (or columns) on a line clear of the items. */
    private fun NemoRecyclerView.redLines(vertical : Boolean = true) = drawn().let { bitmap ->
        (0 until if(vertical) height else width).filter {
            // Sampling at 100 px across the cross axis misses the 20 px items, so only divider
            // pixels can match. The result is a list of indices, compared with concatenated
            // ranges.
            Color.RED == if(vertical) bitmap.getPixel(100, it) else bitmap.getPixel(it, 100)
        }
    }

    @Test
    fun verticalDividersFollowShowFlags()
    {
        val list = multiOf(listOf("a", "b"))
        val view = host {
            addMulti("default", list, TextBinding::inflate, divider = { it.red() })
            addMulti("flags", multiOf(listOf("c", "d")), TextBinding::inflate, divider = { it.red(); it.show = { p -> p.HIDE_BEGINNING } })
        }
        // Default: above the first item and between items, not after the last.
        // HIDE_BEGINNING: between items and after the last.
        assertEquals((0..3) + (24..27) + (68..71) + (92..95), view.redLines())

        // b loses the last place without a rebind, so gains the divider after it.
        list.value = listOf("a", "b", "e")
        idle()
        // Now a is at 4..23, b at 28..47 and e at 52..71, so c starts at 72 and the second
        // section's dividers move down 24 px to 92..95 and 116..119.
        assertEquals((0..3) + (24..27) + (48..51) + (92..95) + (116..119), view.redLines())
    }

    @Test
    fun horizontalDividersAreVerticalBarsBetweenItems()
    {
        val view = host(LinearLayoutManager.HORIZONTAL) {
            addMulti("items", multiOf(listOf("a", "b")), TextBinding::inflate, divider = { it.red() })
        }
        assertEquals((0..3) + (24..27), view.redLines(vertical = false))
        val bitmap = view.drawn()
        // Column 25 lies inside the second bar, and every pixel in it is red.
        assertEquals(List(view.height) { Color.RED }, List(view.height) { bitmap.getPixel(25, it) })
    }

    @Test
    fun drawableResWinsOverColorResWhichWinsOverColor()
    {
        val view = host {
            addSingle("color", singletonOf(""), TextBinding::inflate, divider = { it.red(); it.colorRes = android.R.color.holo_blue_dark })
            addSingle("drawable", singletonOf(""), TextBinding::inflate, divider = {
                it.red(); it.colorRes = android.R.color.holo_blue_dark; it.drawableRes = android.R.drawable.screen_background_dark
            })
        }
        val bitmap = view.drawn()
        // Row 1 is inside the first section's divider at 0..3, where colorRes replaced the red
        // colour.
        assertEquals(view.context.getColor(android.R.color.holo_blue_dark), bitmap.getPixel(100, 1))
        // Row 25 is inside the second section's divider at 24..27, which draws drawableRes instead
        // of either colour.
        assertEquals(Color.BLACK, bitmap.getPixel(100, 25))
    }

    @Test
    fun placeholderCarriesDividerOnlyWhenAllowed()
    {
        val view = host {
            addMulti("hidden", multiOf<String>(), TextBinding::inflate, TextBinding::inflate, divider = { it.red() })
            addMulti("shown", multiOf<String>(), TextBinding::inflate, TextBinding::inflate, divider = { it.red(); it.show = { 0 } })
        }
        // The hidden placeholder fills 0..19 with no divider. The shown one gets a divider at
        // 20..23, sits at 24..43 and gets another at 44..47 after it.
        assertEquals((20..23) + (44..47), view.redLines())
    }
}
