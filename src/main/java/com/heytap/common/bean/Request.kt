package com.heytap.common.bean

import java.net.URL

/**
 * What an interceptor chain resolves: the host of its url.
 */
class Request(val url: URL)
