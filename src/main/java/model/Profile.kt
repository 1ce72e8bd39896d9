/*
 * A client's profile: the phone is always set, while name, photo and email may be null.
 */
package model

data class Profile(val name: String?, val phone: String, val photoUri: String?, val email: String? = null)
