package online.renlenex.app.feature.certificates

/**
 * A slash would split the file path, so "A/12" becomes "A-12".
 */
fun String.toFileName(): String = replace('/', '-')
