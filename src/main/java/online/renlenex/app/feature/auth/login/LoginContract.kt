package online.renlenex.app.feature.auth.login

/** The role a user signs in as. Default for any user without a role pick is [LoginRole.Admin]. */
internal val LoginState.effectiveRole: LoginRole
    get() = role ?: LoginRole.Admin
