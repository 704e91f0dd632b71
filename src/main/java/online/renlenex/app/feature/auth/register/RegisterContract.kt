package online.renlenex.app.feature.auth.register

// Maximum length of the school name.
public const val SCHOOL_NAME_MAX: Int = 200
