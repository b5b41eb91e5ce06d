/*
 * Receives the response JSON through onData and does nothing with it.
 */
package app.billing

import app.net.BaseResponse

class TrialDataHandler : BaseResponse() {

    override fun onData(dataJson: String) {
    }
}
