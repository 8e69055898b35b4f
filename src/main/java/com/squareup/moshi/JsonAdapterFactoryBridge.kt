package com.squareup.moshi

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type

@Deprecated(
    "this moved to avoid a package name conflict in the Java Platform Module System.",
    ReplaceWith("com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory")
)
class JsonAdapterFactoryBridge : JsonAdapter.Factory {
  /**
   * Every call is forwarded unchanged, so this factory returns exactly what KotlinJsonAdapterFactory
   * returns, including null for unsupported types.
   */
  private val delegate = KotlinJsonAdapterFactory()
  override fun create(
    type: Type,
    annotations: MutableSet<out Annotation>,
    moshi: Moshi
  ): JsonAdapter<*>? {
    return delegate.create(type, annotations, moshi)
  }
}
