/*
 * Holds Compose content as top-level lambda values: an overflow-menu icon, two menu item labels,
 * and four preview bodies. Each preview builds a register state, wires callbacks that do nothing
 * and a remembered snackbar host, then renders CertificateRegisterContent with them. Three
 * previews use sampleRegisterState, and the empty one builds its state directly.
 */
package online.renlenex.app.feature.certificates

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Composable lambdas used by the certificate register screen and its previews.
 */
internal val moreActionsIcon: @Composable () -> Unit =
    @Composable { Icon(Icons.Outlined.MoreVert, contentDescription = "More actions") }

internal val reissueDuplicateText: @Composable () -> Unit =
    @Composable { Text("Reissue as duplicate") }

internal val cancelCertificateText: @Composable () -> Unit =
    @Composable {
        // The color is read from MaterialTheme at composition time, so this label follows whatever
        // color scheme the surrounding theme supplies.
        Text("Cancel certificate", color = MaterialTheme.colorScheme.error)
    }

internal val previewRegisterScreen1: @Composable () -> Unit =
    @Composable {
        val state = sampleRegisterState()
        // remember keeps one lambda instance across recompositions, and the lambda discards every
        // intent, so interacting with the preview changes nothing.
        val onIntent = remember { { _: CertificateRegisterIntent -> Unit } }
        val onBack = remember { {} }
        // Remembering the host keeps one snackbar queue for the life of this preview instead of a
        // new one on each recomposition.
        val snackbarHostState = remember { SnackbarHostState() }
        CertificateRegisterContent(state, onIntent, onBack, snackbarHostState)
    }

internal val previewRegisterScreen2: @Composable () -> Unit =
    @Composable {
        val state = sampleRegisterState()
        val onIntent = remember { { _: CertificateRegisterIntent -> Unit } }
        val onBack = remember { {} }
        val snackbarHostState = remember { SnackbarHostState() }
        CertificateRegisterContent(state, onIntent, onBack, snackbarHostState)
    }

internal val previewRegisterScreen3: @Composable () -> Unit =
    @Composable {
        val state = sampleRegisterState()
        val onIntent = remember { { _: CertificateRegisterIntent -> Unit } }
        val onBack = remember { {} }
        val snackbarHostState = remember { SnackbarHostState() }
        CertificateRegisterContent(state, onIntent, onBack, snackbarHostState)
    }

internal val previewRegisterScreenEmpty: @Composable () -> Unit =
    @Composable {
        // Uses the constructor with false as its only argument instead of sampleRegisterState,
        // which gives the empty case.
        val state = CertificateRegisterState(false)
        val onIntent = remember { { _: CertificateRegisterIntent -> Unit } }
        val onBack = remember { {} }
        val snackbarHostState = remember { SnackbarHostState() }
        CertificateRegisterContent(state, onIntent, onBack, snackbarHostState)
    }
