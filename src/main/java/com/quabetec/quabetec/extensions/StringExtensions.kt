package com.quabetec.quabetec.extensions

/**
 * The prefix is cut by length and never checked, so the string must start with BASE_URL.
 * "{base}/a?x=1" gives "/a".
 */
fun String.getPathWithoutQueryParams(BASE_URL: String): String {
    return this.substring(BASE_URL.length).split("\\?".toRegex())[0]
}

fun String.getPathWithoutQueryParamsAndAnchor(BASE_URL: String): String {
    // Anchor first, then query: "{base}/a?x#y" gives "/a".
    return this.substring(BASE_URL.length).split("#".toRegex())[0].split("\\?".toRegex())[0]
}

fun String.getPathWithoutAnchor(BASE_URL: String): String {
    return this.substring(BASE_URL.length).split("#".toRegex())[0]
}

// A URL that doesn't contain the base URL is not split and stays a single part; one that
// contains it only further in, such as in a query parameter, keeps a first part too
fun String.isForeignSite(BASE_URL: String): Boolean {
    val regex = Regex(BASE_URL)
    val parts: List<String> = split(regex)

    return parts.size == 1 || parts[0].isNotEmpty()
}
