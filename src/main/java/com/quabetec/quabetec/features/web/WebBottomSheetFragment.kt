/*
 * Declares the destination for the modal-sheet URI: Turbo's bottom-sheet web fragment, plus the
 * NavDestination behavior.
 */
package com.quabetec.quabetec.features.web

import com.quabetec.quabetec.fragments.NavDestination
import dev.hotwire.turbo.fragments.TurboWebBottomSheetDialogFragment
import dev.hotwire.turbo.nav.TurboNavGraphDestination

@TurboNavGraphDestination(uri = "turbo://fragment/web/modal/sheet")
class WebBottomSheetFragment : TurboWebBottomSheetDialogFragment(), NavDestination
