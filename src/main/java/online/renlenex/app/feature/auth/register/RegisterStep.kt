package online.renlenex.app.feature.auth.register

/** Which screen the register flow is showing. */
enum class RegisterStep { School, Login }
