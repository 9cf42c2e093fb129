/*
 * Holds a fixed list of translators, exposed as passed through a property.
 */
package app.translators

import translation.Translator

class TranslatorList(translators: List<Translator>) {

    val translators: List<Translator> = translators

}
