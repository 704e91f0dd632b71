/*
 * Holds the composable lambdas for the parent claim screen as fields of one object, so each is
 * built once, when the object is first used. Each preview body makes a ParentClaimState with only
 * the fields its case needs. It passes that state to CompactClaim or WideClaim along with NoInsets
 * and two empty callbacks. Each Surface field reads its body field only when it composes, so the
 * order of the fields does not matter.
 */
package online.renlenex.app.feature.parent

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FamilyRestroom
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AuthBadge

// Shared composable lambdas for the parent claim badge and the claim screen previews,
// each preview body paired with the PreviewSurface lambda that wraps it.
@Suppress("ktlint:standard:class-naming")
internal object ComposableSingletonsParentClaimScreenKt {
    /**
     * The first argument is the Compose group key; false marks a body
     * with no changing captures, so keep these bodies free of outside state.
     */
    internal var claimBadge: @Composable () -> Unit = composableLambdaInstance(
        1115675844,
        false,
    ) @Composable {
        // The tint is read from MaterialTheme at composition, so the badge follows whatever theme
        // wraps it.
        AuthBadge(Icons.Outlined.FamilyRestroom, MaterialTheme.extendedColors.tints.plum)
    } as @Composable () -> Unit

    internal var compactCodeClaim: @Composable () -> Unit = composableLambdaInstance(
        528817156,
        false,
    ) @Composable {

        // Only the code is set, so every other field keeps its ParentClaimState default.
        val state = ParentClaimState(code = "K7M-4Q2")

        // The two empty lambdas are the callbacks, so any action taken in the preview has no
        // effect.
        CompactClaim(
            state,
            NoInsets,
            { },
            { },
        )
    } as @Composable () -> Unit

    internal var compactCodeClaimSurface: @Composable () -> Unit = composableLambdaInstance(
        441373746,
        false,
    ) @Composable {

        // The body is read from the var each time this composes, so assigning a new lambda to
        // compactCodeClaim changes what this surface shows.
        PreviewSurface(compactCodeClaim)
    } as @Composable () -> Unit

    internal var compactSubmittingErrorClaim: @Composable () -> Unit = composableLambdaInstance(
        -1568659719,
        false,
    ) @Composable {

        // isSubmitting and error are both set, so one preview shows the busy state and the error
        // message together.
        val state = ParentClaimState(
            admissionNo = "ADM-2-00034",
            dateOfBirth = "2015-03-14",
            phone = "9000000001",
            isSubmitting = true,
            error = "Those details don't match our records.",

            )

        CompactClaim(
            state,
            NoInsets,
            { },
            { },
        )
    } as @Composable () -> Unit

    internal var compactSubmittingErrorClaimSurface: @Composable () -> Unit = composableLambdaInstance(
        875960359,
        false,
    ) @Composable {

        PreviewSurface(compactSubmittingErrorClaim)
    } as @Composable () -> Unit

    internal var wideCodeClaim: @Composable () -> Unit = composableLambdaInstance(
        -1338521012,
        false,
    ) @Composable {
        // This uses the same code-only state as the compact preview, so the two previews differ
        // only in layout.
        val state = ParentClaimState(code = "K7M-4Q2")

        WideClaim(
            state,
            NoInsets,
            { },
            { },
        )
    } as @Composable () -> Unit

    internal var wideCodeClaimSurface: @Composable () -> Unit = composableLambdaInstance(
        527707898,
        false,
    ) @Composable {

        PreviewSurface(wideCodeClaim)
    } as @Composable () -> Unit

    internal var wideCodeClaim2: @Composable () -> Unit = composableLambdaInstance(
        628157008,
        false,
    ) @Composable {

        // This matches wideCodeClaim's state but is its own instance with its own group key.
        val state = ParentClaimState(code = "K7M-4Q2")

        WideClaim(
            state,
            NoInsets,
            { },
            { },
        )

    } as @Composable () -> Unit

    internal var wideCodeClaimSurface2: @Composable () -> Unit = composableLambdaInstance(
        -1222190210,
        false,
    ) @Composable {

        PreviewSurface(wideCodeClaim2)
    } as @Composable () -> Unit

    internal var compactSubmittingClaim: @Composable () -> Unit = composableLambdaInstance(
        777688728,
        false,
    ) @Composable {

        // Only isSubmitting is set, so the busy state shows with empty details and no error.
        val state = ParentClaimState(isSubmitting = true)

        CompactClaim(
            state,
            NoInsets,
            { },
            { },
        )
    } as @Composable () -> Unit

    internal var compactSubmittingClaimSurface: @Composable () -> Unit = composableLambdaInstance(
        -748500182,
        false,
    ) @Composable {

        PreviewSurface(compactSubmittingClaim)
    } as @Composable () -> Unit
}
