/*
 * Maps server user info to the domain AuthUser field by field.
 */
@file:JvmName("AuthRepositoryImplKt")

package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.UserInfoDto
import online.renlenex.app.domain.model.AuthUser

/**
 * toSet drops any duplicate permissions, and the other fields pass through unchanged.
 */
fun UserInfoDto.toAuthUser(): AuthUser =
    AuthUser(
        id = id,
        email = email,
        role = role,
        organizationId = organizationId,
        campusId = campusId,
        permissions = permissions.toSet(),
        mustChangePassword = mustChangePassword,
    )
