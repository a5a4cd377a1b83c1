package com.pelnora.selfcare.vsp

import blankpage.BlankPage
import k8.c_2

/**
 * Every field is a nullable String, even number-like or flag-like ones such as order, id,
 * createddate, autoplay and IsRed, so callers must parse them and handle null themselves. Only
 * enablepreview, webviewheader and iscombo are non-null Booleans with no defaults, so every
 * construction must supply them. Equality and hashCode cover all these mutable properties, so
 * changing one breaks lookups in hash-based collections.
 */
data class BannerModel(
    @c_2("bid") var bid: String?,
    @c_2("bname") var bname: String?,
    @c_2("id") var id: String?,
    @c_2("title") var title: String?,
    @c_2("img") var img: String?,
    @c_2("imgurl") var imgUrl: String?,
    @c_2("image_icon") var imageIcon: String?,
    @c_2("url") var url: String?,
    @c_2("order") var order: String?,
    @c_2("header") var header: String?,
    @c_2("shorttext") var shorttext: String?,
    @c_2("longtext") var longtext: String?,
    @c_2("btntext") var btntext: String?,
    @c_2("bgcolor") var bgcolor: String?,
    @c_2("viptype") var viptype: String?,
    @c_2("createddate") var createddate: String?,
    @c_2("specs") var specs: String?,
    @c_2("refid") var refid: String?,
    @c_2("external") var external: String?,
    @c_2("Applyoffer") var Applyoffer: String?,
    @c_2("IsRed") var IsRed: String?,
    @c_2("tempId") var tempId: String?,
    @c_2("autoplay") var autoplay: String?,
    @c_2("vloop") var vloop: String?,
    @c_2("audio") var audio: String?,
    @c_2("fullscreen") var fullscreen: String?,
    @c_2("video_url") var videoUrl: String?,
    @c_2("gametype") var gametype: String?,
    @c_2("btnbgcolor") var btnbgcolor: String?,
    @c_2("btntextcolor") var btntextcolor: String?,
    @c_2("titlebgcolor") var titlebgcolor: String?,
    @c_2("titletextcolor") var titletextcolor: String?,
    @c_2("assetalign") var assetalign: String?,
    @c_2("allowedsimregstatus") var allowedsimregstatus: String?,
    @c_2("enablepreview") var enablepreview: Boolean,
    @c_2("preview") var preview: String?,
    @c_2("webviewheader") var webviewheader: Boolean,
    @c_2("blankpage") var blankpage: BlankPage?,
    @c_2("game") var game: String?,
    @c_2("iscombo") var iscombo: Boolean,
    @c_2("moreinfo") var moreinfo: String?
)
