/*
 * Converts MobileAccountBusinessData to and from JSON with Moshi. fromJson reads fields by
 * matching names against a fixed options table and tracks in a bitmask which defaulted fields were
 * present. It then calls the public constructor when all defaulted fields were present; otherwise
 * it calls Kotlin's synthetic defaults constructor through a cached reflective Constructor. toJson
 * writes all eight fields in a fixed order.
 */
package com.example

import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
class MobileAccountBusinessDataJsonAdapter(
    moshi: com.squareup.moshi.Moshi
) : com.squareup.moshi.JsonAdapter<MobileAccountBusinessData>() {
    /**
     * The order here gives the indices that selectName returns, and the when branches in fromJson
     * depend on it. Reordering these names requires changing those branches to match.
     */
    private val options: com.squareup.moshi.JsonReader.Options =
            com.squareup.moshi.JsonReader.Options.of("id", "name", "whatsapp_number",
            "license_status", "license_expires_at", "remaining_days", "remaining_hours",
            "ntfy_global_enabled")

    private val intAdapter: com.squareup.moshi.JsonAdapter<Int> =
            moshi.adapter(Int::class.java, kotlin.collections.emptySet(), "id")

    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> =
            moshi.adapter(String::class.java, kotlin.collections.emptySet(), "name")

    /**
     * One nullable String adapter serves all three optional string fields, and one nullable Int
     * adapter serves both remaining_* fields.
     */
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
            moshi.adapter(String::class.java, kotlin.collections.emptySet(), "whatsapp_number")

    private val nullableIntAdapter: com.squareup.moshi.JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, kotlin.collections.emptySet(), "remaining_days")

    private val booleanAdapter: com.squareup.moshi.JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, kotlin.collections.emptySet(), "ntfy_global_enabled")

    @Volatile
    private var constructorRef: Constructor<MobileAccountBusinessData>? = null
    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("MobileAccountBusinessData").append(')')
        }

    /**
     * Required fields throw if present as null or if missing altogether. Unknown names are skipped
     * together with their values.
     */
    override fun fromJson(reader: com.squareup.moshi.JsonReader): MobileAccountBusinessData {
        var id: Int? = null
        var name: String? = null
        var whatsapp_number: String? = null
        var license_status: String? = null
        var license_expires_at: String? = null
        var remaining_days: Int? = null
        var remaining_hours: Int? = null
        // This false is only a placeholder; when the key is absent, bit 7 stays set and the
        // constructor's default of true is used instead.
        var ntfy_global_enabled: Boolean = false
        // Starts with every bit set. Bits 2 to 7 stand for whatsapp_number through
        // ntfy_global_enabled in constructor order, and each one is cleared when its key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the options index, or -1 for a name not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null for id throws instead of being stored.
                0 -> {
                id = intAdapter.fromJson(reader) ?:
                        throw com.squareup.moshi.internal.Util.unexpectedNull("id", "id",
                        reader)
                }
                1 -> {
                name = stringAdapter.fromJson(reader) ?:
                        throw com.squareup.moshi.internal.Util.unexpectedNull("name", "name",
                        reader)
                }
                // Clearing bit 2 marks this field as supplied, so an explicit null stays null
                // rather than taking the default.
                2 -> {
                // An explicit value, null included, replaces the default
                whatsapp_number = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0x00000004.inv()}
                3 -> {
                // An explicit value, null included, replaces the default
                license_status = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0x00000008.inv()}
                4 -> {
                // An explicit value, null included, replaces the default
                license_expires_at = nullableStringAdapter.fromJson(reader)
                mask0 = mask0 and 0x00000010.inv()}
                5 -> {
                // An explicit value, null included, replaces the default
                remaining_days = nullableIntAdapter.fromJson(reader)
                mask0 = mask0 and 0x00000020.inv()}
                6 -> {
                // An explicit value, null included, replaces the default
                remaining_hours = nullableIntAdapter.fromJson(reader)
                mask0 = mask0 and 0x00000040.inv()}
                // ntfy_global_enabled rejects an explicit null, yet it still has a default when
                // the key is missing.
                7 -> {
                ntfy_global_enabled = booleanAdapter.fromJson(reader) ?:
                        throw com.squareup.moshi.internal.Util.unexpectedNull("ntfy_global_enabled", "ntfy_global_enabled", reader)
                mask0 = mask0 and 0x00000080.inv()}
                else -> {
                }
            }
        }
        reader.endObject()
        // The mask equals this value only when bits 2 to 7 are all cleared, that is, when all six
        // defaulted fields appeared; bits 0, 1 and 8 and up are never touched. For example, JSON
        // with only id, name and ntfy_global_enabled leaves the mask as the value with only bit 7
        // cleared, so the else branch runs.
        return if (mask0 == 0xFFFFFF03.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            MobileAccountBusinessData(
                id = id ?: throw
                        com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
                name = name ?: throw
                        com.squareup.moshi.internal.Util.missingProperty("name", "name",
                        reader),
                whatsapp_number = whatsapp_number,
                license_status = license_status,
                license_expires_at = license_expires_at,
                remaining_days = remaining_days,
                remaining_hours = remaining_hours,
                ntfy_global_enabled = ntfy_global_enabled
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<MobileAccountBusinessData> =
                    this.constructorRef ?: MobileAccountBusinessData::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the synthetic constructor which parameters to replace with defaults.
            // In the example above, license_status becomes "active" and ntfy_global_enabled keeps
            // the parsed value; the trailing null fills the marker parameter.
            localConstructor.newInstance(
                id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id",
                    reader),
                name ?: throw com.squareup.moshi.internal.Util.missingProperty("name",
                    "name", reader),
                whatsapp_number,
                license_status,
                license_expires_at,
                remaining_days,
                remaining_hours,
                ntfy_global_enabled,
                mask0,
                null
            )
        }
    }

    /**
     * A null value is rejected here; the nullSafe wrapper handles null values instead.
     */
    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: MobileAccountBusinessData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property name is written, including optional ones. Whether a null value appears in
        // the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)

        writer.name("name")
        stringAdapter.toJson(writer, value_.name)

        writer.name("whatsapp_number")
        nullableStringAdapter.toJson(writer, value_.whatsapp_number)

        writer.name("license_status")
        nullableStringAdapter.toJson(writer, value_.license_status)

        writer.name("license_expires_at")
        nullableStringAdapter.toJson(writer, value_.license_expires_at)

        writer.name("remaining_days")
        nullableIntAdapter.toJson(writer, value_.remaining_days)

        writer.name("remaining_hours")
        nullableIntAdapter.toJson(writer, value_.remaining_hours)

        writer.name("ntfy_global_enabled")
        booleanAdapter.toJson(writer, value_.ntfy_global_enabled)

        writer.endObject()
    }
}
