/*
 * Gson serializer that nests a License three levels deep. serialize builds the innermost object
 * first and wraps it outward, so each builder takes the element made by the step before it. The
 * attributes object goes under "device_info" in the device object, the device object goes under
 * "device" in the licensee object, and that sits under a single top-level "licensee" member. The
 * result has the shape
 * {"licensee":{"device":{"device_info":{...},"idfv":...},"name":...,"token":...}}.
 */
package com.microblink.core.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.microblink.core.License;

import java.lang.reflect.Type;

/**
 * Package-private, so only code in this package can register it with a Gson builder.
 */
final class LicenseSerializer implements JsonSerializer<License> {

    public LicenseSerializer() {}

    @Override
    public JsonElement serialize(final License src,
                                 final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        // The order matters: the attributes must exist before the device object that embeds them,
        // and the device object before the licensee wrapper.
        final JsonElement attributesElement = buildDeviceAttributesJson(src);
        final JsonElement deviceInfoElement = buildDeviceInfoJson(src, attributesElement);
        return buildLicenseeJson(src.name(), src.token(),  deviceInfoElement);
    }

    /**
     * Copies fourteen hardware and system readings into one object with camelCase keys, unlike the
     * snake_case keys one level up; addProperty stores a null string as JSON null.
     */
    public final JsonElement buildDeviceAttributesJson(final License license) {
        final JsonObject attributesObject = new JsonObject();
        attributesObject.addProperty("androidRelease", license.androidRelease());
        attributesObject.addProperty("apiLevel", license.apiLevel());
        attributesObject.addProperty("autofocusSupported", license.autofocusSupported());
        attributesObject.addProperty("cameraHasFlash", license.cameraHasFlash());
        attributesObject.addProperty("cpuPowerIndex", license.cpuPowerIndex());
        attributesObject.addProperty("deviceModel", license.deviceModel());
        attributesObject.addProperty("deviceName", license.deviceName());
        attributesObject.addProperty("manufacturer", license.manufacturer());
        attributesObject.addProperty("maxCPUFrequency", license.maxCPUFrequency());
        attributesObject.addProperty("numberOfCores", license.numberOfCores());
        attributesObject.addProperty("processorABI", license.processorABI());
        attributesObject.addProperty("processorCompatible", license.processorCompatible());
        attributesObject.addProperty("screenHeight", license.screenHeight());
        attributesObject.addProperty("screenWidth", license.screenWidth());
        return attributesObject;
    }

    /**
     * Puts the attributes under "device_info" and adds the identity fields beside them; the "type"
     * key takes the value of src.type().
     */
    public final JsonElement buildDeviceInfoJson(final License src, JsonElement element){
        final JsonObject deviceInfoObject = new JsonObject();
        deviceInfoObject.add("device_info", element);
        deviceInfoObject.addProperty("idfv", src.idfv());
        deviceInfoObject.addProperty("location", src.location());
        deviceInfoObject.addProperty("operating_system", src.os());
        deviceInfoObject.addProperty("sdk_version", src.sdkVersion());
        deviceInfoObject.addProperty("type", src.type());

        return deviceInfoObject;
    }

    /**
     * Builds the outer two levels: name and token sit beside the device object, and the result is
     * wrapped again in an object whose only member is "licensee".
     */
    public final JsonElement buildLicenseeJson(final String licenseName, final String token, JsonElement element){
        final JsonObject licenseeObject = new JsonObject();
        licenseeObject.add("device", element);
        licenseeObject.addProperty("name", licenseName);
        licenseeObject.addProperty("token", token);
        final JsonObject jsonObject = new JsonObject();
        jsonObject.add("licensee", licenseeObject);
        return jsonObject;
    }
}
