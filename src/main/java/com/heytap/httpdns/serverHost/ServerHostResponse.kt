/*
 * A server answer: success with a body, or failure with error text.
 */
package com.heytap.httpdns.serverHost

class ServerHostResponse(val isSuccess: Boolean, val body: String?, val errorMessage: String?)
