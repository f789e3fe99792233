/*
 * Default single-item bind callback that leaves the view untouched.
 */
package kr.co.teldara.nemo.widget

import androidx.viewbinding.ViewBinding

@Suppress("FunctionName")
internal fun SingleOnBind(): NemoRecyclerView.ViewHolder.(Any?, ViewBinding) -> Unit = { _, _ -> }
