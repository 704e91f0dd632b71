/*
 * Converts a remote campus record into the domain Campus, copying every field except
 * organizationId.
 */
@file:JvmName("CampusDtoKt")

package online.renlenex.app.data.remote.dto

import online.renlenex.app.domain.model.Campus

fun CampusDto.toCampus() = Campus(
    id = id,
    name = name,
    code = code,
    address = address,
    parentCampusId = parentCampusId
)
