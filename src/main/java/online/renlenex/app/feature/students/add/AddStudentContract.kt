package online.renlenex.app.feature.students.add

// Static lookup lists and the document slot definitions for the add-student form.

val GENDERS = listOf("MALE", "FEMALE", "OTHER")

/**
 * Display-cased names, unlike the upper-case codes in GENDERS.
 */
val RELIGIONS = listOf(
    "Islam", "Hinduism", "Christianity", "Sikhism", "Buddhism", "Jainism", "Other",
)

/**
 * All eight ABO and Rh combinations, written with the sign.
 */
val BLOOD_GROUPS = listOf("A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-")

// Document slots offered on the form: display label plus the document type sent with the upload.
val DEFAULT_DOC_SLOTS = listOf(
    DocSlot("Birth Certificate", "BIRTH_CERTIFICATE"),
    DocSlot("Passport / ID", "PASSPORT"),
    DocSlot("Previous Marksheet", "PREVIOUS_MARKSHEET"),
)
