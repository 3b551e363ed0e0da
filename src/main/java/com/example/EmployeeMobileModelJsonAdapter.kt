/*
 * Converts EmployeeMobileModel to and from a JSON object using Moshi, reusing four typed
 * sub-adapters built once from the supplied Moshi. fromJson buffers each recognised key into a
 * nullable local, then builds the model. A required field that is absent or explicitly null raises
 * an error. toJson writes the fields in declaration order.
 */
package com.example

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EmployeeMobileModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EmployeeMobileModel>() {
  /**
   * Each name's position in this list is the branch number in fromJson's when, so reordering or
   * inserting names means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "username", "display_name",
      "role", "is_active", "ntfy_topic", "notifications_enabled", "account_id", "email", "nif")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * Shared by username, display_name and role.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  /**
   * Shared by is_active and notifications_enabled.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "is_active")

  /**
   * Shared by the four optional string fields, which accept a JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "ntfy_topic")

  override fun toString(): String = "GeneratedJsonAdapter(EmployeeMobileModel)"

  override fun fromJson(reader: JsonReader): EmployeeMobileModel {
    // Required locals start null so that null after the loop can only mean the key never appeared.
    var id: Int? = null
    var username: String? = null
    var display_name: String? = null
    var role: String? = null
    var is_active: Boolean? = null
    var ntfy_topic: String? = null
    // Defaults match the model's: ntfy_topic = null, notifications_enabled = true
    var notifications_enabled: Boolean? = true
    var account_id: String? = null
    var email: String? = null
    var nif: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for a key not listed, which is skipped
      // with its value.
      when (reader.selectName(options)) {
        // An explicit JSON null for a required field fails here, before the missing-key check
        // runs.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
            "username", reader)
        2 -> display_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("display_name",
            "display_name", reader)
        3 -> role = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role",
            reader)
        4 -> is_active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_active",
            "is_active", reader)
        5 -> ntfy_topic = nullableStringAdapter.fromJson(reader)
        // This field rejects JSON null even though it has a default. When the key is absent, the
        // local stays true.
        6 -> notifications_enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notifications_enabled",
            "notifications_enabled", reader)
        7 -> account_id = nullableStringAdapter.fromJson(reader)
        8 -> email = nullableStringAdapter.fromJson(reader)
        9 -> nif = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields are checked in argument order. For example, {"id": 1} passes id and then
    // throws missingProperty for username. The !! on notifications_enabled cannot fail, since that
    // local starts true and is only assigned non-null values.
    return EmployeeMobileModel(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        username = username ?: throw Util.missingProperty("username", "username", reader),
        display_name = display_name ?: throw Util.missingProperty("display_name", "display_name",
            reader),
        role = role ?: throw Util.missingProperty("role", "role", reader),
        is_active = is_active ?: throw Util.missingProperty("is_active", "is_active", reader),
        ntfy_topic = ntfy_topic,
        notifications_enabled = notifications_enabled!!,
        account_id = account_id,
        email = email,
        nif = nif
    )
  }

  override fun toJson(writer: JsonWriter, value_: EmployeeMobileModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are written in the same order as options.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("display_name")
    stringAdapter.toJson(writer, value_.display_name)
    writer.name("role")
    stringAdapter.toJson(writer, value_.role)
    writer.name("is_active")
    booleanAdapter.toJson(writer, value_.is_active)
    writer.name("ntfy_topic")
    nullableStringAdapter.toJson(writer, value_.ntfy_topic)
    writer.name("notifications_enabled")
    booleanAdapter.toJson(writer, value_.notifications_enabled)
    writer.name("account_id")
    nullableStringAdapter.toJson(writer, value_.account_id)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("nif")
    nullableStringAdapter.toJson(writer, value_.nif)
    writer.endObject()
  }
}
