/*
 * Contract for receiving an integer event id with optional, possibly null data.
 */
package `in`.nortavan.deafenabled.interfaces

interface OnEventListner {
  fun onEvent(eventId: Int, data: Any?)
}
