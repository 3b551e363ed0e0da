/*
 * Converts MobileUserData to and from a JSON object with Moshi. fromJson walks the object's keys
 * and stores each known value in a local. id, username, display_name and role must be non-null and
 * present, while a clear bit in mask0 records each optional key that appeared. That mask decides
 * between the plain constructor and a reflectively found defaults constructor cached in
 * constructorRef. toJson writes all seven keys in options order.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MobileUserDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MobileUserData>() {
  /**
   * The position of each key is the index selectName returns, and it must match the when branches
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "display_name",
      "email", "role", "business_id", "business_name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "email")

  /**
   * Int::class.javaObjectType gives the boxed adapter, so business_id may be JSON null, unlike id.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "business_id")

  @Volatile
  private var constructorRef: Constructor<MobileUserData>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("MobileUserData").append(')')
  }

  override fun fromJson(reader: JsonReader): MobileUserData {
    var id: Int? = null
    var username: String? = null
    var display_name: String? = null
    var email: String? = null
    var role: String? = null
    var business_id: Int? = null
    var business_name: String? = null
    // Only bits 3, 5 and 6 (email, business_id, business_name) are ever cleared, and a set bit
    // means take the data class default, null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A null id throws here, but an absent id throws missingProperty after the loop.
            id = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
            username = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("username", "username", reader)
        }
        2 -> {
            display_name = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("display_name", "display_name", reader)
        }
        3 -> {
            email = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
            role = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("role", "role", reader)
        }
        5 -> {
            business_id = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
            business_name = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (1 shl 6).inv()
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -105 is -1 minus 8, 32 and 64, meaning all three optional keys were read. With business_name
    // missing, mask0 is -41 and the defaults constructor fills it with null.
    if (mask0 == -105) {
      return MobileUserData(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        username = username ?: throw Util.missingProperty("username", "username", reader),
        display_name = display_name ?:
            throw Util.missingProperty("display_name", "display_name", reader),
        email = email,
        role = role ?: throw Util.missingProperty("role", "role", reader),
        business_id = business_id,
        business_name = business_name,
      )
    } else {
      // The parameter types must match the synthetic constructor exactly: primitive int for id,
      // boxed Integer for business_id, then the int mask and the marker.
      val localConstructor = constructorRef ?:
          MobileUserData::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              constructorRef = it
          }
      // Required values are still null-checked here, because skipping the direct branch does not
      // prove they were present.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          username ?: throw Util.missingProperty("username", "username", reader),
          display_name ?: throw Util.missingProperty("display_name", "display_name", reader),
          email,
          role ?: throw Util.missingProperty("role", "role", reader),
          business_id,
          business_name,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MobileUserData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("display_name")
    stringAdapter.toJson(writer, value_.display_name)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("role")
    stringAdapter.toJson(writer, value_.role)
    writer.name("business_id")
    nullableIntAdapter.toJson(writer, value_.business_id)
    writer.name("business_name")
    nullableStringAdapter.toJson(writer, value_.business_name)
    writer.endObject()
  }
}
