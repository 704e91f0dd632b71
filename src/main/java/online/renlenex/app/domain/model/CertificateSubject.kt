package online.renlenex.app.domain.model

/** Whether a certificate applies to a student or an employee. */
enum class CertificateSubject { STUDENT, EMPLOYEE, UNKNOWN }
