/*
 * Failure kinds given to request callbacks and turned into toasts by showRequestErrorHintMessage.
 */
package com.alvavia.cointrade.httprequest;

public enum RequestFailureCode {

     NETWORK_CONNECT_FAILURE,
     SERVICE_CONNECT_FAILURE,
     REQUEST_PARAMES_ERROR,
     RESPONSE_TIMEOUT,
     OTHER_ERROR

}
