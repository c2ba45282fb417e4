package com.dalnobex.event.inetrfaces

/** An item shown and filtered by its name (AutoCompleteAsSpinner). */
interface HasName {
    /**
     * The text that is shown and also what filtering matches against.
     */
    val name: String
}
