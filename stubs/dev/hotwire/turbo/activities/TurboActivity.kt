// Stand-in for the Turbo Android navigation library (dev.hotwire.turbo), which no registry here
// serves: only the members this app calls, written from its calls.
package dev.hotwire.turbo.activities

import dev.hotwire.turbo.delegates.TurboActivityDelegate

interface TurboActivity {
    var delegate: TurboActivityDelegate
}
