package com.quabetec.quabetec.models

/**
 * The session message the page sends through AndroidBridge.session, e.g.
 * {"type":"login","id":7,"email":"a@b.example"}; a logout message carries only its type.
 */
data class UserSession(
    val id: Int? = null,
    val email: String? = null,
    val type: String? = null
)
