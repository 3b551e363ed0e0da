/*
 * Converts MobileAccountResponse to and from JSON with Moshi, handing success, user and business
 * to adapters taken from the Moshi instance at construction. fromJson matches keys by index
 * against a fixed option list, skips unknown keys, and clears a bit in a mask for each of user and
 * business it meets. When both were seen it calls the plain constructor; otherwise it finds a
 * defaults-aware constructor by reflection, caches it, and passes the mask so the class's own
 * defaults fill the absent fields. toJson writes all three keys in one fixed order.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MobileAccountResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MobileAccountResponse>() {
    /**
     * Caches the reflective constructor lookup across calls; volatile so a value stored by one
     * thread is seen by others, though two threads racing on the first call may each do the
     * lookup.
     */
    @Volatile
    private var constructorRef: Constructor<MobileAccountResponse>? = null

    /**
     * Index order here is what selectName returns and must match the when branches in fromJson: 0
     * success, 1 user, 2 business.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "user", "business")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "success")

    /**
     * JSON null is passed through as a Kotlin null here, unlike the boolean adapter whose null
     * result is rejected.
     */
    private val nullableMobileAccountUserDataAdapter: JsonAdapter<MobileAccountUserData?> =
        moshi.adapter(MobileAccountUserData::class.java, emptySet(), "user")

    private val nullableMobileAccountBusinessDataAdapter:
            JsonAdapter<MobileAccountBusinessData?> =
        moshi.adapter(MobileAccountBusinessData::class.java, emptySet(), "business")

    /**
     * The capacity 43 equals the length of the finished text, 21 + 21 + 1 characters.
     */
    override fun toString(): kotlin.String = buildString(43) {
        append("GeneratedJsonAdapter(").append("MobileAccountResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): MobileAccountResponse {
        var success: kotlin.Boolean? = null
        var user: MobileAccountUserData? = null
        var business: MobileAccountBusinessData? = null
        // All bits start set; bit 1 stands for user and bit 2 for business, and a cleared bit
        // means the key was present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the matching index in options, or -1 for any name not in the list.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and its value must be consumed so the reader stays positioned
                    // on the next key.
                    reader.skipName()
                    reader.skipValue()
                }

                // A present but null success is an error straight away; an absent one is caught
                // after the loop.
                0 -> success = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("success", "success", reader)

                1 -> {
                    user = nullableMobileAccountUserDataAdapter.fromJson(reader)
                    // The bit is cleared even when the value read was null, so an explicit JSON
                    // null overrides the class default instead of triggering it.
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    business = nullableMobileAccountBusinessDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
            }
        }
        reader.endObject()
        // -7 is -1 with bits 1 and 2 cleared, meaning both user and business appeared; with only
        // user seen the mask is -3 and the defaults path runs with bit 2 still set.
        if (mask0 == -7) {
            return MobileAccountResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                user = user,
                business = business
            )
        }
        // Some optional fields were absent: use the synthetic defaults constructor so the class defaults apply
        val localConstructor: Constructor<MobileAccountResponse> = constructorRef
            ?: MobileAccountResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                MobileAccountUserData::class.java,
                MobileAccountBusinessData::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // The mask tells the constructor which parameters take their defaults, and the trailing
        // null fills its marker parameter.
        return localConstructor.newInstance(
            success ?: throw Util.missingProperty("success", "success", reader),
            user,
            business,
            mask0,
            null
        )
    }

    /**
     * Writes every key even when user or business is null, leaving whether a null appears in the
     * output to the writer's null handling.
     */
    override fun toJson(writer: JsonWriter, value_: MobileAccountResponse?) {
        if (value_ == null) {
            // Null input is refused rather than written as JSON null; callers wanting that use the
            // nullSafe wrapper named in the message.
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("user")
        nullableMobileAccountUserDataAdapter.toJson(writer, value_.user)
        writer.name("business")
        nullableMobileAccountBusinessDataAdapter.toJson(writer, value_.business)
        writer.endObject()
    }
}
