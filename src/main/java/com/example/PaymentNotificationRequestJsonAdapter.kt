/*
 * Converts PaymentNotificationRequest to and from JSON objects with Moshi, matching each
 * snake_case key to a constructor parameter. fromJson reads keys in any order into local nullable
 * slots. It rejects JSON null for non-null fields, skips unknown keys, and records in a bit mask
 * which defaulted fields were present. When both defaulted fields were read, it calls the ordinary
 * constructor. Otherwise it builds the object through the Kotlin default-argument constructor,
 * which it looks up once by reflection and caches in constructorRef. toJson writes all ten fields
 * in the declared order.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PaymentNotificationRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PaymentNotificationRequest>() {
    /**
     * Positions here are the indices selectName returns, so the when branches in fromJson must
     * keep this same order. Adding a key means adding a branch with the matching index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "source_app",
        "collection_method",
        "package_name",
        "payer_name",
        "amount_text",
        "amount",
        "currency",
        "raw_message",
        "notification_hash",
        "detected_at"
    )

    /**
     * Shared by all nine non-null String fields.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "sourceApp")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.javaObjectType, emptySet(), "packageName")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "amount")
    @Volatile
    private var constructorRef: Constructor<PaymentNotificationRequest>? = null

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("PaymentNotificationRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): PaymentNotificationRequest? {
        var sourceApp: String? = null
        var collectionMethod: String? = null
        var packageName: String? = null
        var payerName: String? = null
        var amountText: String? = null
        var amount: Double? = null
        var currency: String? = null
        var rawMessage: String? = null
        var notificationHash: String? = null
        var detectedAt: String? = null
        // Bit i stands for constructor parameter i, and starting at -1 sets every bit. Only bits 1
        // (collectionMethod) and 2 (packageName) are ever cleared, each when its key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    sourceApp = this.stringAdapter.fromJson(reader)
                    // A JSON null for a required string is reported at once with both the Kotlin
                    // and JSON names, rather than later as a missing property.
                    if (sourceApp == null) {
                        throw Util.unexpectedNull("sourceApp", "source_app", reader)
                    }
                }

                1 -> {
                    collectionMethod = this.stringAdapter.fromJson(reader)
                    if (collectionMethod == null) {
                        throw Util.unexpectedNull("collectionMethod", "collection_method", reader)
                    }
                    // The bit is cleared only after a non-null value is stored, which is what
                    // makes collectionMethod!! below hold.
                    mask0 = mask0 and (1 shl 1).inv()
                }

                2 -> {
                    packageName = this.nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even for an explicit JSON null, so "package_name": null
                    // counts as present.
                    mask0 = mask0 and (1 shl 2).inv()
                }

                3 -> {
                    payerName = this.stringAdapter.fromJson(reader)
                    if (payerName == null) {
                        throw Util.unexpectedNull("payerName", "payer_name", reader)
                    }
                }

                4 -> {
                    amountText = this.stringAdapter.fromJson(reader)
                    if (amountText == null) {
                        throw Util.unexpectedNull("amountText", "amount_text", reader)
                    }
                }

                5 -> {
                    amount = this.doubleAdapter.fromJson(reader)
                    if (amount == null) {
                        throw Util.unexpectedNull("amount", "amount", reader)
                    }
                }

                6 -> {
                    currency = this.stringAdapter.fromJson(reader)
                    if (currency == null) {
                        throw Util.unexpectedNull("currency", "currency", reader)
                    }
                }

                7 -> {
                    rawMessage = this.stringAdapter.fromJson(reader)
                    if (rawMessage == null) {
                        throw Util.unexpectedNull("rawMessage", "raw_message", reader)
                    }
                }

                8 -> {
                    notificationHash = this.stringAdapter.fromJson(reader)
                    if (notificationHash == null) {
                        throw Util.unexpectedNull("notificationHash", "notification_hash", reader)
                    }
                }

                9 -> {
                    detectedAt = this.stringAdapter.fromJson(reader)
                    if (detectedAt == null) {
                        throw Util.unexpectedNull("detectedAt", "detected_at", reader)
                    }
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // For an unknown key, both the name and its value are consumed so the reader
                    // stays aligned on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff9 is -1 with bits 1 and 2 cleared (binary ...11111001), meaning both
        // collection_method and package_name appeared. Example: if only collection_method is
        // present, the mask is 0xfffffffd, which takes the reflective branch.
        if (mask0 == 0xfffffff9.toInt()) {
            if (sourceApp == null) {
                throw Util.missingProperty("sourceApp", "source_app", reader)
            }
            // With both optional keys seen, the ordinary constructor is used without reflection.
            // Each required value still throws missingProperty if its key never appeared.
            return PaymentNotificationRequest(
                sourceApp = sourceApp,
                collectionMethod = collectionMethod!!,
                packageName = packageName,
                payerName = payerName ?: throw Util.missingProperty("payerName", "payer_name", reader),
                amountText = amountText ?: throw Util.missingProperty("amountText", "amount_text", reader),
                amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
                currency = currency ?: throw Util.missingProperty("currency", "currency", reader),
                rawMessage = rawMessage ?: throw Util.missingProperty("rawMessage", "raw_message", reader),
                notificationHash = notificationHash ?: throw Util.missingProperty("notificationHash", "notification_hash", reader),
                detectedAt = detectedAt ?: throw Util.missingProperty("detectedAt", "detected_at", reader)
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructorRef = this.constructorRef
            // The constructor looked up here takes the ten parameters, then the Int mask and a
            // marker argument. It applies the declared defaults for parameters whose mask bit is
            // still set.
            val localConstructor: Constructor<PaymentNotificationRequest> = localConstructorRef ?:
                PaymentNotificationRequest::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // collectionMethod and packageName may be null here. Because their bits are still set
            // in mask0, those arguments are ignored and the declared defaults are used. Required
            // fields are checked in parameter order, so the first missing one is the one reported.
            return localConstructor.newInstance(
                sourceApp ?: throw Util.missingProperty("sourceApp", "source_app", reader),
                collectionMethod,
                packageName,
                payerName ?: throw Util.missingProperty("payerName", "payer_name", reader),
                amountText ?: throw Util.missingProperty("amountText", "amount_text", reader),
                amount ?: throw Util.missingProperty("amount", "amount", reader),
                currency ?: throw Util.missingProperty("currency", "currency", reader),
                rawMessage ?: throw Util.missingProperty("rawMessage", "raw_message", reader),
                notificationHash ?: throw Util.missingProperty("notificationHash", "notification_hash", reader),
                detectedAt ?: throw Util.missingProperty("detectedAt", "detected_at", reader),
                mask0,
                null
            )
        }
    }

    /**
     * Writes every property, with a null packageName going through the nullable adapter. A null
     * value_ itself is rejected because this adapter does not accept null.
     */
    override fun toJson(writer: JsonWriter, value_: PaymentNotificationRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("source_app")
        this.stringAdapter.toJson(writer, value_.sourceApp)
        writer.name("collection_method")
        this.stringAdapter.toJson(writer, value_.collectionMethod)
        writer.name("package_name")
        this.nullableStringAdapter.toJson(writer, value_.packageName)
        writer.name("payer_name")
        this.stringAdapter.toJson(writer, value_.payerName)
        writer.name("amount_text")
        this.stringAdapter.toJson(writer, value_.amountText)
        writer.name("amount")
        this.doubleAdapter.toJson(writer, value_.amount)
        writer.name("currency")
        this.stringAdapter.toJson(writer, value_.currency)
        writer.name("raw_message")
        this.stringAdapter.toJson(writer, value_.rawMessage)
        writer.name("notification_hash")
        this.stringAdapter.toJson(writer, value_.notificationHash)
        writer.name("detected_at")
        this.stringAdapter.toJson(writer, value_.detectedAt)
        writer.endObject()
    }
}
