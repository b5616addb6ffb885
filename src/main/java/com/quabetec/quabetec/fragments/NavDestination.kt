package com.quabetec.quabetec.fragments

import dev.hotwire.turbo.nav.TurboNavDestination

/**
 * Every screen the main session routes to.
 */
interface NavDestination : TurboNavDestination
