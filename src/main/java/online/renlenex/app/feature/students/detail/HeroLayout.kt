/*
 * Three layout options; their declaration order fixes each ordinal.
 */
package online.renlenex.app.feature.students.detail

enum class HeroLayout { Stacked, Row, Column }
