/*
 * Serializable marker type that carries no fields or data at all.
 */
package com.zensadex.consumer.api.model.response

import java.io.Serializable

class EmptyResponse : Serializable
