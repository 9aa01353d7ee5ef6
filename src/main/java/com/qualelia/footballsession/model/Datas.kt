/*
 * Holds one payload parsed by Gson: each property takes the JSON value named by its
 * @SerializedName key, or by the property's own name when it has none. Every array except packages
 * starts empty, so a key missing from the JSON leaves an empty array instead of null.
 * drill_contents and packages stay null when their key is absent. A key that is present with an
 * explicit null still sets the property to null.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

class Datas{
    @SerializedName("drill_contents")
    var drill_contents:DrillContent? = null

    var packages: Array<Package>? = null
    @SerializedName("four_corners")
    var fourCorners: Array<FourCorner>? = arrayOf<FourCorner>()
    @SerializedName("report_types")
    var reportTypes: Array<ReportType>? = arrayOf<ReportType>()
    @SerializedName("report_type_hints")
    var reportTypeHints: Array<ReportTypeHint>? = arrayOf<ReportTypeHint>()
    @SerializedName("subscription_texts")
    var subscriptionTexts: Array<SubscriptionText>? = arrayOf<SubscriptionText>()
    @SerializedName("age_groups")
    var ageGroups: Array<AgeGroup>? = arrayOf<AgeGroup>()
    /**
     * With no annotation, the JSON key is exactly "positions"; the same goes for matrixs and the
     * snake_case properties further down.
     */
    var positions: Array<Position>? = arrayOf<Position>()
    @SerializedName("segments")
    var segments: Array<Segment>? = arrayOf<Segment>()
    var matrixs: Array<Matrix>? = arrayOf<Matrix>()
    @SerializedName("red_flags")
    var redFlags: Array<RedFlag>? = arrayOf<RedFlag>()
    @SerializedName("blue_flags")
    var blueFlags: Array<BlueFlag>? = arrayOf<BlueFlag>()
    var questions: Array<Question>? = arrayOf<Question>()
    @SerializedName("drills")
    var drills: Array<Drill>? = arrayOf<Drill>()
    var focus_areas: Array<FocusArea>? = arrayOf<FocusArea>()
    var key_factors: Array<KeyFactor>? = arrayOf<KeyFactor>()
    var learning_outcomes: Array<LearningOutcome>? = arrayOf<LearningOutcome>()
    var phases: Array<Phase>? = arrayOf<Phase>()
    var programmes: Array<Programme>? = arrayOf<Programme>()
    var purposes: Array<Purpose>? = arrayOf<Purpose>()
    var primary_themes: Array<PrimaryTheme>? = arrayOf<PrimaryTheme>()
    var secondary_themes: Array<SecondaryTheme>? = arrayOf<SecondaryTheme>()
    var age_levels: Array<AgeLevel>? = arrayOf<AgeLevel>()
}
