/*
 * Builds one in-memory table that maps lookup keys to endpoint URLs and web page addresses, and
 * hands out entries by key. The constructor fills a Properties object through loadUrls.
 * getInstance keeps one lazily created shared object, and getUrl reads from whichever object it is
 * called on. Most entries are the domain constant joined to a path; others name separate hosts,
 * hold a path with no host, or carry placeholder tokens that this class stores unchanged. Each
 * object fills its table once, and no method here changes it afterward.
 */
package app.core;

import java.util.Properties;

import com.pelnora.selfcare.utils.AppLogger;

/**
 * Each object owns its own table. A caller that writes new ApiUrls() gets a second table, built
 * the same way, that is separate from the one getInstance returns.
 */
public class ApiUrls {
    /** Base URL of the self-care API. */
    private static final String domain = "https://portal.example/selfcareapi12.0/api/";
    /** The instance. */
    private static ApiUrls instance;
    /** Lookup keys mapped to their URLs. */
    private Properties urls = null;

    /**
     * Instantiates a new config store.
     */
    public ApiUrls() {
        // Fills urls before the constructor returns, so getUrl works on a new object right away.
        // Every construction rebuilds the whole table from scratch.
        loadUrls();
    }

    /**
     * Gets the instance.
     * 
     * @return the instance
     */
    public static ApiUrls getInstance() {
        // The null check creates the shared object on the first call only. Later calls skip it and
        // return that same object, so its table is built once for everyone who goes through this
        // method.
        if (instance == null) {
            instance = new ApiUrls();
        }
        return instance;
    }

