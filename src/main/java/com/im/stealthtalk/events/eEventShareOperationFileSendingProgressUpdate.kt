/*
 * Event reporting a sending progress value for one file sub-operation.
 */
package com.im.stealthtalk.events

class eEventShareOperationFileSendingProgressUpdate(val subOperationId: Int, val progress: Float) : eEvent(4003) {

}
