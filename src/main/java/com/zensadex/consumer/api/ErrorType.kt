/*
 * Selects which error-body shape ErrorHandlingCallback decodes for failed responses.
 */
package com.zensadex.consumer.api

enum class ErrorType {
    ZENSADEX, RAILS
}
