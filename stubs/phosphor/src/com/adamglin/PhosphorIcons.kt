// Stand-in for the phosphor icons library (com.adamglin:phosphor-icon, served by no registry here),
// not part of the product: only the icon the program uses, drawn as a plain placeholder shape.
package com.adamglin

/** The icon set's root. */
object PhosphorIcons
