package online.renlenex.app.core.update

/** One mobile app build: its platform, build number and version name. */
data class MobileBuild(
  val platform: MobilePlatform,
  val build: Long,
  val versionName: String,
)
