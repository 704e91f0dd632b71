package online.renlenex.app.feature.messaging

// Default content type: every item gets `null`.
internal val NullContentType: (Any?) -> Any? = { null }
