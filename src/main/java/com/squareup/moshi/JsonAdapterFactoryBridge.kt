package com.squareup.moshi

import adapters.DelegateAdapterFactory
import java.lang.reflect.Type

@Deprecated(
    "this moved to avoid a package name conflict in the Java Platform Module System.",
    ReplaceWith("com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory")
)
class JsonAdapterFactoryBridge : JsonAdapter.Factory {
  /**
   * Every call is forwarded unchanged, so this factory returns exactly what DelegateAdapterFactory
   * returns, including null for unsupported types.
   */
  private val delegate = DelegateAdapterFactory()
  override fun create(
    type: Type,
    annotations: Set<Annotation>,
    moshi: Moshi
  ): JsonAdapter<*>? {
    return delegate.create(type, annotations, moshi)
  }
}
