/*
 * The values carry no data; only their names tell them apart.
 */
package constant

/** Whether saving exports the result always, only when something changed, or only the settings list. */
enum class OutputMode {
    EXPORT_ALWAYS, EXPORT_IF_NECESSARY, EXPORT_ONLY_SETTINGS_LIST
}
