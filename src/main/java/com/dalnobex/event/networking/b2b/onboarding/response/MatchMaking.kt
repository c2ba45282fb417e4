/*
 * The option lists start empty and mutable. MatchMakingOptions compare by id, or by value when
 * both ids are 0, so a checked copy equals its entry in options.
 */
package com.dalnobex.event.networking.b2b.onboarding.response

/** A matchmaking question, its options and the answers given. */
class MatchMaking {
    var matchMakingQuestionId: Int = 0
    var title: String? = null
    var userProfileTitle: String? = null
    var type: String? = null
    var cmmcType: String? = null
    var answers: List<String> = emptyList()
    var options: MutableList<MatchMakingOptions> = mutableListOf()
    var checkedOptions: MutableList<MatchMakingOptions> = mutableListOf()
    var profileCheckedOptions: MutableList<MatchMakingOptions> = mutableListOf()
}
