package online.renlenex.app.feature.exams
