/*
 * Holds a row's display text and the group name that forms headers.
 */
package com.oblevel.sdk.news.ui.city

class CityBean(var text: String, var groupName: String)
