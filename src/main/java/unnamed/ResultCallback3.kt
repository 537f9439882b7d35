/*
 * Callback interface that receives a single BridgeResult through onResult.
 */
package unnamed

interface ResultCallback3 {
    fun onResult(result: BridgeResult)
}
