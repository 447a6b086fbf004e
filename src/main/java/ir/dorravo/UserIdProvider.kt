package ir.dorravo

import ir.dorravo.internal.MetrixStorage
import java.util.UUID

/**
 * The id this install is known by to the SDK's servers, made once and kept in storage.
 */
class UserIdProvider(storage: MetrixStorage) {
    val automationUserId: String = storage.storedString("automation_user_id", "").let { stored ->
        stored.get().ifEmpty { UUID.randomUUID().toString().also { stored.set(it) } }
    }
}
