/*
 * Maps MobilePaymentItem to and from a JSON object whose twelve keys match the property names.
 * fromJson matches each key against options, reads its value with one of four adapters obtained
 * from Moshi, and keeps it in a nullable local; each key for a property with a default also clears
 * that property's bit in mask0. After endObject, the five required values are checked. The object
 * is then built through the primary constructor if every defaultable key appeared, or otherwise
 * through the cached default-argument constructor. toJson writes all twelve keys in declaration
 * order.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MobilePaymentItemJsonAdapter(moshi: Moshi) : JsonAdapter<MobilePaymentItem>() {
    /**
     * selectName returns a key's position in this list, so the order must match the when branches
     * and the constructor parameter order that the mask bits follow.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "source_app",
            "collection_method", "payer_name", "amount", "amount_text", "currency",
            "security_code", "verified_at", "verified_by_name", "device_name",
            "detected_at")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "id")

    /**
     * Shared by source_app, payer_name and currency. A JSON null comes back as null, and the elvis
     * in fromJson turns it into unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "source_app")

    /**
     * Shared by all seven optional String properties. A JSON null is accepted and stored as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "collection_method")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "amount")

    /**
     * Filled by the first fromJson call that lacks at least one optional key. It is volatile so
     * other threads see the stored value, and concurrent first calls only repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MobilePaymentItem>? = null

    /**
     * The capacity of 39 is the exact length of the result: 21 + 17 + 1 characters.
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("MobilePaymentItem").append(')') }

    override fun fromJson(reader: JsonReader): MobilePaymentItem {
        var id: Long? = null
        var source_app: String? = null
        var collection_method: String? = null
        var payer_name: String? = null
        var amount: Double? = null
        var amount_text: String? = null
        var currency: String? = null
        var security_code: String? = null
        var verified_at: String? = null
        var verified_by_name: String? = null
        var device_name: String? = null
        var detected_at: String? = null
        // Starts with every bit set, meaning "use the default" for every parameter; bit n belongs
        // to constructor parameter n.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A required key fails as soon as its value is JSON null, while a required key
                // that never appears is caught only after endObject. If a key repeats, the last
                // value wins.
                0 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> source_app = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "source_app", "source_app", reader)
                2 -> {
                    // Present in the JSON, so its default value is not used
                    collection_method = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> payer_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "payer_name", "payer_name", reader)
                4 -> amount = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount",
                        "amount", reader)
                5 -> {
                    // Present in the JSON, so its default value is not used
                    amount_text = nullableStringAdapter.fromJson(reader)
                    // amount_text is parameter 5, so its bit is 0x20 (1 shl 5). An explicit null
                    // still clears the bit and suppresses the default.
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> currency = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "currency", "currency", reader)
                7 -> {
                    // Present in the JSON, so its default value is not used
                    security_code = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    // Present in the JSON, so its default value is not used
                    verified_at = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    // Present in the JSON, so its default value is not used
                    verified_by_name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    // Present in the JSON, so its default value is not used
                    device_name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    // Present in the JSON, so its default value is not used
                    detected_at = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a nested object or array whole, so unlisted keys of any
                    // shape are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All optional fields were present: use the primary constructor directly
        if (mask0 == 0xfffff05b.toInt()) {
            // The optional bits 2, 5, 7, 8, 9, 10 and 11 sum to 0xFA4, and -1 with those bits
            // cleared is 0xfffff05b. This branch therefore runs only when all seven optional keys
            // appeared, even if some of them held null.
            return MobilePaymentItem(
                id = id ?. toLong() ?: throw Util.missingProperty("id", "id", reader),
                source_app = source_app ?: throw Util.missingProperty("source_app", "source_app",
                        reader),
                collection_method = collection_method,
                payer_name = payer_name ?: throw Util.missingProperty("payer_name", "payer_name",
                        reader),
                amount = amount ?. toDouble() ?: throw Util.missingProperty("amount", "amount",
                        reader),
                amount_text = amount_text,
                currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
                security_code = security_code,
                verified_at = verified_at,
                verified_by_name = verified_by_name,
                device_name = device_name,
                detected_at = detected_at,
            )
        } else {
            // Takes fourteen parameter types: the twelve properties, with Long and Double as
            // primitives, then the Int mask and the marker type.
            val constructorRef = this.constructorRef ?:
                    MobilePaymentItem::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
                        String::class.java, String::class.java, String::class.java,
                        Double::class.javaPrimitiveType, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // Absent optional keys are passed as null with their bit still set, so the constructor
            // substitutes the declared default. The trailing null fills the marker slot.
            return constructorRef.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                source_app ?: throw Util.missingProperty("source_app", "source_app", reader),
                collection_method,
                payer_name ?: throw Util.missingProperty("payer_name", "payer_name", reader),
                amount ?: throw Util.missingProperty("amount", "amount", reader),
                amount_text,
                currency ?: throw Util.missingProperty("currency", "currency", reader),
                security_code,
                verified_at,
                verified_by_name,
                device_name,
                detected_at,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: MobilePaymentItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.name("source_app")
        stringAdapter.toJson(writer, value_.source_app)
        // Each nullable key is always named, but Moshi's writer drops a null value together with
        // its name unless serializeNulls is on. Reading the output back then restores the null
        // defaults.
        writer.name("collection_method")
        nullableStringAdapter.toJson(writer, value_.collection_method)
        writer.name("payer_name")
        stringAdapter.toJson(writer, value_.payer_name)
        writer.name("amount")
        doubleAdapter.toJson(writer, value_.amount)
        writer.name("amount_text")
        nullableStringAdapter.toJson(writer, value_.amount_text)
        writer.name("currency")
        stringAdapter.toJson(writer, value_.currency)
        writer.name("security_code")
        nullableStringAdapter.toJson(writer, value_.security_code)
        writer.name("verified_at")
        nullableStringAdapter.toJson(writer, value_.verified_at)
        writer.name("verified_by_name")
        nullableStringAdapter.toJson(writer, value_.verified_by_name)
        writer.name("device_name")
        nullableStringAdapter.toJson(writer, value_.device_name)
        writer.name("detected_at")
        nullableStringAdapter.toJson(writer, value_.detected_at)
        writer.endObject()
    }
}
