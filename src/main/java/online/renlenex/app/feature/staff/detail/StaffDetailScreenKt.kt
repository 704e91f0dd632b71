package online.renlenex.app.feature.staff.detail

// Builds the list of tab labels for the staff detail screen, including the Pay tab only when salary may be seen.
internal fun tabsFor(canSeeSalary: Boolean): List<String> =
    if (canSeeSalary) listOf("Profile", "Work", "Pay", "Docs")
    else listOf("Profile", "Work", "Docs")
