/*
 * Stores licence state, an employee login session, the device-to-business link, the last paid and
 * error texts and a set of sent hashes in one private SharedPreferences file. Each group has its
 * own save, get and clear methods. Every write batches its puts in one editor and ends with
 * apply(), so later reads in the process see the values before they reach disk. Payment app values
 * go through PaymentSources.normalize and serialize before storage, and getPaymentApps normalizes
 * the stored string back into a set. The login session and the link use separate keys, so logging
 * out and unlinking do not touch each other.
 */
package com.example

import android.content.Context
import android.content.SharedPreferences

class TokenManager(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("pay_detector_prefs", Context.MODE_PRIVATE)

    // Licencia
    fun saveLicenseInfo(status: String?, remainingDays: Int?, expiresAt: String? = null) {
        // A null status is stored as "active" and a null day count as 0. A null expiresAt leaves
        // any earlier expiry value in place.
        prefs.edit().apply {
            putString(KEY_LICENSE_STATUS, status ?: "active")
            putInt(KEY_REMAINING_DAYS, remainingDays ?: 0)
            if (expiresAt != null) {
                putString(KEY_LICENSE_EXPIRES_AT, expiresAt)
            }
            apply()
        }
    }

    fun getLicenseStatus(): String = prefs.getString(KEY_LICENSE_STATUS, "active") ?: "active"
    /**
     * The default of 30 applies only before any save. saveLicenseInfo writes 0 for null days, so
     * after saveLicenseInfo("active", null) isLicenseExpired returns true.
     */
    fun getRemainingDays(): Int = prefs.getInt(KEY_REMAINING_DAYS, 30)
    fun getLicenseExpiresAt(): String? = prefs.getString(KEY_LICENSE_EXPIRES_AT, null)
    /**
     * Either condition expires the licence. For example, status "active" with 0 days counts as
     * expired, and status "expired" with 12 days also counts as expired.
     */
    fun isLicenseExpired(): Boolean = getLicenseStatus() == "expired" || getRemainingDays() <= 0

    // Sesión de usuario
    fun saveUserSession(
        token: String,
        userId: Int,
        username: String,
        displayName: String,
        role: String,
        businessId: Int,
        businessName: String
    ) {
        prefs.edit().apply {
            putString(KEY_USER_TOKEN, token)
            putInt(KEY_USER_ID, userId)
            putString(KEY_USER_USERNAME, username)
            putString(KEY_USER_DISPLAY_NAME, displayName)
            putString(KEY_USER_ROLE, role)
            putInt(KEY_USER_BUSINESS_ID, businessId)
            putString(KEY_USER_BUSINESS_NAME, businessName)
            // The token and the logged-in flag are written in the same editor batch, so readers
            // that check isUserLoggedIn find the session fields already written.
            putBoolean(KEY_IS_USER_LOGGED_IN, true)
            apply()
        }
    }

    /**
     * This overwrites the display name stored by saveUserSession. clearUserSession does not remove
     * the email and WhatsApp keys, so these values remain after logout.
     */
    fun saveUserProfileData(displayName: String, email: String, whatsapp: String) {
        prefs.edit().apply {
            putString(KEY_USER_DISPLAY_NAME, displayName)
            putString(KEY_USER_EMAIL, email)
            putString(KEY_USER_WHATSAPP, whatsapp)
            apply()
        }
    }

    fun getUserToken(): String? = prefs.getString(KEY_USER_TOKEN, null)
    fun getUserDisplayName(): String? = prefs.getString(KEY_USER_DISPLAY_NAME, "Empleado")
    fun getUserUsername(): String? = prefs.getString(KEY_USER_USERNAME, "")
    fun getUserEmail(): String? = prefs.getString(KEY_USER_EMAIL, "")
    fun getUserWhatsapp(): String? = prefs.getString(KEY_USER_WHATSAPP, "")
    fun getUserRole(): String? = prefs.getString(KEY_USER_ROLE, "employee")
    fun getUserBusinessName(): String? = prefs.getString(KEY_USER_BUSINESS_NAME, "Mi Negocio")
    fun isUserLoggedIn(): Boolean = prefs.getBoolean(KEY_IS_USER_LOGGED_IN, false)

    /**
     * The flag is set to false rather than removed, and isUserLoggedIn reads a missing flag as
     * false in the same way.
     */
    fun clearUserSession() {
        prefs.edit().apply {
            remove(KEY_USER_TOKEN)
            remove(KEY_USER_ID)
            remove(KEY_USER_USERNAME)
            remove(KEY_USER_DISPLAY_NAME)
            remove(KEY_USER_ROLE)
            remove(KEY_USER_BUSINESS_ID)
            remove(KEY_USER_BUSINESS_NAME)
            putBoolean(KEY_IS_USER_LOGGED_IN, false)
            apply()
        }
    }

    fun saveLinkData(token: String, businessId: Int, businessName: String, paymentApp: String) {
        prefs.edit().apply {
            putString(KEY_DEVICE_TOKEN, token)
            putInt(KEY_BUSINESS_ID, businessId)
            putString(KEY_BUSINESS_NAME, businessName)
            // The stored string is the serialized normalized set. getPaymentApps and
            // hasPaymentSource read the string back through normalize, so comparisons use the
            // normalized form.
            putString(KEY_PAYMENT_APP, PaymentSources.serialize(PaymentSources.normalize(paymentApp)))
            putBoolean(KEY_IS_LINKED, true)
            apply()
        }
    }

    fun getDeviceToken(): String? = prefs.getString(KEY_DEVICE_TOKEN, null)
    /**
     * Returns -1 when no link has been saved or after clearLinkData.
     */
    fun getBusinessId(): Int = prefs.getInt(KEY_BUSINESS_ID, -1)
    fun getBusinessName(): String? = prefs.getString(KEY_BUSINESS_NAME, null)
    fun getPaymentApp(): String? = prefs.getString(KEY_PAYMENT_APP, null)
    fun getPaymentApps(): Set<String> = PaymentSources.normalize(getPaymentApp())
    /**
     * Matching is exact against the normalized set, so the caller must pass a source in that same
     * form.
     */
    fun hasPaymentSource(source: String): Boolean = getPaymentApps().contains(source)
    fun isLinked(): Boolean = prefs.getBoolean(KEY_IS_LINKED, false)
    
    // Control del servicio en segundo plano
    fun isForegroundServiceEnabled(): Boolean = prefs.getBoolean("foreground_service_enabled", true)
    fun setForegroundServiceEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("foreground_service_enabled", enabled).apply()
    }

    fun changePaymentApp(paymentApp: String) {
        prefs.edit().putString(
            KEY_PAYMENT_APP,
            PaymentSources.serialize(PaymentSources.normalize(paymentApp))
        ).apply()
    }

    /**
     * This also drops the last paid and error texts and the sent-hash set, so a device linked
     * again starts with an empty deduplication set.
     */
    fun clearLinkData() {
        prefs.edit().apply {
            remove(KEY_DEVICE_TOKEN)
            remove(KEY_BUSINESS_ID)
            remove(KEY_BUSINESS_NAME)
            remove(KEY_PAYMENT_APP)
            putBoolean(KEY_IS_LINKED, false)
            remove(KEY_LAST_PAID_TEXT)
            remove(KEY_LAST_ERROR_TEXT)
            remove(KEY_SENT_HASHES)
            apply()
        }
    }

    fun saveLastPaidText(text: String) {
        prefs.edit().putString(KEY_LAST_PAID_TEXT, text).apply()
    }

    fun getLastPaidText(): String? = prefs.getString(KEY_LAST_PAID_TEXT, null)

    fun saveLastErrorText(text: String) {
        prefs.edit().putString(KEY_LAST_ERROR_TEXT, text).apply()
    }

    fun getLastErrorText(): String? = prefs.getString(KEY_LAST_ERROR_TEXT, null)

    /**
     * The new hash is appended after the stored set's elements, so takeLast always keeps it. Which
     * older hashes are dropped follows the set's iteration order. For example, 1000 stored plus
     * one new hash gives 1001, and the first in iteration order is discarded. A hash that is
     * already present collapses in toSet.
     */
    fun addSentHash(hash: String) {
        val hashes = getSentHashes().toMutableList()
        hashes.add(hash)
        // Limitar a los últimos 1000 hashes para evitar crecimiento infinito
        val limitedHashes = if (hashes.size > 1000) {
            hashes.takeLast(1000).toSet()
        } else {
            hashes.toSet()
        }
        // A new set is written rather than the one that getStringSet returned.
        prefs.edit().putStringSet(KEY_SENT_HASHES, limitedHashes).apply()
    }

    /**
     * Each check reads the whole stored set again.
     */
    fun isHashSent(hash: String): Boolean {
        return getSentHashes().contains(hash)
    }

    private fun getSentHashes(): Set<String> {
        return prefs.getStringSet(KEY_SENT_HASHES, emptySet()) ?: emptySet()
    }

    companion object {
        private const val KEY_DEVICE_TOKEN = "device_token"
        private const val KEY_BUSINESS_ID = "business_id"
        private const val KEY_BUSINESS_NAME = "business_name"
        private const val KEY_PAYMENT_APP = "payment_app"
        private const val KEY_IS_LINKED = "is_linked"
        private const val KEY_LAST_PAID_TEXT = "last_paid_text"
        private const val KEY_LAST_ERROR_TEXT = "last_error_text"
        private const val KEY_SENT_HASHES = "sent_hashes"
        private const val KEY_LICENSE_STATUS = "license_status"
        private const val KEY_REMAINING_DAYS = "remaining_days"
        private const val KEY_LICENSE_EXPIRES_AT = "license_expires_at"

        // Keys para usuario/empleado
        private const val KEY_USER_TOKEN = "user_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_USERNAME = "user_username"
        private const val KEY_USER_DISPLAY_NAME = "user_display_name"
        private const val KEY_USER_ROLE = "user_role"
        private const val KEY_USER_BUSINESS_ID = "user_business_id"
        private const val KEY_USER_BUSINESS_NAME = "user_business_name"
        private const val KEY_USER_EMAIL = "user_email"
        private const val KEY_USER_WHATSAPP = "user_whatsapp"
        private const val KEY_IS_USER_LOGGED_IN = "is_user_logged_in"
    }
}
