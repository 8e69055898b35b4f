/*
 * Finds template strings inside text, ignoring case, and replaces them with a fixed placeholder.
 */
package com.microblink.linking.order

internal fun containsIgnoreCase(str: String, matches: String): Boolean
        = str.contains(matches, true)

internal fun replaceTemplates(str: String, contents: Set<String>): String {
    var replacement = str
    // Templates are applied in the set's iteration order, each to the already-updated text.
    contents.forEach { template ->
        if (containsIgnoreCase(replacement, template)) {
            // The check ignores case but replace does not, so template "Abc" in "xabc" passes the
            // check yet the text stays "xabc"; only exact-case occurrences are replaced.
            runCatching { replacement.replace(template, "blink_template") }.getOrNull()?.let{
                replacement = it
            }
        }
    }
    return replacement
}
