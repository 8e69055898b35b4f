/*
 * Two marker objects form a closed set, so a when over them needs no else branch.
 */
package com.melmetro.compose.theme

sealed interface ComposeSingletons {
   object DefaultSingleton : ComposeSingletons

   object FallbackSingleton : ComposeSingletons
}
