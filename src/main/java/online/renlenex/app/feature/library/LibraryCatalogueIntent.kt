package online.renlenex.app.feature.library

import online.renlenex.app.core.mvi.UiIntent
import online.renlenex.app.domain.model.CopyStatus

/** Намерения каталога, в т.ч. окно «Книга», списание/восстановление копий и добавление экземпляра. */
sealed interface LibraryCatalogueIntent : UiIntent {
    /**
     * Refresh carries no payload, so all refreshes are equal; the search text and filter travel
     * separately in Query and AvailableOnly.
     */
    data object Refresh : LibraryCatalogueIntent
    /**
     * The value is the raw text with no trimming or check at this point, so an empty string is a
     * valid query.
     */
    data class Query(val value: String) : LibraryCatalogueIntent
    /**
     * Carries the target state rather than a toggle, so sending the same intent twice keeps the
     * filter unchanged.
     */
    data class AvailableOnly(val on: Boolean) : LibraryCatalogueIntent
    /** Открыть окно «Книга». */
    data class Open(val id: Long) : LibraryCatalogueIntent
    /** Закрыть окно «Книга». */
    data object CloseBook : LibraryCatalogueIntent
    /** Списать копию с указанным статусом. */
    data class WriteOff(val copyId: Long, val status: CopyStatus) : LibraryCatalogueIntent
    /** Вернуть списанную копию в обращение. */
    data class Restore(val copyId: Long) : LibraryCatalogueIntent
    /** Запросить подтверждение удаления открытой книги. */
    data object AskDelete : LibraryCatalogueIntent
    /** Подтвердить удаление выбранной книги. */
    data object ConfirmDelete : LibraryCatalogueIntent
    /** Отменить удаление. */
    data object CancelDelete : LibraryCatalogueIntent
    /** Открыть оверлей «Добавить копии». */
    data object OpenAddCopies : LibraryCatalogueIntent
    /** Ввод числа копий к добавлению. */
    data class AddCopiesCount(val value: String) : LibraryCatalogueIntent
    /** Подтвердить добавление новых копий к выбранной книге. */
    data object ConfirmAddCopies : LibraryCatalogueIntent
    /** Закрыть оверлей «Добавить копии». */
    data object CloseAddCopies : LibraryCatalogueIntent
    // Добавление экземпляра.
    /** Открыть оверлей «Добавить экземпляр». */
    data object OpenAdd : LibraryCatalogueIntent
    /** Применить правку поля оверлея. */
    data class EditAdd(val draft: AddBookDraft) : LibraryCatalogueIntent
    /** Сохранить экземпляр. */
    data object SaveAdd : LibraryCatalogueIntent
    /** Закрыть оверлей «Добавить экземпляр». */
    data object CloseAdd : LibraryCatalogueIntent
}
