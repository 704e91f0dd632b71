package online.renlenex.app.feature.parent

/** How long a tapped push waits for the inbox to load. */
private const val INBOX_WAIT_MS = 20_000L

private const val MAX_REPLY = 1000
