package online.renlenex.app.feature.students

/** Sort options for the student list, with the sort parameter sent to the server. */
enum class StudentSort(val label: String, val param: String?) {
    DEFAULT("Name (A–Z)", "name"),
    /**
     * A leading minus means descending order, e.g. newest admissions first.
     */
    NEWEST("Newest admissions", "-admissionDate"),
    REG_NO("Registration no.", "admissionNo"),
    HIGHEST_DUE("Highest dues", "-balance"),
}
