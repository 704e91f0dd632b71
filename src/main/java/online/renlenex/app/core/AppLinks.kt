package online.renlenex.app.core

/** URLs the app links out to. */
object AppLinks {
    /**
     * Compile-time constants, so each use site gets the literal inlined.
     */
    const val PRIVACY_POLICY = "https://legal-pages.example/privacy.html"
    const val TERMS_OF_SERVICE = "https://legal-pages.example/terms.html"
}
