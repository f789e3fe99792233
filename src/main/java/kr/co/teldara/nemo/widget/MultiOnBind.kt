/*
 * Default multi-item bind callback that ignores the item and binding.
 */
package kr.co.teldara.nemo.widget

import androidx.viewbinding.ViewBinding

@Suppress("FunctionName")
internal fun MultiOnBind(): NemoRecyclerView.ViewHolder.(Any?, ViewBinding) -> Unit = { _, _ -> }
