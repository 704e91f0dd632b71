package online.renlenex.app.feature.parent

/**
 * Warmth tone — owed, settled, or neutral.
 */
public enum class ParentTone { OWED, SETTLED, NEUTRAL }
