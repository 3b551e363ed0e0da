/*
 * Converts MobilePaymentsResponse to and from a JSON object with the keys success, payments and
 * summary. Each value goes through a per-field adapter taken from the supplied Moshi. fromJson
 * reads the keys in any order and records which optional keys it saw in a bitmask. It then uses
 * either the plain constructor or a cached defaults constructor.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MobilePaymentsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MobilePaymentsResponse>() {
    /**
     * Key order here fixes the indices that selectName returns, which the when branches in
     * fromJson match on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "payments",
            "summary")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "success")

    private val nullableListOfMobilePaymentItemAdapter:
            JsonAdapter<List<MobilePaymentItem>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            MobilePaymentItem::class.java), emptySet(), "payments")

    private val nullableMobileSummaryDataAdapter: JsonAdapter<MobileSummaryData?> =
            moshi.adapter(MobileSummaryData::class.java, emptySet(), "summary")

    /**
     * Set on the first decode that lacks an optional key and reused after that; volatile so other
     * threads see the stored value.
     */
    @Volatile
    private var constructorRef: Constructor<MobilePaymentsResponse>? = null

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("MobilePaymentsResponse").append(')') }

    override fun fromJson(reader: JsonReader): MobilePaymentsResponse {
        var success: Boolean? = null
        var payments: List<MobilePaymentItem>? = null
        var summary: MobileSummaryData? = null
        // All bits start set, and a bit is cleared when its key is read, even if the JSON value is
        // null: bit 1 for payments, bit 2 for summary. Bit 0 is never cleared because success has
        // no default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A present but null success throws here; an absent success throws later through
                // missingProperty.
                0 -> success = this.booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("success", "success", reader)
                1 -> {
                    payments = this.nullableListOfMobilePaymentItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    summary = this.nullableMobileSummaryDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // The mask equals this only when both optional keys were seen, that is -1 with bits 1 and
        // 2 cleared, so every value can be passed directly.
        if (mask0 == 0xfffffff9.toInt()) {
            return MobilePaymentsResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                payments = payments,
                summary = summary
            )
        }
        // For {"success":true,"payments":[]} the mask ends as 0xfffffffd, so bit 2 stays set.
        // Kotlin's defaults constructor takes the fields, this mask and a marker, and gives
        // summary its declared default.
        val localConstructor = this.constructorRef ?:
                MobilePaymentsResponse::class.java.getDeclaredConstructor(Boolean::class.java,
                List::class.java, MobileSummaryData::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            success ?: throw Util.missingProperty("success", "success", reader),
            payments,
            summary,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: MobilePaymentsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        this.booleanAdapter.toJson(writer, value_.success)
        writer.name("payments")
        // The key is written even when the value is null; whether the null entry appears depends
        // on the writer's serializeNulls setting.
        this.nullableListOfMobilePaymentItemAdapter.toJson(writer, value_.payments)
        writer.name("summary")
        this.nullableMobileSummaryDataAdapter.toJson(writer, value_.summary)
        writer.endObject()
    }
}
