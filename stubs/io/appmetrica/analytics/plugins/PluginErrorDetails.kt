// Stand-in for the analytics library (the maker's, not fetched): the details of a plugin's error.
package io.appmetrica.analytics.plugins

class PluginErrorDetails
