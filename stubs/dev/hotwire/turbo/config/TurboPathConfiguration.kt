// Stand-in for the Turbo Android navigation library (dev.hotwire.turbo): see stubs/README.md.
package dev.hotwire.turbo.config

import android.content.Context
import android.net.Uri
import org.json.JSONObject

/**
 * The path rules of a JSON file {"rules": [{"patterns": [regex, ...], "properties": {...}}]}:
 * the properties of every rule with a pattern found in a location's path, later rules winning.
 */
class TurboPathConfiguration private constructor(private val rules: List<Pair<List<Regex>, Map<String, String>>>) {
    class Location(val assetFilePath: String? = null, val remoteFileUrl: String? = null)

    fun properties(location: String): Map<String, String> {
        val path = Uri.parse(location).path ?: ""
        val result = mutableMapOf<String, String>()
        rules.filter { (patterns, _) -> patterns.any { it.containsMatchIn(path) } }
            .forEach { (_, properties) -> result.putAll(properties) }
        return result
    }

    companion object {
        fun load(context: Context, location: Location): TurboPathConfiguration {
            val path = location.assetFilePath ?: return TurboPathConfiguration(emptyList())
            val json = JSONObject(context.assets.open(path).bufferedReader().use { it.readText() })
            val rules = json.getJSONArray("rules")
            return TurboPathConfiguration((0 until rules.length()).map { i ->
                val rule = rules.getJSONObject(i)
                val patterns = rule.getJSONArray("patterns")
                val properties = rule.getJSONObject("properties")
                (0 until patterns.length()).map { Regex(patterns.getString(it)) } to
                    properties.keys().asSequence().associateWith { properties.getString(it) }
            })
        }
    }
}