    /**
     * Load urls.
     */
	private void loadUrls() {
        // Every setProperty below runs inside this try. An exception partway through would leave
        // the table holding only the keys set before it, and getUrl would return null for the
        // rest.
        try {
            // A fresh Properties with no defaults table, so getProperty has nothing to fall back
            // on and a key that was never set yields null.
            urls = new Properties();

            // The domain entry is written as its own literal instead of reading the domain field.
            // Editing the field alone leaves this entry at the old value, so the two must be kept
            // equal by hand.
            urls.setProperty("domain", "https://portal.example/selfcareapi12.0/api/");
            // This token endpoint is also a full literal rather than domain plus a path, so it
            // does not follow edits to the domain field either. Callers must pass the key exactly
            // as spelled here.
            urls.setProperty("chkgeader", "https://portal.example/selfcareapi12.0/api/Authentication/gettoken");
            
            // From here most values are built by concatenation. domain already ends with a slash,
            // so each path starts without one: domain + "home/GetAllPromoBanners" gives the base
            // followed directly by home/GetAllPromoBanners. Path casing such as home/ versus Home/
            // is kept exactly as written.
            urls.setProperty("getallpromobanners",domain+"home/GetAllPromoBanners");
            urls.setProperty("invitefriend", domain+"Referral/Invitefriend");
            urls.setProperty("tnclogs", domain+"DebugUserLog/tnclogs");
            // The three OTP keys share the Authentication path and differ only in the last
            // segment. Keys are lowercase and Properties lookups are case-sensitive, so
            // getUrl("SendOTP") would return null.
            urls.setProperty("sendotp", domain+"Authentication/SendOTP");
            urls.setProperty("resendotp", domain+"Authentication/ResendOTP");
            urls.setProperty("validateotp", domain+"Authentication/ValidateOTP");
			
			// The key getbalance maps to Home/querybalance. A separate key named querybalance, set
			// further down, points to a different base and page, so callers must choose by key,
			// not by endpoint name.
			urls.setProperty("getbalance", domain+"Home/querybalance");

            // This key contains capitals, unlike its neighbours, and is matched only with that
            // exact casing.
            urls.setProperty("getB2BPacks", domain+"Home/GetB2BExistingPlans");
            urls.setProperty("getbanners", domain+"home/getbanners");
            urls.setProperty("queryroamingbalance", domain+"Home/queryroamingbalance");
            urls.setProperty("getcontentbanner", domain+"Home/GetContentBanner");
           
            // The key is stored with exactly this spelling, and a lookup must use the identical
            // string to find it.
            urls.setProperty("appupgradeoffereligibiltycheck", domain+"home/AppupgradeOfferEligibilitycheck");
            urls.setProperty("getupgraderewardoffer", domain+"home/GetUpgradeRewardoffer");

            urls.setProperty("ticketcategories", domain+"Home/ticketcategories");

            // Top_Up....
            urls.setProperty("topupmynumber", domain+"topup/TopUpMyNumber");

            // The top-up entries use both topup/ and TopUp/ path casings; each string is stored as
            // written.
            urls.setProperty("topupothernumber", domain+"topup/topupothernumber");

            // The key topupothernetworknumber and the path's last segment, othernetworkrecharge,
            // differ, so a search for one name will not find the other.
            urls.setProperty("topupothernetworknumber", domain+"topup/othernetworkrecharge");
            
            urls.setProperty("topuppaymenthistory", domain+"TopUp/TopUpPaymentHistory");

            // Transactions
            urls.setProperty("data_trans", domain+"transactions/getdatatrans");
            // The three transaction-history keys use underscores and share the lowercase
            // transactions/ prefix.
            urls.setProperty("voice_trans", domain+"transactions/getvoicetrans");
            urls.setProperty("sms_trans", domain+"transactions/getsmstrans");

            urls.setProperty("buypackstaborder", domain+"NewOffers/BuypackstabOrder");
			
			urls.setProperty("getnewoffers", domain+"NewOffers/GetNewOffers");

            urls.setProperty("giftpackoffer", domain+"GiftPack/GiftPackOffer");

            // user Profile property...
            urls.setProperty("userprofile", domain+"GetProfile/UserProfile");

            //byop properties.....
            urls.setProperty("buybyopdata", domain+"NewOffers/Buybyopdata");
            // The gift variant shares the NewOffers prefix with buybyopdata and changes only the
            // final segment.
            urls.setProperty("buybyopgiftdata", domain+"NewOffers/Buybyopgiftdata");
            urls.setProperty("byopslabs", domain+"NewOffers/Byopslabs");
            // byopslabs and byopslabsv1 are separate keys that point at two distinct paths. Both
            // remain available, so a caller chooses one by key.
            urls.setProperty("byopslabsv1", domain+"NewOffers/byopslabsV1");
          
            // Grouped under LowBalance with topmeup below.
            urls.setProperty("callmeback", domain+"LowBalance/CallmeBack");

            // top me up....
            urls.setProperty("topmeup", domain+"LowBalance/TopmeUp");

            // Radio channels
            urls.setProperty("getradiochannels", domain+"Promotions/GetRadioChannels");

            // Get LoanList.......
            urls.setProperty("getloanlist", domain+"Loan/GetCustomLoans");

            // Loan Activation.....
            urls.setProperty("customloanactivation", domain+"Loan/CustomloanActivation");

            // Get My Account Details.......
            urls.setProperty("myaccountloandetails", domain+"Loan/MyAccountLoanDetails");

            // Recommendations
            urls.setProperty("recommendationapi", domain+"RecomendApi/RecommendationAPI");

            // Uses Transactions/ with a capital T, while the history keys above use lowercase
            // transactions/.
            urls.setProperty("transfee", domain+"Transactions/TransFee");

            // Transfer-Ownership.......
            urls.setProperty("transferreguserchk", domain+"TransferofOwnership/Transferreguserchk");

            //contextual nudge

            urls.setProperty("getpopupinfo", domain+"contextual/GetPopupInfo");

            urls.setProperty("myservices", domain+"Subscription/MyServices");
            urls.setProperty("apilogout", domain+"Authentication/Apilogout");
            // unsubscribeoffer, which goes to Offer/Unsubscribe, and unsub, which goes to
            // Subscription/UnSub, are different keys for different endpoints.
            urls.setProperty("unsubscribeoffer", domain+"Offer/Unsubscribe");
            urls.setProperty("changeplan", domain+"Offer/ChangePlan");
            urls.setProperty("sendcredit", domain+"SendOtaCredit/SendCredit");
            urls.setProperty("mysongcount", domain+"RBT/MySongsCount");
            urls.setProperty("setoffer", domain+"OfferActivation/SetOffer");
            urls.setProperty("setofferwithreward", domain+"OfferActivation/SetOfferWithReward");
            urls.setProperty("selfregappuserchk", domain+"Customer/SelfRegAppUserChk");
            urls.setProperty("unsub", domain+"Subscription/UnSub");
            urls.setProperty("getspecialmomooffers", domain+"Offer/GetSpecialMomoOffers");

            urls.setProperty("dndstatuschk", domain+"DND/DNDStatusChk");
            urls.setProperty("directoryservice", domain+"DND/DirectoryService");

            urls.setProperty("gettownshipinfo", domain+"Home/GetTownShipInfo");

            // Pairs with unsub under the same Subscription prefix.
            urls.setProperty("sub", domain+"Subscription/Sub");

            
            //Other Urls
            urls.setProperty("querybalance", "https://portal.example/SelfcareAPI5.1"+"/Default.aspx");
            // Like querybalance just above, these upload pages are built from a separate base
            // string joined inside the call, so they ignore the domain field. The query string
            // channel=odp is fixed into the stored value.
            urls.setProperty("regpicupload", "https://portal.example/SelfcareAPI5.1"
                    + "/SelfRegAppImageUpload.aspx?channel=odp");

            // Repeats the same separate base literal, so moving that base means editing each entry
            // that spells it out.
            urls.setProperty("transferpicupload", "https://portal.example/SelfcareAPI5.1"
                    + "/OwnershipAppImageUpload.aspx?channel=odp");

            // push notification url..

            urls.setProperty("registerpush", "https://portal.example/PushNotifyAPIs"
                    + "/api/pushnotification/register");
            // The push-notification entries each repeat their host in full, so a host change has
            // to be made in every one of them.
            urls.setProperty("updatepushmessagestatus", "https://portal.example/PushNotifyAPIs"
                    + "/api/notification/statusupdate");
            urls.setProperty("notificationremove", "https://portal.example/PushNotifyAPIs"
                    + "/api/notifications/remove");

            // getidtypes and getnrcmaster live here on domain. The later getidtypesregister and
            // getnrcmastersim point to similarly named paths on a different host, and each is a
            // distinct key.
            urls.setProperty("getidtypes", domain+"TransferofOwnership/getidtypes");
            urls.setProperty("getnrcmaster", domain+"TransferofOwnership/getnrcmaster");
            
            urls.setProperty("installnotify", domain+"Referral/Installnotify");
            urls.setProperty("pushnotification", domain+"Notification/PushNotification");
			
			// The key and the path's final segment differ in wording, so a search for one will not
			// find the other.
			urls.setProperty("getdimelojwttoken", domain+"mitanix/GetMitanixJWTToken");
            // logsapi, contextual_nudge_logs and tnclogs all sit under the DebugUserLog prefix.
            urls.setProperty("logsapi", domain+"DebugUserLog/Logsapi");
			
			urls.setProperty("contextual_nudge_logs", domain+"DebugUserLog/contextual_nudge_logs");
			
			urls.setProperty("replacetone", domain+"Customer/ReplaceTone");
			
			// The song and tone keys split between the RBT and Customer prefixes even though they
			// are grouped together here.
			urls.setProperty("getrbtmysongs", domain+"RBT/GetRbtMySongs");
			urls.setProperty("getnametunes", domain+"Customer/GetNameTunes");
			urls.setProperty("buyrbttone", domain+"RBT/BuyRbtTone");
			
			// The ownership-transfer keys (transferreguserchk, transfernrcchk, selftransferapp)
			// are spread through the table but all use the TransferofOwnership prefix.
			urls.setProperty("transfernrcchk", domain+"TransferofOwnership/Transfernrcchk");
			
			urls.setProperty("externalsubscription", domain+"ExternalSubscription/ExternalSubscription");
			
			urls.setProperty("customerrequest", domain+"Customer/CustomerRequest");
			
			urls.setProperty("selftransferapp", domain+"TransferofOwnership/SelfTransferApp");
			
			urls.setProperty("externalunsubscription", domain+"ExternalSubscription/ExternalUnsubscription");
			
			// Roaming status
			urls.setProperty("getroamingstatus", domain+"GetProfile/GetRoamingStatus");
			// Forms a get/set pair with the entry above under GetProfile.
			urls.setProperty("setroamingstatus", domain+"GetProfile/SetRoamingStatus");
			
			// The key has no "new" suffix but the path ends in gettopupdenominationsnew.
			urls.setProperty("gettopupdenominations", domain+"topup/gettopupdenominationsnew");
			urls.setProperty("initiate2c2p", domain+"payment/Topup2c2pTrans");
			urls.setProperty("gettransstatus", domain+"payment/GetTransStatus");
			
			urls.setProperty("moausercheck", domain+"Referral/Moausercheck");
			
			// Language variants are separate keys with _en and _mm suffixes. getUrl has no
			// language logic, so each language needs its own entry.
			urls.setProperty("nearestStoreUrl_en", "https://stores.example/app/en/applocateus");
			urls.setProperty("nearestStoreUrl_mm", "https://stores.example/app/mm/applocateus");
			// This image upload is built on domain, unlike regpicupload and transferpicupload on
			// the separate base.
			urls.setProperty("userpicupload", domain+"MOAImage/UploadImage");
			
			urls.setProperty("setofferonloanact", domain+"offeractivation/SetOfferOnLoanAct");
			
			// Status check paired with setofferonloanact above, both under offeractivation.
			urls.setProperty("getofferonloanactstatus", domain+"offeractivation/getOfferOnLoanActStatus");
			
			urls.setProperty("getooredooplaytabs", domain+"games/GetPlayTabs");
			
			// reservesendotp and reservevalidateotp end in the same segment names as sendotp and
			// validateotp, but under reservemobileno. They are distinct keys and URLs.
			urls.setProperty("reservesendotp", domain+"reservemobileno/SendOTP");
			urls.setProperty("reservevalidateotp", domain+"reservemobileno/ValidateOTP");
			urls.setProperty("findnumbers", domain+"reservemobileno/findnumbers");
			urls.setProperty("docdetails", domain+"reservemobileno/docdetails");
			urls.setProperty("getnrcdetails", domain+"reservemobileno/getnrcdetails");
			urls.setProperty("getstores", domain+"reservemobileno/getstores");
			urls.setProperty("neareststores", domain+"reservemobileno/neareststores");
			urls.setProperty("addressdet", domain+"reservemobileno/addressdet");
			urls.setProperty("nrcupload", domain+"moaimage/nrcupload");
		    urls.setProperty("userinfo", domain+"reservemobileno/userinfo");
			urls.setProperty("reservesimmpitesen", domain+"payment/reservesimMpitesen");
			urls.setProperty("reservesimtrans2c2p", domain+"payment/reservesimTrans2c2p");
			urls.setProperty("ooredoobalpayment", domain+"payment/BalancePayment");
			// The key gethomesections maps to a path ending in gethomepage.
			urls.setProperty("gethomesections", domain+"home/gethomepage");
			urls.setProperty("getappkeys", domain+"appstrings/getappkeys");
			urls.setProperty("registeruser", domain+"VIPDetails/RegisterUser");
			urls.setProperty("getpromobanners", domain+"home/getpromobanners");
			// getfeemerchant, further down, uses the same MPitesan/GetServiceFeeonTrans path on
			// the wallet host. This entry is the domain-based one.
			urls.setProperty("getservicefeeontrans", domain+"MPitesan/GetServiceFeeonTrans");

			urls.setProperty("damagevoucherrecharge", domain+"damagevoucher/rechargevoucher");
			
			urls.setProperty("mpitesanrecharge", domain+"topup/mpitesanrecharge");
			
			 // The SIM registration entries from here write their host out in full in each value,
			 // so every one must be edited to move that host. Their keys mix camelCase and
			 // lowercase.
			 urls.setProperty("getUserDetailsandStatus","https://dealers.example/registersimapi/api/user/GetUserDetailsandStatus");
			 urls.setProperty("getreregisteruserdetails","https://dealers.example/registersimapi/api/user/GetReregisterUserDetails");
			 urls.setProperty("getnrcmastersim","https://dealers.example/registersimapi/api/register/getnrcmaster");
			 
			 urls.setProperty("checkuserstatussim","https://dealers.example/registersimapi/api/register/checkuserstatus");
			 urls.setProperty("checkmsisdncount","https://dealers.example/registersimapi/api/register/checkmsisdncount");
			 urls.setProperty("registerorverifysim","https://dealers.example/registersimapi/api/register/registerorverifysim");
			 urls.setProperty("getidtypesregister","https://dealers.example/registersimapi/api/register/getidtypes");
			 // registerSendOTP and registerValidateOTP are camelCase keys, separate from the
			 // lowercase sendotp and validateotp.
			 urls.setProperty("registerSendOTP","https://dealers.example/registersimapi/api/register/SendOTP");
			 urls.setProperty("registerValidateOTP","https://dealers.example/registersimapi/api/register/ValidateOTP");
			 urls.setProperty("registerimageupload","https://dealers.example/registersimapi/api/Upload/UploadFile");
			 urls.setProperty("simregstatuspopup","https://dealers.example/registersimapi/api/user/simregstatuspopup");
			
			// The loyalty entries mix misfitloyalty and MisfitLoyalty path casing, and keys such
			// as GetUserPreferences start with a capital. Each is matched exactly as written.
			urls.setProperty("GetUserPreferences", domain+"misfitloyalty/GetUserPreferences");
			urls.setProperty("UpdateUserPreferences", domain+"misfitloyalty/UpdateUserPreferences");
			urls.setProperty("getsubscriberdetails", domain+"misfitloyalty/getsubscriberdetails");
			urls.setProperty("getmybenifits", domain+"misfitloyalty/GetMyBenefits");
			// initpurchase joins its own UI base with a path, so it does not follow the domain
			// field.
			urls.setProperty("initpurchase", "https://portal.example/LoyaltyUI12.0/"+"Purchase/InitPurchase");
			urls.setProperty("GetPromotionalBanners", domain+"MisfitLoyalty/GetPromotionalBanners");
			urls.setProperty("getvipoffers", domain+"MisfitLoyalty/GetOffers");
			urls.setProperty("GetHistoryDetails", domain+"misfitloyalty/GetHistoryDetails");
			urls.setProperty("GetHistoryTransactionTypes", domain+"misfitloyalty/GetHistoryTransactionTypes");
			urls.setProperty("checkGameEligible", domain+"misfitloyalty/checkGameEligible");
			urls.setProperty("purchaseoffer", domain+"misfitloyalty/purchaseoffer");
			
			urls.setProperty("ninicontent", domain+"NiNiPage/GetNiNipagecontent");
			
			// personalfaqs ends in appfaq, while the later referralfaq keys end in appfaqs; they
			// are separate pages.
			urls.setProperty("personalfaqs_en", "https://site.example/app/en/appfaq");
			urls.setProperty("personalfaqs_mm", "https://site.example/app/mm/appfaq");
			// referaltnc and the later referraltnc differ by one letter in the key and map to
			// different pages, rewardstnc and appstnc.
			urls.setProperty("referaltnc_en", "https://site.example/app/en/rewardstnc");
			urls.setProperty("referaltnc_mm", "https://site.example/app/mm/rewardstnc");
			
			// Other urls
			urls.setProperty("freeappzone", "http://apps.example/mm/apps.aspx");
			urls.setProperty("ooredoozone", "http://apps.example");
			urls.setProperty("ooredooballone", "http://games.example");
			urls.setProperty("supernetinternet", "http://broadband.example/wlbactivation3.0/moa/index");
			// !LANG! is replaced with the language code
			urls.setProperty("ulitehome", "https://site.example/app/!LANG!/freerewards");
			urls.setProperty("spinwheel", "https://site.example/app/!LANG!/spinthewheel");
			urls.setProperty("homerewards", "https://site.example/app/!LANG!/allrewards");

			urls.setProperty("tnc_en", "https://site.example/app/en/apptnc");
			urls.setProperty("tnc_mm", "https://site.example/app/mm/apptnc");
			// callback2c2p and oppcallback2c2p hold only a path that starts with a slash and has
			// no host. They are stored exactly as written.
			urls.setProperty("callback2c2p","/payment/transcompleted");
			
			urls.setProperty("oppcallback2c2p","/payment/OPPtranscompleted");
			// Uses parenthesised tokens, (lang_id) and (api_type), a different style from !LANG!.
			// Both are stored unsubstituted.
			urls.setProperty("appcall", "https://portal.example/api/pageapi.aspx?ws=ecare&lang=(lang_id)&action=appapi&apitype=(api_type)");

            urls.setProperty("lmstnc_en", "https://site.example/app/en/lmstnc");
            urls.setProperty("lmstnc_mm", "https://site.example/app/mm/lmstnc");
            urls.setProperty("lmsfaq_en", "https://site.example/app/en/lmsfaq");
            urls.setProperty("lmsfaq_mm", "https://site.example/app/mm/lmsfaq");
            // Stored with put instead of setProperty. Because the value is a String, getProperty
            // still returns it; a non-String value stored through put would make getProperty
            // return null. The (KEY), (INPUT) and (LANG) tokens stay in the string.
            urls.put("places_url", "https://maps.googleapis.com/maps/api/place/autocomplete/json?components=country:MM&key=(KEY)&input=(INPUT)&language=(LANG)");
            // These profile OTP keys use the GetProfile prefix and are separate from the
            // Authentication OTP keys near the top.
            urls.setProperty("usersendotp", domain+"GetProfile/SendOtp");
            urls.setProperty("userresendotp", domain+"GetProfile/ResendOtp");
            urls.setProperty("uservalidateotp", domain+"GetProfile/ValidateOTP");
            urls.setProperty("userverifyemail", domain+"GetProfile/sendmail");
			
            urls.setProperty("managewatchhistory", domain+"movies/ManageWatchHistory");
			
			urls.setProperty("getcoupondetails", domain+"FIFACup2022/getcoupondetails");
			
			//Referals
            urls.put("RefereeCode", domain+"Referral/RefereeCode");
            // Like RefereeCode above, these go through put with String values, so getUrl reads
            // them the same way as setProperty entries. The key Rewards is capitalised, while a
            // lowercase rewards key later maps to a different host.
            urls.put("Rewards", domain+"Referral/Rewards");
            urls.put("howitworks", domain+"Referral/howitworks");
            urls.put("getshorturl", domain+"Referral/getshorturl");
            urls.setProperty("referralfaq_en", "https://site.example/app/en/appfaqs");
            urls.setProperty("referralfaq_mm", "https://site.example/app/mm/appfaqs");
            urls.setProperty("referraltnc_en", "https://site.example/app/en/appstnc");
            urls.setProperty("referraltnc_mm", "https://site.example/app/mm/appstnc");
            // Another _en/_mm pair; each language is a separate key.
            urls.setProperty("promotions_en", "https://site.example/portal/en/promotions");
            urls.setProperty("promotions_mm", "https://site.example/portal/mm/promotions");
            // Capitalised key under the same Referral prefix as invitefriend and installnotify.
            urls.setProperty("Sharenotify", domain+"Referral/Sharenotify");

            // subaccounts
            urls.setProperty("managesubaccount", domain+"subaccounts/managesubaccount");
            // The sub-account OTP keys use the subaccounts prefix with mixed casing in the final
            // segments (sendOtp, ResendOtp, validateotp).
            urls.setProperty("subaccountsendotp", domain+"subaccounts/sendOtp");
            urls.setProperty("subaccountresendotp", domain+"subaccounts/ResendOtp");
            urls.setProperty("subaccountvalidateotp", domain+"subaccounts/validateotp");

            // supernet
            urls.setProperty("superNetBalance", domain+"supernet/SuperNetBalance");
            urls.setProperty("superNetActivePacks", domain+"supernet/SuperNetActivePacks");
            // Sits among the supernet entries but uses the subaccounts prefix.
            urls.setProperty("SubAccUnlockGuide", domain+"subaccounts/SubAccUnlockGuide");
			urls.setProperty("getsuperneturl", domain+"supernet/getsuperneturl");
			
			urls.setProperty("subacctabs", domain+"subaccounts/SubAccTabs");
			urls.setProperty("subaccountoffers", domain+"subaccounts/SubAccountOffers");
			urls.setProperty("subaccbyopslabs", domain+"subaccounts/SubAccByopSlabs");
			urls.setProperty("buysubaccbyopdata", domain+"subaccounts/BuySubAccByopData");
			
			// Joins the dealer host and the path inside the call, like the SIM registration
			// entries above.
			urls.setProperty("GetUserStatus", "https://dealers.example/registersimapi/api/"+"user/GetUserStatus");
			urls.setProperty("getocrtoken", domain+"getprofile/GetOCRToken");
			
			// setunlockoffer and setmptunlockoffer share the millinaire prefix. setunlockofferV1
			// later uses NativePayments and is a separate key.
			urls.setProperty("setunlockoffer", domain+"millinaire/setunlockoffer");
			urls.setProperty("getuserdetails_promotion", domain+"millinaire/getuserdetails");
			
			urls.setProperty("getiplist", domain+"authentication/getiplist");
			
			// The key mptsetoffer maps to a path ending in RechargeOther, so key and path names
			// differ.
			urls.setProperty("mptsetoffer", domain+"mpitesan/RechargeOther");
			
			urls.setProperty("setmptunlockoffer", domain+"millinaire/setmptunlockoffer");
			
			urls.setProperty("getloaders", domain+"home/getloaders");
			urls.setProperty("fireworkscategories", domain+"fireworks/getcategories");

			urls.setProperty("getsectiondata", domain+"home/getsectiondata");

			urls.setProperty("getcbpaymentstatus", domain+"payment/GetCBPaymentStatus");
			// Both payment-status checks sit under the payment prefix and differ only in the final
			// segment.
			urls.setProperty("getayapaypaymentstatus",  domain+"payment/GetAYAPayPaymentStatus");

			// The wallet entries each repeat the full wallet base string, so a change to that base
			// must be made in every wallet entry below.
			urls.setProperty("getwalletbalance","https://wallet.example/mpitesanmoaapi12.0/api/"+"user/Getwalletbalance");
			
			urls.setProperty("basicregwithmpin","https://wallet.example/mpitesanmoaapi12.0/api/"+"custRegistration/BasicRegWithMPIN");

			// The scan-QR entries mix scanqr and ScanQR path casing, stored as written.
			urls.setProperty("mptconsumeroragent", domain+"scanqr/mptconsumerOrAgent");
			urls.setProperty("mptbuypackrequest", domain+"ScanQR/BuypackRequest");
			urls.setProperty("mptgetpushnotifications", domain+"scanqr/getpushnotifications");
			urls.setProperty("mpttopuprequest", domain+"ScanQR/TopupRequest");
			urls.setProperty("mptcashinrequest", domain+"ScanQR/CashinRequest");
			// The agent entries repeat their own base string in full in each value.
			urls.setProperty("mpttopupdetails", "https://agents.example/mPitesanAgentAPIV4.6/api/"+"topup/topupdetails");
			urls.setProperty("mptgetnewoffers", "https://agents.example/mPitesanAgentAPIV4.6/api/"+"packdetails/GetNewOffers");
			urls.setProperty("mptgetotherdatapacks", "https://agents.example/mPitesanAgentAPIV4.6/api/"+"otherpacks/GetOtherDataPacks");
			urls.setProperty("mptbuypackstaborder", "https://agents.example/mPitesanAgentAPIV4.6/api/"+"packdetails/BuyPacksTabOrder");
			urls.setProperty("mptgetcashindenominations", "https://agents.example/mPitesanAgentAPIV4.6/api/"+"Wallet/GetCashInDenominations");
			
			// Live chat paths, relative to the chat server
			urls.setProperty("wctbegin", "channels/api/sessions/begin");
            // sendMessage and endWCTSession, like wctbegin, are relative paths with no host.
            // endWCTSession carries !FLOW_NO!, while wctWsURL uses !FLOWNO! without the
            // underscore, so each token must be matched with its own spelling.
            urls.setProperty("sendMessage", "channels/api/messages");
            urls.setProperty("endWCTSession", "channels/api/sessions/!FLOW_NO!/end");
			urls.setProperty("wctWsURL", "third-party/app/websocket?flowNo=!FLOWNO!");
			// Ends at query= with nothing after it, so the stored string is only a prefix.
			urls.setProperty("wctLocationUrl","https://www.google.com/maps/search/?api=1&query=");
			// Unlike the relative live-chat paths above, the config endpoint is built on domain.
			urls.setProperty("getwctlivechatconfig", domain+"mitanix/GetwctlivechatConfig");

			urls.setProperty("appvisitmysteryreward", domain + "home/appvisitmysteryreward");

            // getLoans goes to loan/geteligibleloans, while the earlier getloanlist goes to
            // Loan/GetCustomLoans. They are distinct keys.
            urls.setProperty("getLoans", domain + "loan/geteligibleloans");
            urls.setProperty("activateloan", domain + "loan/activateloan");
            urls.setProperty("registrationfilesupload", domain + "MOAImage/UploadFile");
            urls.setProperty("upgradeMPTRegistration","https://wallet.example/mpitesanmoaapi12.0/api/" + "CustRegistration/UpgradeReg");

            // These three share a separate base repeated in each value. The key rewards is
            // lowercase and distinct from the earlier Rewards key.
            urls.setProperty("checkrewardseligibility", "https://portal.example/scandownloadshakeapis/api/" + "ScanDwnShake/CheckEligibility");
            urls.setProperty("rewards", "https://portal.example/scandownloadshakeapis/api/" + "ScanDwnShake/SetReward");
            urls.setProperty("isRefCodeValid", "https://portal.example/scandownloadshakeapis/api/" + "ScanDwnShake/IsRefCodeValid");

            urls.setProperty("getofferdetails", domain + "Mpitesan/GetOfferDetails");
            urls.setProperty("setswitchoffer", domain + "Mpitesan/SetSwitchOffer");
            urls.setProperty("generatePaymentPanelOrderId", domain + "Payment/GeneratePaymentPanelOrderId");
            urls.setProperty("uploadtextfile", domain + "MOAImage/UploadTextFile");
            urls.setProperty("paymerchant", "https://wallet.example/mpitesanmoaapi12.0/api/" + "BillPay/BillPayment");
            urls.setProperty("getnotifdetails","https://wallet.example/mpitesanmoaapi12.0/api/" + "MPitesan/getnotificationdetails");
            urls.setProperty("getfeemerchant", "https://wallet.example/mpitesanmoaapi12.0/api/" + "MPitesan/GetServiceFeeonTrans");
            urls.setProperty("linkmoauseraccount", "https://wallet.example/mpitesanmoaapi12.0/api/" + "User/LinkMOAUserAccount");
            urls.setProperty("makemmqrpayment", "https://wallet.example/mpitesanmoaapi12.0/api/" + "BillPay/MMQRPayment");
            urls.setProperty("getmccservicecharges", "https://wallet.example/mpitesanmoaapi12.0/api/" + "Master/GetMCCCodeServiceCharges");
            urls.setProperty("paytomerchant", "https://wallet.example/mpitesanmoaapi12.0/api/" + "BillPay/MerchantPayment");

            urls.setProperty("getOCoinsBal", domain + "home/QueryOCoins");
            urls.setProperty("topuprewards", domain + "topup/SetReward");
            // The payment-panel entries repeat their own host, and getdatabypayoption later uses
            // the same base.
            urls.setProperty("getkbzpaymentstatus", "https://payments.example/paymentpanelui/api/" + "PaymentPanel/GetPaymentStatus");
            urls.setProperty("getkbzUpdatePaymentStatus", "https://payments.example/paymentpanelui/api/" + "PaymentPanel/UpdatePaymentStatus");

            urls.setProperty("getPaymentPanelPaymentOptions", domain + "NativePayments/GetPaymentOptions");
            urls.setProperty("checkEligibilityForPayment", domain + "NativePayments/CheckOfferEligibility");
            urls.setProperty("validateMPin", domain + "mpitesan/ValMPIN");
            urls.setProperty("mptpayment", domain + "Mpitesan/MPTPayment");
            // mptOpt and mptResendOpt point at authentication/ValidateOTP and ReSendOTP. These are
            // lowercase-prefix strings separate from the validateotp and resendotp entries, though
            // the endpoint names match.
            urls.setProperty("mptOpt", domain + "authentication/ValidateOTP");
            urls.setProperty("mptResendOpt", domain + "authentication/ReSendOTP");

            // The V1 entries are new keys on the NativePayments prefix and sit alongside the older
            // keys rather than replacing them.
            urls.setProperty("getverifyoffereligibility", domain + "NativePayments/VerifyOfferEligibilityV1");
            urls.setProperty("getnewoffersv1", domain + "NativePayments/GetNewOffersV1");
            urls.setProperty("setOfferV1", domain + "NativePayments/SetOfferV1");
            urls.setProperty("setOfferWithRewardV1", domain + "NativePayments/SetOfferWithRewardV1");
            urls.setProperty("giftpackofferv1", domain + "NativePayments/GiftPackOfferV1");
            urls.setProperty("setunlockofferV1", domain + "NativePayments/SetunlockofferV1");
            urls.setProperty("getdatabypayoption", "https://payments.example/paymentpanelui/api/" + "NativePayments/GetDataByPayOption");
            urls.setProperty("buybyopdatav1", domain + "NativePayments/BuybyopdataV1");
            urls.setProperty("buybyopgiftdatav1", domain + "NativePayments/BuybyopgiftdataV1");

            urls.setProperty("appinstalsrcdata", domain + "authentication/SetAppInstalSrcData");
            urls.setProperty("getinappzipconfigs",domain + "Authentication/GetInAppZipConfigs");
            // Ends with & so that query parameters can follow directly; the stored value is only a
            // prefix.
            urls.setProperty("mapdirection", "https://www.google.com/maps/dir/?api=1&");
            urls.setProperty("splashscreen", domain + "Authentication/GetSplashScreen");

            urls.setProperty("getavalnumber", domain + "ReserveMobileno/GetAvailableNumber");
            urls.setProperty("fasttopupdetails", domain + "topup/topupdetails");
            // The fast top-up and pack entries mix the Mpitesan and mpitesan prefixes, stored as
            // written.
            urls.setProperty("topupooredoompt", domain + "Mpitesan/TopupOwnNetworkNumber");
            urls.setProperty("topupooredoorecharge", domain + "Mpitesan/OwnNetworkNumberRecharge");
            urls.setProperty("fastotherdatapacks", domain + "mpitesan/GetOtherDataPacks");
            urls.setProperty("fastpackdatacollection", domain + "home/GetDataCollection");
            urls.setProperty("otherpackactivation", domain + "mpitesan/OtherPackActivation");
            urls.setProperty("ooredoopackactivation", domain + "mpitesan/OwnNetworkPackActivation");
            urls.setProperty("getreceipt", domain + "Nativepayments/GetReceipt");

            urls.setProperty("searchooredoopacks",domain+"home/SearchOwnNetworkPacks");

            urls.setProperty("getrefreshtimes", domain + "Authentication/GetRefreshTimes");

            // verifyoffereligibility and the earlier getverifyoffereligibility point at two
            // different NativePayments paths, the second ending in V1.
            urls.setProperty("verifyoffereligibility", domain + "NativePayments/VerifyOfferEligibility");

            // The send-money flow entries all repeat the wallet base string in full.
            urls.setProperty("recenttransfers", "https://wallet.example/mpitesanmoaapi12.0/api/" + "wallet/GetSearchRes");
            urls.setProperty("checkuser", "https://wallet.example/mpitesanmoaapi12.0/api/" + "Authentication/checkuser");
            urls.setProperty("getsendmoneyconfig", "https://wallet.example/mpitesanmoaapi12.0/api/" + "wallet/GetSendMoneyConfig");
            urls.setProperty("getsendmoney", "https://wallet.example/mpitesanmoaapi12.0/api/" + "wallet/SendMoney");
            urls.setProperty("confirmsendmoney", "https://wallet.example/mpitesanmoaapi12.0/api/" + "wallet/ConfirmSendMoney");

            urls.setProperty("getfooter", domain + "Authentication/GetFooter");

        } catch (Exception e) {
            // Logs and swallows any exception so construction still completes. The object is then
            // usable, but entries after the failing step are missing and getUrl returns null for
            // them.
            AppLogger.logException(e);
        }
    }

    /**
     * Reads only this object's table. It returns null for a key that was never set, including one
     * that differs only in letter case.
     */
    public String getUrl(String key) {
        return urls.getProperty(key);
    }

}
