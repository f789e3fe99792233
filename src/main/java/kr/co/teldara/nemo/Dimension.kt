package kr.co.teldara.nemo

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * dp to px with the system display density, so callers need no Context.
 */
internal fun toPx(dp : Int) = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
