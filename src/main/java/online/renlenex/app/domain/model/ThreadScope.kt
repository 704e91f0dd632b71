package online.renlenex.app.domain.model

/** Scope of threads: campus-wide or only the user's own classes. */
enum class ThreadScope { CAMPUS, MY_CLASSES }
