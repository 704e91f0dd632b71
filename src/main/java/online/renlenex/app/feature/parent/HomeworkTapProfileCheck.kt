/*
 * Reports whether the parent state holds a profile, returning false when the profile is null.
 */
package online.renlenex.app.feature.parent

private class HomeworkTapProfileCheck : suspend (ParentState) -> Boolean {
    override suspend fun invoke(state: ParentState): Boolean = state.profile != null
}
