package extras

/** Keys of the extras that the editor's intents carry. */
object IntentExtras {
    object ExtraKeys {
        const val BROADCAST_NAME = "BROADCAST_NAME"
        const val BROADCAST_PERMISSION = "BROADCAST_PERMISSION"
        const val BROADCAST = "BROADCAST"
    }
}
