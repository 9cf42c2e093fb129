package text

class TextLine : ArrayList<String> {
    constructor() : super()
    constructor(c: Collection<String>) : super(c)
    constructor(size: Int, init: (index: Int) -> String) : super(size) {
        (0 until size).forEach {
            add(init(it))
        }
    }

    fun addWords(text: String) {
        // Consecutive spaces produce empty pieces, which are dropped, so only non-empty words are
        // added.
        addAll(text.split(" ").filter { it != " " && it != "" })
    }

    override val size: Int
        get() = super.size

    /**
     * Splits this TextLine into the given number of lines, distributing the words evenly.
     * If there are fewer words than lines, some lines are blank.
     *
     * @param numberOfLines number of lines stored in the returned string list
     * @return Text lines
     */
    fun splitIntoLines(numberOfLines: Int): List<String> {
        // numberOfLines must be positive: a negative value fails here and zero divides by zero
        // below.
        val lines = ArrayList<String>(numberOfLines)
        val size = size
        val initialWordsInColumn = size / numberOfLines
        var overwork = size % numberOfLines
        var index = 0
        repeat(numberOfLines) {
            var text = ""
            // The first `overwork` lines get one extra word, so 7 words in 3 lines become 3, 2 and
            // 2.
            val wordInTextCount = initialWordsInColumn + if (overwork-- > 0) 1 else 0
            val stopIndex = (index + wordInTextCount).coerceAtMost(size)
            val startIndex = index
            while (index < stopIndex) {
                // Words after the first one of a line are separated by a space
                text += if (index == startIndex) get(index) else " ${get(index)}"
                index++
            }
            lines.add(text)
        }

        return lines
    }

    override fun lastIndexOf(element: String): Int = super.lastIndexOf(element)

    override fun contains(element: String): Boolean = super.contains(element)

    override fun indexOf(element: String): Int = super.indexOf(element)

    override fun remove(element: String): Boolean = super.remove(element)

    /**
     * Sums the word lengths only, without the spaces that would separate them.
     */
    fun totalLength(): Int {
        var length = 0
        this.forEach { length += it.length }
        return length
    }

    /**
     * @return A TextLine where all letters are lower case
     */
    fun lowerCased() = TextLine(size) { index -> get(index).lowercase() }

    /**
     * @return A TextLine where all letters are upper case
     */
    fun upperCased() = TextLine(size) { index -> get(index).uppercase() }

}
