// Stand-in for the Turbo Android navigation library (dev.hotwire.turbo): see stubs/README.md.
package dev.hotwire.turbo.visit

enum class TurboVisitAction { ADVANCE, REPLACE }

data class TurboVisitOptions(val action: TurboVisitAction = TurboVisitAction.ADVANCE)
