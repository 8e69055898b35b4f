/*
 * Pairs a cached API object with its EntityToken and the runtime class name, so the object can be
 * stored as JSON and later rebuilt as its concrete type. fromJson reads the entity_token fields,
 * loads the class named by class_name through reflection, deserializes api_object into that class,
 * and can optionally post-process the result. cloneObject copies an object by turning it into that
 * JSON and parsing it back.
 */
package com.melmetro.app.SKPersistentCache;

import com.google.gson.JsonObject;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class APICacheObjectWrapper extends IAPIObject {

  public EntityToken entityToken;
  public IAPIObject apiObject;
  public String className;

  public static APICacheObjectWrapper fromJson(String json, boolean withDefaults) {
    try {
      JsonObject jsonObject = GsonUtils.gson.fromJson(json, JsonObject.class);

      JsonObject entityTokenJson = jsonObject.getAsJsonObject("entity_token");
      EntityToken entityToken = new EntityToken();
      entityToken.cacheKey = GsonUtils.getString(entityTokenJson, "cache_key");
      entityToken.cacheVersion = GsonUtils.getString(entityTokenJson, "cache_version");
      entityToken.entityId = GsonUtils.getString(entityTokenJson, "entity_id");

      String className = GsonUtils.getString(jsonObject, "class_name");
      // Class.forName throws if class_name is missing or names a class that cannot be loaded, and
      // the catch below turns that into null.
      Class clazz = Class.forName(className);
      JsonObject apiObjectJson = jsonObject.getAsJsonObject("api_object");
      IAPIObject apiObject = (IAPIObject) GsonUtils.gson.fromJson(apiObjectJson, clazz);
      if (withDefaults && apiObject instanceof PostProcessable) {
        ((PostProcessable) apiObject).postProcess();
      }
      return new APICacheObjectWrapper(entityToken, apiObject, className);
    } catch (Exception e) {
      // Any failure while parsing, looking up the class or casting yields null rather than an
      // exception, so callers must check for null.
      return null;
    }
  }

  public APICacheObjectWrapper() {
  }

  public APICacheObjectWrapper(EntityToken entityToken, IAPIObject apiObject) {
    this.entityToken = entityToken;
    this.apiObject = apiObject;
    // apiObject must not be null here, because its class name is read at once.
    this.className = apiObject.getClass().getName();
  }

  @Override
  public APICacheObjectWrapper cloneObject(boolean withPostprocessing) {
    // copy by round-tripping through the JSON form
    String json = this.toString();
    return APICacheObjectWrapper.fromJson(json, withPostprocessing);
  }

  public APICacheObjectWrapper(EntityToken entityToken, IAPIObject apiObject, String className) {
    this.entityToken = entityToken;
    this.apiObject = apiObject;
    this.className = className;
  }
}
