// Stand-in for the phosphor icons library (com.adamglin:phosphor-icon, served by no registry here),
// not part of the product: the "Regular" weight group.
package com.adamglin.phosphoricons

import com.adamglin.PhosphorIcons

/** Icons of the regular weight. */
object RegularGroup

val PhosphorIcons.Regular: RegularGroup get() = RegularGroup
