package model

/** An answer the rating screen offers to its question; the comment one holds the client's own words. */
class Suggestion(val id: Long, val text: String, val isComment: Boolean = false) {
    var isSelected = false
    /**
     * Only setComment writes this, which keeps isSelected in step with the text.
     */
    var commentText: String? = null
        private set

    /**
     * A blank comment unselects the answer, and any non-blank text selects it.
     */
    fun setComment(comment: String) {
        commentText = comment
        isSelected = comment.isNotBlank()
    }
}

/** The question asked for a rating, with the answers offered. */
class RatingQuestion(val question: String, val suggestions: List<Suggestion>)
