/*
 * Insets and paints dividers between RecyclerView items, reading each child's Divider from the
 * view. getItemOffsets reserves space before and after an item along the orientation axis. onDraw
 * then paints the drawable inside that space, using decorated bounds that include those offsets.
 * Both methods read the same orientation, so the painted strips line up with the gaps.
 */
package kr.co.teldara.nemo.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

internal class DividerDecoration : RecyclerView.ItemDecoration()
{

    var orientation: Int = RecyclerView.VERTICAL

    /**
     * Vertical lists are inset at top and bottom by the divider height, and horizontal lists at
     * left and right by its width; views without a divider get no inset.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
    {

        val divider = view.divider

        if(divider != null)
        {
            if(orientation == RecyclerView.VERTICAL)
            {
                outRect.set(0,
                        if(divider.drawBeginning) { divider.height } else 0,
                        0,
                        if(divider.drawEnd) { divider.height } else 0)
            } else {
                outRect.set(
                        if(divider.drawBeginning) { divider.width } else 0,
                        0,
                        if(divider.drawEnd) { divider.width } else 0,
                        0)
            }
        }
        else
        {
            outRect.set(0, 0, 0, 0)
        }

    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State)
    {

        val bounds = Rect()

        val boxRect = Rect()

        // Nothing is drawn until a layout manager is attached.
        parent.layoutManager ?: return

        // Draws into boxRect, which the caller fills in completely before each call. When
        // keepAlpha is false, the child's alpha is written onto the shared drawable and stays
        // there for later draws.
        fun draw(divider : Divider, itemViewAlpha : Int)
        {
            if(!divider.keepAlpha)
            {
                divider.drawable.alpha = itemViewAlpha
            }
            divider.drawable.bounds = boxRect
            divider.drawable.draw(canvas)
        }

        // This save is balanced by the restore at the end, which undoes the padding clip.
        canvas.save()

        // draw horizontal divider
        if(orientation == RecyclerView.VERTICAL)
        {
            // With clipToPadding, the strip spans only the padded width and drawing is clipped to
            // the padded area; otherwise the strip spans the full width.
            if(parent.clipToPadding)
            {
                boxRect.left = parent.paddingLeft
                boxRect.right = parent.width - parent.paddingRight
                canvas.clipRect(boxRect.left, parent.paddingTop, boxRect.right, parent.height - parent.paddingBottom)
            }
            else
            {
                boxRect.left = 0
                boxRect.right = parent.width
            }

            for (child in parent.children)
            {
                val divider = child.divider

                if(divider != null)
                {
                    // These bounds include the offsets from getItemOffsets, so the top inset lies
                    // between bounds.top and the top of the child.
                    parent.getDecoratedBoundsWithMargins(child, bounds)

                    if(divider.drawBeginning)
                    {
                        // Example: with bounds.top 100, translationY 12.4 rounds to 12, so the top
                        // is 112 and, with a height of 2, the bottom is 114.
                        boxRect.top = bounds.top + if(divider.keepPosition) 0 else child.translationY.roundToInt()
                        boxRect.bottom = boxRect.top + divider.height

                        // An alpha of 0.5 gives 127.5, which is truncated to 127.
                        draw(divider, ( child.alpha * 255 ).toInt())
                    }

                    if(divider.drawEnd)
                    {
                        // The end strip is anchored on the bottom edge and extends upward by the
                        // divider height.
                        boxRect.bottom = bounds.bottom + if(divider.keepPosition) 0 else child.translationY.roundToInt()
                        boxRect.top = boxRect.bottom - divider.height

                        draw(divider, ( child.alpha * 255 ).toInt())
                    }
                }

            }
        }
        // draw vertical divider
        else
        {
            // Follows the same steps as the vertical case, with the axes swapped and the width
            // used as the thickness.
            if(parent.clipToPadding)
            {
                boxRect.top = parent.paddingTop
                boxRect.bottom = parent.height - parent.paddingBottom
                canvas.clipRect(parent.paddingLeft, boxRect.top, parent.width - parent.paddingRight, boxRect.bottom)
            }
            else
            {
                boxRect.top = 0
                boxRect.bottom = parent.height
            }

            for (child in parent.children)
            {
                val divider = child.divider

                if(divider != null)
                {
                    parent.getDecoratedBoundsWithMargins(child, bounds)

                    if(divider.drawBeginning)
                    {
                        boxRect.left = bounds.left + if(divider.keepPosition) 0 else child.translationX.roundToInt()
                        boxRect.right = boxRect.left + divider.width

                        draw(divider, ( child.alpha * 255 ).toInt())
                    }

                    if(divider.drawEnd)
                    {
                        boxRect.right = bounds.right + if(divider.keepPosition) 0 else child.translationX.roundToInt()
                        boxRect.left = boxRect.right - divider.width

                        draw(divider, ( child.alpha * 255 ).toInt())
                    }
                }

            }

        }

        canvas.restore()

    }


}
