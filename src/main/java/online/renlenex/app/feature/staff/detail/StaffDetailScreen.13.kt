package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.feature.students.detail.HeroLayout
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.PersonAvatar

// Row layout puts the avatar beside the name; the other layouts stack it centered above.
@Composable
private fun StaffHero(layout: HeroLayout, state: StaffDetailState, teacher: EmployeeDetail, onUserIntent: (UsersIntent) -> Unit) {
    AppFlatCard {
        // Stacked gets tighter padding (18dp) than Row and Column (20dp).
        Column(
            Modifier
                .fillMaxWidth()
                .padding(if (layout == HeroLayout.Stacked) 18.dp else 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            if (layout == HeroLayout.Row) {
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    PersonAvatar(teacher.person.fullName, teacher.person.photoUrl, size = 72.dp)
                    // weight(1f) gives the name and chips only the width the 72dp avatar leaves,
                    // so long text wraps beside it.
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                        HeroName(teacher, TextAlign.Start, 24.sp)
                        HeroChips(teacher, Arrangement.spacedBy(8.dp))
                    }
                }
            } else {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    PersonAvatar(teacher.person.fullName, teacher.person.photoUrl, size = 84.dp)
                    HeroName(teacher, TextAlign.Center, 22.sp)
                    // Chips are centered to line up with the centered avatar and name.
                    HeroChips(teacher, Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally))
                }
            }
            // The login strip depends on permission, not layout, so it sits after the branch and
            // shows in every layout when canManageUsers is true.
            if (state.canManageUsers) LoginStrip(teacher, onUserIntent)
            // Facts appear only in the Column layout; Row and Stacked show just the avatar, name
            // and chips.
            if (layout == HeroLayout.Column) HeroFacts(teacher)
        }
    }
}
