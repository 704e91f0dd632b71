/*
 * Converts a remote user DTO into the domain AppUser model.
 */
package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.UserResponseDto
import online.renlenex.app.domain.model.AppUser

/**
 * Only role is renamed, to roleName; all other fields pass through unchanged.
 */
internal fun UserResponseDto.toAppUser(): AppUser = AppUser(
    id = id,
    email = email,
    roleName = role,
    campusId = campusId,
    isActive = isActive,
    employeeId = employeeId,
    name = name,
    photoUrl = photoUrl,
    mustChangePassword = mustChangePassword,
    lastLoginAt = lastLoginAt
)
