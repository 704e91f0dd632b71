package online.renlenex.app.core.update

/** Mobile platform; [slug] is its lowercase identifier. */
enum class MobilePlatform(val slug: String) {
    /**
     * Each [slug] is the entry name in lowercase.
     */
    ANDROID("android"),
    IOS("ios"),
}
