package translation

/** One translator of the TranslatorList. */
class Translator
