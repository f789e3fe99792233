/*
 * Payload marking a rebind that only refreshes an item's divider.
 */
package kr.co.teldara.nemo.widget

sealed class Payload {
    object UpdateDivider : Payload()
}
