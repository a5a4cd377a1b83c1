/*
 * Holds one banner entry read from JSON through Gson. Each property is bound to a JSON key by its
 * @SerializedName annotation, so renaming a Kotlin property leaves parsing unchanged, while
 * editing an annotation string breaks it. Values such as order, autoplay and createddate arrive as
 * strings, not as numbers, booleans or dates, so any conversion happens in the code that reads
 * them.
 */
package com.pelnora.selfcare.vsp

import blankpage.BlankPage
import com.google.gson.annotations.SerializedName

/**
 * Gson can build this class without calling its constructor, so a key missing from the JSON leaves
 * a String property null and a Boolean property false. Being a data class, its equality and copy
 * cover every property, including the nested BlankPage object.
 */
data class BannerModel(
    @SerializedName("bid") var bid: String?,
    @SerializedName("bname") var bname: String?,
    @SerializedName("id") var id: String?,
    @SerializedName("title") var title: String?,
    @SerializedName("img") var img: String?,
    @SerializedName("imgurl") var imgUrl: String?,
    @SerializedName("image_icon") var imageIcon: String?,
    @SerializedName("url") var url: String?,
    @SerializedName("order") var order: String?,
    @SerializedName("header") var header: String?,
    @SerializedName("shorttext") var shorttext: String?,
    @SerializedName("longtext") var longtext: String?,
    @SerializedName("btntext") var btntext: String?,
    @SerializedName("bgcolor") var bgcolor: String?,
    @SerializedName("viptype") var viptype: String?,
    @SerializedName("createddate") var createddate: String?,
    @SerializedName("specs") var specs: String?,
    @SerializedName("refid") var refid: String?,
    @SerializedName("external") var external: String?,
    @SerializedName("Applyoffer") var Applyoffer: String?,
    @SerializedName("IsRed") var IsRed: String?,
    @SerializedName("tempId") var tempId: String?,
    @SerializedName("autoplay") var autoplay: String?,
    @SerializedName("vloop") var vloop: String?,
    @SerializedName("audio") var audio: String?,
    @SerializedName("fullscreen") var fullscreen: String?,
    @SerializedName("video_url") var videoUrl: String?,
    @SerializedName("gametype") var gametype: String?,
    @SerializedName("btnbgcolor") var btnbgcolor: String?,
    @SerializedName("btntextcolor") var btntextcolor: String?,
    @SerializedName("titlebgcolor") var titlebgcolor: String?,
    @SerializedName("titletextcolor") var titletextcolor: String?,
    @SerializedName("assetalign") var assetalign: String?,
    @SerializedName("allowedsimregstatus") var allowedsimregstatus: String?,
    @SerializedName("enablepreview") var enablepreview: Boolean,
    @SerializedName("preview") var preview: String?,
    @SerializedName("webviewheader") var webviewheader: Boolean,
    @SerializedName("blankpage") var blankpage: BlankPage?,
    @SerializedName("game") var game: String?,
    @SerializedName("iscombo") var iscombo: Boolean,
    @SerializedName("moreinfo") var moreinfo: String?
)
