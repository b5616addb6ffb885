package com.quabetec.quabetec.features.web

import dev.hotwire.turbo.nav.TurboNavGraphDestination

/**
 * The site's home page: a web screen of its own route, with everything from WebFragment.
 */
@TurboNavGraphDestination(uri = "turbo://fragment/web/home")
class WebHomeFragment : WebFragment()
