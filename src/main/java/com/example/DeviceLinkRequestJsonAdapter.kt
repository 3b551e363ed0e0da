/*
 * Converts DeviceLinkRequest to and from a JSON object with four snake_case string keys. One
 * String adapter, fetched from Moshi at construction, serves both directions. Reading matches keys
 * by index against a precomputed Options table, and writing emits the keys in a fixed order. Every
 * field is required and non-null: an explicit JSON null fails as soon as it is read, and a missing
 * key fails after the object closes.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeviceLinkRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeviceLinkRequest>() {

    /**
     * The key order fixes the index that selectName returns: 0 is link_code and 3 is
     * android_version. If these are reordered, the when branches in fromJson must be reordered to
     * match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "link_code",
        "payment_app",
        "device_name",
        "android_version",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "linkCode",
    )

    /**
     * The capacity of 39 is exactly the length of the built text: 21 characters for the prefix, 17
     * for the type name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("DeviceLinkRequest").append(')') }

    override fun fromJson(reader: JsonReader): DeviceLinkRequest {
        var linkCode: String? = null
        var paymentApp: String? = null
        var deviceName: String? = null
        var androidVersion: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key gives -1, and both its name and its value are skipped, nested
                    // objects and arrays included, so the reader is left at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    linkCode = stringAdapter.fromJson(reader)
                    // An explicit JSON null is rejected here with both the Kotlin and JSON names,
                    // which keeps it distinct from the missing-key error raised after the loop.
                    if (linkCode == null) throw Util.unexpectedNull("linkCode", "link_code", reader)
                }
                1 -> {
                    paymentApp = stringAdapter.fromJson(reader)
                    if (paymentApp == null) throw Util.unexpectedNull("paymentApp", "payment_app", reader)
                }
                2 -> {
                    deviceName = stringAdapter.fromJson(reader)
                    if (deviceName == null) throw Util.unexpectedNull("deviceName", "device_name", reader)
                }
                3 -> {
                    androidVersion = stringAdapter.fromJson(reader)
                    if (androidVersion == null) throw Util.unexpectedNull("androidVersion", "android_version", reader)
                }
            }
        }
        reader.endObject()
        // These checks run after endObject, so an absent key is reported only once the whole
        // object has been consumed. A duplicate key simply overwrites the earlier value.
        if (linkCode == null) throw Util.missingProperty("linkCode", "link_code", reader)
        if (paymentApp == null) throw Util.missingProperty("paymentApp", "payment_app", reader)
        if (deviceName == null) throw Util.missingProperty("deviceName", "device_name", reader)
        if (androidVersion == null) throw Util.missingProperty("androidVersion", "android_version", reader)
        return DeviceLinkRequest(
            linkCode = linkCode,
            paymentApp = paymentApp,
            deviceName = deviceName,
            androidVersion = androidVersion,
        )
    }

    override fun toJson(writer: JsonWriter, value_: DeviceLinkRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("link_code")
        stringAdapter.toJson(writer, value_.linkCode)
        writer.name("payment_app")
        stringAdapter.toJson(writer, value_.paymentApp)
        writer.name("device_name")
        stringAdapter.toJson(writer, value_.deviceName)
        writer.name("android_version")
        stringAdapter.toJson(writer, value_.androidVersion)
        writer.endObject()
    }
}
