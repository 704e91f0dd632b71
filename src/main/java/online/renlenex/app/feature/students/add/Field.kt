/*
 * Lists the fields of the add-student form: student details and address first, then the father's
 * and mother's details in matching order.
 */
package online.renlenex.app.feature.students.add

enum class Field {
  StudentName, RegistrationNo, Mobile, Email, AdmissionDate, Concession,
  Dob, NationalId, PreviousSchool, Religion, BloodGroup, PreviousRollNo, Disability, Notes,
  Address,
  FatherName, FatherNationalId, FatherOccupation, FatherEducation, FatherMobile,
  FatherProfession, FatherIncome,
  MotherName, MotherNationalId, MotherOccupation, MotherEducation, MotherMobile,
  MotherProfession, MotherIncome,
}
