package online.renlenex.app.core.update

/**
 * `true` when `latest` is a strictly greater dotted version than `current`, comparing numeric
 * components left to right (so 1.10.0 > 1.9.0 and a missing or non-numeric component counts as 0).
 * Blank input returns `false`.
 */
fun isVersionNewer(latest: String, current: String): Boolean {
    if (latest.isBlank() || current.isBlank()) return false
    val a = latest.trim().split(".").map { it.toIntOrNull() ?: 0 }
    val b = current.trim().split(".").map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        // The first differing component decides; "1.0" against "1" compares equal, so not newer.
        if (x != y) return x > y
    }
    return false
}

fun parseBuildNumber(raw: String): Long? {
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return null

    // Accepts a plain number, else the part after the last dot: "1.2.345" gives 345.
    return trimmed.toLongOrNull() ?: trimmed.substringAfterLast('.').toLongOrNull()
}

/**
 * For example, "2.1" and 45 give "2.1 (45)".
 */
fun iosVersionLabel(shortVersion: String, build: Long): String =
    if (shortVersion.isBlank()) build.toString() else "$shortVersion ($build)"

/**
 * Decides whether to show a mobile upgrade prompt. A build is
 * [UpdateUrgency.REQUIRED] when it falls below the [minBuild] floor (update to continue) and
 * [UpdateUrgency.RECOMMENDED] when it merely trails [latestBuild]. Null when up to date, or when
 * nothing is configured ([updateUrl] blank).
 */
fun mobileUpdateFor(
    current: MobileBuild,
    latestBuild: Long,
    minBuild: Long,
    latestVersion: String,
    updateUrl: String,
    notes: String,
): MobileUpdate? {
    if (updateUrl.isBlank()) return null
    // A latest or minimum build of zero or less disables that check.
    val behindLatest = latestBuild > 0 && current.build < latestBuild
    val belowFloor = minBuild > 0 && current.build < minBuild
    if (!behindLatest && !belowFloor) return null
    // Falling below the floor wins even when also behind latest.
    val urgency = if (belowFloor) UpdateUrgency.REQUIRED else UpdateUrgency.RECOMMENDED
    return MobileUpdate(
        urgency = urgency,
        latestVersion = latestVersion.ifBlank { latestBuild.toString() },
        currentVersion = current.versionName.ifBlank { current.build.toString() },
        updateUrl = updateUrl,
        notes = notes,
    )
}
