/*
 * Holds one resolved divider: its pixel size, its drawable and a bitmask of show flags, built by
 * create from a DividerDefine that the caller's block fills in. The flag getters below combine
 * that mask with isFirst and isLast into the choices the item decoration reads when insetting and
 * drawing each item.
 */
package kr.co.teldara.nemo.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import kr.co.teldara.nemo.toPx
import kr.co.teldara.nemo.widget.NemoRecyclerView.DividerDefine

internal data class Divider(
        val sizePx : Int,
        val drawable : Drawable,
        val show : Int,
        val isFirst : Boolean = true,
        val isLast : Boolean = true)
{

    companion object
    {
        fun create(context : Context, block : (DividerDefine) -> Unit) : Divider
        {
            val dd = object : DividerDefine
            {
                override var sizeDp = 0
                override var color = "#00000000"
                override var colorRes = 0
                override var drawableRes = 0

                // Default -4 clears bits 1 and 2 and sets every higher bit: beginning and middle
                // show, while end, placeholder, alpha and position flags are set.
                override var show: (DividerDefine.Position) -> Int = { -4 }
            }

            block(dd)

            // A drawable resource takes priority over a color resource, which takes priority over
            // the color string; with none of them set, the default color string is parsed.
            val drawable = if(dd.drawableRes != 0) context.getDrawable(dd.drawableRes)!!
            else if(dd.colorRes != 0) ColorDrawable(context.getColor(dd.colorRes))
            else ColorDrawable(Color.parseColor(dd.color))

            // isFirst and isLast are not passed here, so they keep their defaults of true.
            return Divider(
                    sizePx = toPx(dd.sizeDp),
                    drawable = drawable,
                    show = dd.show(DividerDefine.Position))
        }
    }

    /**
     * ColorDrawable reports -1 for its intrinsic size, so color dividers use sizePx, while a
     * drawable resource with its own size keeps that width.
     */
    val width get() = if(drawable.intrinsicWidth != -1) { drawable.intrinsicWidth } else sizePx

    val height get() = if(drawable.intrinsicHeight != -1) { drawable.intrinsicHeight } else sizePx

    // flag bits of show: 1 hides the beginning, 2 the middle, 4 the end
    private fun beginning(flags : Int) = flags and DividerDefine.Position.HIDE_BEGINNING == 0

    private fun middle(flags : Int) = flags and DividerDefine.Position.HIDE_MIDDLE == 0

    private fun end(flags : Int) = flags and DividerDefine.Position.HIDE_END == 0

    val drawBeginning get() = isFirst && beginning(show)

    /**
     * For an item that is not last, the middle flag decides; for the last item, the end flag
     * decides.
     */
    val drawEnd get() = (!isLast && middle(show)) || (isLast && end(show))

    val includePlaceholder get() = show and DividerDefine.Position.HIDE_PLACEHOLDER == 0

    val keepAlpha get() = show and DividerDefine.Position.FOLLOW_ALPHA == 0

    val keepPosition get() = show and DividerDefine.Position.FOLLOW_POSITION == 0

}
