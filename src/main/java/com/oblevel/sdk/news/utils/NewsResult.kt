package com.oblevel.sdk.news.utils

/**
 * The outcome of a news-list request to a data source.
 */
enum class NewsResult {
    SUCCESS, CONFIG_ERROR, NETWORK_ERROR, SERVER_ERROR, TOKEN_ERROR
}
