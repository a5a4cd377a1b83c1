/*
 * Maps an inflated layout's root view to a generated ViewDataBinding for 153 layouts, and maps a
 * root tag string back to its layout resource id. A static SparseIntArray turns each R.layout
 * resource id into a dense local index from 1 to 153. getDataBinder looks that index up, requires
 * a non-null root tag, and passes the index to one of four helper switches, each covering a block
 * of up to 50 indices. Inside the helper the exact tag string is checked before the binding is
 * constructed. The table is filled once in the static initializer and is only read after that.
 */
package com.pelnora.selfcare;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.AccountHeaderBinding;
import app.databinding.BalanceDetailBinding;
import app.databinding.BannerListBinding;
import app.databinding.BannerScreenBindingImpl;
import app.databinding.BannerSliderBinding;
import app.databinding.BannersBindingImpl;
import app.databinding.BillDetailBinding;
import app.databinding.BottomSheetBinding;
import app.databinding.BottomSheetBinding3;
import app.databinding.BottomSheetBindingImpl;
import app.databinding.CameraPreviewBindingImpl;
import app.databinding.CardHeaderBindingImpl;
import app.databinding.CardHeaderBindingImpl2;
import app.databinding.CardItemBinding;
import app.databinding.CardItemBindingImpl;
import app.databinding.CardItemBindingImpl2;
import app.databinding.CardLayoutBindingImpl;
import app.databinding.CardListBindingImpl;
import app.databinding.CardListBindingImpl2;
import app.databinding.CardRelativeBinding;
import app.databinding.CardsLayoutBindingImpl;
import app.databinding.CircleCarouselBindingImpl;
import app.databinding.ConstraintIconTextBinding;
import app.databinding.ConstraintImageTextBinding;
import app.databinding.ConstraintImagesItemBinding;
import app.databinding.ConstraintOnlyBindingImpl;
import app.databinding.ConstraintTextBindingImpl;
import app.databinding.ContactRowBinding;
import app.databinding.ContainerBindingImpl;
import app.databinding.ContentScreenBinding;
import app.databinding.CoordinatorTabsBinding;
import app.databinding.CustombannersHomeSectionBinding;
import app.databinding.DashboardLayoutBindingImpl;
import app.databinding.DashboardListBinding;
import app.databinding.DetailCardItemBinding;
import app.databinding.EditFieldBinding;
import app.databinding.EditFormBindingImpl;
import app.databinding.EditFormBindingImpl2;
import app.databinding.EditFormImplBinding;
import app.databinding.FormBindingImpl;
import app.databinding.FormInputBindingImpl;
import app.databinding.FormItemBinding;
import app.databinding.FormScreenBindingImpl;
import app.databinding.FourPanelBinding;
import app.databinding.FragmentRewardBindingImpl;
import app.databinding.GuidelineLayoutBinding;
import app.databinding.HistoryRowBinding;
import app.databinding.HomeBannersBindingImpl;
import app.databinding.HomeCardBinding;
import app.databinding.IconBindingImpl;
import app.databinding.IconItemBinding;
import app.databinding.IconRowBinding;
import app.databinding.IconTextBinding3;
import app.databinding.ImageCardBinding;
import app.databinding.ImageLabelsBindingImpl;
import app.databinding.ImageTextBinding;
import app.databinding.ImageTextBinding2;
import app.databinding.ImageTextCardBinding;
import app.databinding.ImageTextItemBinding;
import app.databinding.ImageLinearItemBinding;
import app.databinding.ImageTextPanelBindingImpl;
import app.databinding.ImageTextRowBindingImpl;
import app.databinding.ImageTilesBinding;
import app.databinding.IndicatorBinding;
import app.databinding.InfoRowBindingImpl;
import app.databinding.InputFormBinding;
import app.databinding.ItemGridBindingImpl;
import app.databinding.ItemSectionBinding;
import app.databinding.LinearContainerBindingImpl;
import app.databinding.LinearTextBinding;
import app.databinding.LinearTextItemBinding;
import app.databinding.ListHeaderBindingImpl;
import app.databinding.LinearTripleTextBinding;
import app.databinding.ListPanelBindingImpl;
import app.databinding.ListScreenBindingImpl;
import app.databinding.LoaderBindingImpl;
import app.databinding.LoadingListBindingImpl;
import app.databinding.LoanDetailBinding2;
import app.databinding.LoanItemBindingImpl;
import app.databinding.LoanOffersBinding;
import app.databinding.LoanOffersBindingImpl;
import app.databinding.LoopingBannersBindingImpl;
import app.databinding.LottieBindingImpl;
import app.databinding.LottieCardBindingImpl;
import app.databinding.MainContentBinding;
import app.databinding.ManageAccountScreenBinding;
import app.databinding.MenuGridBinding;
import app.databinding.MenuGridBindingImpl;
import app.databinding.NestedScrollBindingImpl;
import app.databinding.NestedScrollBindingImpl2;
import app.databinding.NrcFormBinding;
import app.databinding.OptionsDetailBinding;
import app.databinding.OptionsFragmentBindingImpl;
import app.databinding.OtpDialogBindingImpl;
import app.databinding.PackagesListBinding;
import app.databinding.PagerBindingImpl;
import app.databinding.PagerDotsBindingImpl;
import app.databinding.PaymentDetailsBinding;
import app.databinding.PaymentRowBinding;
import app.databinding.PinEntryBinding2;
import app.databinding.ProfileBindingImpl;
import app.databinding.ProfileDetailsBinding;
import app.databinding.ProfileFooterBindingImpl;
import app.databinding.ProfileFormBindingImpl;
import app.databinding.ProfileImageBindingImpl;
import app.databinding.ProfileItemBinding;
import app.databinding.ProgressPanelBindingImpl;
import app.databinding.RadioFormBinding2;
import app.databinding.RecyclerCardBinding;
import app.databinding.RecyclerCardBindingImpl;
import app.databinding.RecyclerListBindingImpl;
import app.databinding.RecyclerPanelBindingImpl;
import app.databinding.RelativeImageTextBinding;
import app.databinding.RelativeListBinding;
import app.databinding.RelativeListItemBinding;
import app.databinding.RelativeTextBinding;
import app.databinding.RelativeTextBindingImpl;
import app.databinding.ReserveNumberBinding;
import app.databinding.ScrollCardBinding;
import app.databinding.SearchBarBindingImpl;
import app.databinding.SearchBarBindingImpl2;
import app.databinding.SearchFormItemBinding;
import app.databinding.SeekBarBinding;
import app.databinding.SeekBarBindingImpl;
import app.databinding.SendMoneyBindingImpl;
import app.databinding.SendMoneyFormBinding;
import app.databinding.SendMoneyFragmentBinding;
import app.databinding.SettingsSwitchBindingImpl;
import app.databinding.ShimmerItemBinding;
import app.databinding.ShimmerLayoutBinding;
import app.databinding.SimpleBinding;
import app.databinding.SimpleCardBindingImpl;
import app.databinding.SingleTextBinding;
import app.databinding.SplashBindingImpl;
import app.databinding.SplashScreenBindingImpl;
import app.databinding.SummaryBindingImpl;
import app.databinding.SwipeRefreshBinding;
import app.databinding.TabPagerBindingImpl;
import app.databinding.TabbedPagerBinding;
import app.databinding.TabsPagerBinding;
import app.databinding.TemplatePackBinding;
import app.databinding.TextFrameBinding;
import app.databinding.TextPairBinding;
import app.databinding.TextPairBindingImpl;
import app.databinding.TextPairItemBinding;
import app.databinding.TextRowBinding;
import app.databinding.ThreeTextBindingImpl;
import app.databinding.TopupFragmentBindingImpl;
import app.databinding.TwoCardBindingImpl;
import app.databinding.TwoColumnBindingImpl;
import app.databinding.TwoLabelBindingImpl;
import app.databinding.TwoTextBinding;
import app.databinding.VipDetailsBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups for layouts outside the table return null or 0 here rather than throwing.
 * collectDependencies adds the data-binding library's base-adapter mapper next to this one. The
 * two getDataBinder overloads differ: only the single-view one ever builds a binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, and both
   * getDataBinder and getLayoutId read 0 as "not in this table". An index of 0 would make its
   * layout unreachable. This first block, 1 to 50, is served by bindingsGroup0, since (1 - 1) / 50
   * = 0.
   */
  private static final int LAYOUT_ACTIVITYCUSTOMSLIDEBAR = 1;
  /**
   * Every constant here is used twice: once as a value in the static put calls and once as a case
   * label in exactly one helper. Changing a number means moving its case so the two still agree.
   */
  private static final int LAYOUT_ACTIVITYLIVENESS = 2;
  private static final int LAYOUT_ACTIVITYSPLASHFAST = 3;
  /**
   * This constant gets its own index, separate from the one above, even though the two layout
   * resource names differ only by a suffix. Each resolves to a different binding class.
   */
  private static final int LAYOUT_ACTIVITYSPLASHFASTBK = 4;
  private static final int LAYOUT_BALANCESECTIONCHILDVIEWITEM = 5;
  private static final int LAYOUT_BALANCETRANSFERDIALOG = 6;
  private static final int LAYOUT_BENEFITTEMPLATEITEM = 7;
  private static final int LAYOUT_BENEFITSFRAGMENT = 8;
  private static final int LAYOUT_BENEFITSITEM = 9;
  private static final int LAYOUT_BILLPAYMENTITEM = 10;
  private static final int LAYOUT_CATEGORYITEM = 11;
  private static final int LAYOUT_CONTROLHORIZONTALSCROLL = 12;
  private static final int LAYOUT_CUSTOMBANNERSHOMESECTION = 13;
  private static final int LAYOUT_DESCRIPTIONITEM = 14;
  private static final int LAYOUT_DIALOGREMOVEACCOUNT = 15;
  private static final int LAYOUT_FRAGMENTAPPROVESENDMONEY = 16;
  private static final int LAYOUT_FRAGMENTBALANCESECTION = 17;
  private static final int LAYOUT_FRAGMENTBONUSREWARDBK = 18;
  private static final int LAYOUT_FRAGMENTBYOPNEW = 19;
  private static final int LAYOUT_FRAGMENTDAILYREWARDS = 20;
  private static final int LAYOUT_FRAGMENTDAILYREWARDSTAP = 21;
  private static final int LAYOUT_FRAGMENTDAILYREWARDSVIDEO = 22;
  private static final int LAYOUT_FRAGMENTMANAGEACCOUNTS = 23;
  private static final int LAYOUT_FRAGMENTMERCHANTTRANSACTIONSTATUS = 24;
  private static final int LAYOUT_FRAGMENTMYNUMBERS = 25;
  private static final int LAYOUT_FRAGMENTMYNUMBERSREREGSTR = 26;
  /**
   * The names of the constants and layouts are used as they stand. Only the put call and the case
   * label tie a constant to a layout; the spelling of the constant does not.
   */
  private static final int LAYOUT_FRAGMENTNINI = 27;
  private static final int LAYOUT_FRAGMENTNONOPACKSITEM = 28;
  private static final int LAYOUT_FRAGMENTNONOPACKSLISTING = 29;
  private static final int LAYOUT_FRAGMENTPACKSLISTING = 30;
  private static final int LAYOUT_FRAGMENTPACKSSUBLISTING = 31;
  private static final int LAYOUT_FRAGMENTPAYTOMERCHANT = 32;
  private static final int LAYOUT_FRAGMENTREFERNEARN = 33;
  private static final int LAYOUT_FRAGMENTREFERRALREWARD = 34;
  private static final int LAYOUT_FRAGMENTREGISTRATIONSIM = 35;
  private static final int LAYOUT_FRAGMENTREWARDNOMPT = 36;
  private static final int LAYOUT_FRAGMENTSEARCHPACKS = 37;
  private static final int LAYOUT_FRAGMENTSENDMONEYAMOUNTENTRY = 38;
  private static final int LAYOUT_FRAGMENTSENDMONEYPINENTRY = 39;
  private static final int LAYOUT_FRAGMENTSENDMONEYRECEIPT = 40;
  private static final int LAYOUT_FRAGMENTSENDMONEYSEARCHNUMBER = 41;
  private static final int LAYOUT_FRAGMENTSETTINGS = 42;
  private static final int LAYOUT_FRAGMENTTOPUPBONUSREWARD = 43;
  private static final int LAYOUT_FRAGMENTTOPUPBUYPACKS = 44;
  /**
   * The constant name and the layout resource paired with it in the static block are spelled
   * differently. The mapping follows the put call, not the name, so renaming the constant alone
   * changes nothing at run time.
   */
  private static final int LAYOUT_FRAGMENTTOPUPBUYPACKSOOREDOO = 45;
  private static final int LAYOUT_FRAGMENTTOPUPBUYPACKOPERATOESELECTION = 46;
  private static final int LAYOUT_FRAGMENTTOPUPFAST = 47;
  private static final int LAYOUT_FRAGMENTTOPUPNONOOREDOOPACKS = 48;
  private static final int LAYOUT_FRAGMENTTOPUPORBUYPACKSOOREDOONONOOREDOONUMBER = 49;
  /**
   * Index 50 is the last one in block 0: (50 - 1) / 50 = 49 / 50 = 0 in integer division. Its case
   * must therefore stay in bindingsGroup0.
   */
  private static final int LAYOUT_FRAGMENTTOPUPORBUYPACKSOOREDOONONOOREDOO = 50;
  /**
   * Index 51 opens block 1: (51 - 1) / 50 = 1, so this constant and the next 49 are handled by
   * bindingsGroup1. If a case sits in a helper other than the one its block number selects, it is
   * never reached, and getDataBinder returns null for that layout.
   */
  private static final int LAYOUT_FRAGMENTTOPUPNEWLATEST = 51;
  private static final int LAYOUT_FRAGMENTTRANSACTIONRECEIPT = 52;
  private static final int LAYOUT_FRAGMENTUNLOCKGUIDE = 53;
  private static final int LAYOUT_FRAGMENTUNLOCKGUIDEITEM = 54;
  private static final int LAYOUT_FRAGMENTUSERREGISTRATION = 55;
  private static final int LAYOUT_HISTORYITEM = 56;
  private static final int LAYOUT_INFOITEM = 57;
  private static final int LAYOUT_INFOLAYOUT = 58;
  private static final int LAYOUT_INFOLAYOUTPACK = 59;
  private static final int LAYOUT_ITEMAIRTIMETOPUP = 60;
  private static final int LAYOUT_ITEMHOWITWORKS = 61;
  private static final int LAYOUT_ITEMMANAGEACCOUNT = 62;
  private static final int LAYOUT_ITEMMYNUMBERS = 63;
  private static final int LAYOUT_ITEMMYNUMBERSRERGSTR = 64;
  private static final int LAYOUT_ITEMPREPAID = 65;
  private static final int LAYOUT_ITEMSENDMONEYREASONFORTRANSFER = 66;
  private static final int LAYOUT_ITEMSENDMONEYRECENTTRANSFER = 67;
  private static final int LAYOUT_ITEMSETTINGSOOREDOOMPITESAN = 68;
  private static final int LAYOUT_ITEMSETTINGSSETTING = 69;
  private static final int LAYOUT_ITEMSUPERNET = 70;
  private static final int LAYOUT_ITEMSUPERNETMINI = 71;
  private static final int LAYOUT_ITEMSWITCHPACK = 72;
  private static final int LAYOUT_ITEMTOPUPBUYPACKCATEGORY = 73;
  private static final int LAYOUT_ITEMTOPUPBUYPACKSOFFERS = 74;
  private static final int LAYOUT_ITEMVIEWSWITCHPACK = 75;
  /**
   * The layout_one to layout_four and layout_top entries are not in numeric order by name. Their
   * indices follow the alphabetical order of the resource names, like the rest of the list.
   */
  private static final int LAYOUT_LAYOUTFOUR = 76;
  private static final int LAYOUT_LAYOUTONE = 77;
  private static final int LAYOUT_LAYOUTOPTIONS = 78;
  private static final int LAYOUT_LAYOUTSHAREAPPS = 79;
  private static final int LAYOUT_LAYOUTSHIMMERCOROUSEL92 = 80;
  private static final int LAYOUT_LAYOUTSHIMMERROUNDICON = 81;
  private static final int LAYOUT_LAYOUTSHIMMERSQUARETEMPLATE = 82;
  private static final int LAYOUT_LAYOUTSQUARESHIMMERTEMPLATE = 83;
  private static final int LAYOUT_LAYOUTTHREE = 84;
  private static final int LAYOUT_LAYOUTTOP = 85;
  private static final int LAYOUT_LAYOUTTWO = 86;
  private static final int LAYOUT_LOANFRAGMENT = 87;
  private static final int LAYOUT_LOANNEREDIRECTITEM = 88;
  private static final int LAYOUT_MOREMINIAPPSVIEW = 89;
  private static final int LAYOUT_MOREPOINTSITEM = 90;
  private static final int LAYOUT_NINIBANNERITEM = 91;
  private static final int LAYOUT_OCOINSDETAILEDVIEW = 92;
  private static final int LAYOUT_OCOINSSUCCESSPOPUP = 93;
  private static final int LAYOUT_ONBOARDINGITEM = 94;
  private static final int LAYOUT_ONBOARDINGVIPFRAGMENT = 95;
  private static final int LAYOUT_PAYMENTOPTIONSVIEW = 96;
  private static final int LAYOUT_PAYMENTPANEL = 97;
  private static final int LAYOUT_PAYMENTPANELITEM = 98;
  private static final int LAYOUT_POPUPADDACCOUNT = 99;
  /**
   * Index 100 closes block 1: 99 / 50 = 1, so its case belongs in bindingsGroup1 next to index 51.
   */
  private static final int LAYOUT_POPUPBANNER = 100;
  /**
   * Index 101 opens block 2: 100 / 50 = 2, which selects bindingsGroup2 for 101 through 150.
   */
  private static final int LAYOUT_POPUPEDITACCOUNT = 101;
  private static final int LAYOUT_POPUPENTERMPINMPITESAN = 102;
  private static final int LAYOUT_POPUPENTERPINOROTPDEALERANDAGENT = 103;
  private static final int LAYOUT_POPUPLUCKYBOX = 104;
  private static final int LAYOUT_POPUPNONOMPIN = 105;
  private static final int LAYOUT_POPUPNRCSELECT = 106;
  private static final int LAYOUT_POPUPNRCSELECTNEW = 107;
  private static final int LAYOUT_POPUPPAYMENTPANELCANCEL = 108;
  private static final int LAYOUT_POPUPPAYMENTPANELMPITESANOTHERACC = 109;
  private static final int LAYOUT_POPUPRECHARGEWALLETAGENT = 110;
  private static final int LAYOUT_POPUPSCANQRTRANSACTIONS = 111;
  private static final int LAYOUT_POPUPSELECTCATEGORY = 112;
  private static final int LAYOUT_POPUPVERIFYMOBILEOTPLATEST = 113;
  private static final int LAYOUT_POPUPVPNDIALOG = 114;
  private static final int LAYOUT_PREVIEWFRAGMENT = 115;
  private static final int LAYOUT_QRCODEPOPUPDIALOG = 116;
  private static final int LAYOUT_RECEIPTINFOITEM = 117;
  private static final int LAYOUT_REDEEMITEM = 118;
  private static final int LAYOUT_REFERALHOWITWORKS = 119;
  private static final int LAYOUT_REWARDITEM = 120;
  private static final int LAYOUT_ROWLOANELIGIBLEFRAG = 121;
  private static final int LAYOUT_ROWLOANNEFRAG = 122;
  private static final int LAYOUT_SCANSUCCESSDIALOG = 123;
  private static final int LAYOUT_SENDMONEYRECEIPTINFOITEM = 124;
  private static final int LAYOUT_SENDMONEYTOOLBAR = 125;
  private static final int LAYOUT_SHIMMERITEMMANAGEACCOUNT = 126;
  private static final int LAYOUT_SWITCHPACKDETAILEDVIEW = 127;
  private static final int LAYOUT_SWITCHPACKSUCCESSPOPUP = 128;
  private static final int LAYOUT_SWITCHPACKSBOTTOMSHEETDIALOG = 129;
  private static final int LAYOUT_TEMPLATEBANNERITEM92 = 130;
  private static final int LAYOUT_TEMPLATEBANNERITEMSPLASHSCREEN = 131;
  private static final int LAYOUT_TEMPLATEBANNERREFERENCE = 132;
  private static final int LAYOUT_TEMPLATEBANNERSLIST = 133;
  private static final int LAYOUT_TEMPLATEBANNERSLISTHOME57DONDON = 134;
  private static final int LAYOUT_TEMPLATEBANNERSLISTHOME69DONDONARTWORK = 135;
  private static final int LAYOUT_TEMPLATEPACKITEM = 136;
  private static final int LAYOUT_TEMPLATEPACKAGESLIST = 137;
  private static final int LAYOUT_TEMPLATEPACKAGESLIST48 = 138;
  private static final int LAYOUT_TEMPLATEPACKAGESLISTCENTER92 = 139;
  private static final int LAYOUT_TEMPLATEPACKAGESSEVENSTEPUNLOCKOFFERS = 140;
  private static final int LAYOUT_TEMPLATESETTINGSMPITESANLAYOUT = 141;
  private static final int LAYOUT_TEMPLATESETTINGSOOREDOOLAYOUT = 142;
  private static final int LAYOUT_TEMPLATESETTINGSSETTINGLAYOUT = 143;
  private static final int LAYOUT_TEMPLATESHAKEWELCOMEPOPUP = 144;
  private static final int LAYOUT_TEMPLATESQUAREOPLAY = 145;
  private static final int LAYOUT_TEMPLATETOPUPSHAKEPOPUP = 146;
  private static final int LAYOUT_TEMPLETEHOMEBILLPAYMENTS = 147;
  private static final int LAYOUT_TOPBARRESERVENUMBER = 148;
  private static final int LAYOUT_TOPBARTOPUP = 149;
  /**
   * Index 150 is the last one bindingsGroup2 handles: 149 / 50 = 2.
   */
  private static final int LAYOUT_VIEWCUSTOMSEEKBAR = 150;
  /**
   * Index 151 opens block 3: 150 / 50 = 3. bindingsGroup3 holds only 151 to 153, so new entries
   * past 153 can extend that helper up to index 200 before a fifth block and dispatch branch would
   * be needed.
   */
  private static final int LAYOUT_VIPDETAILSNEWITEM = 151;
  private static final int LAYOUT_VIPDETAILSITEM = 152;
  /**
   * This is the highest index. It equals the initial capacity of layoutIds and the number of put
   * calls in the static block.
   */
  private static final int LAYOUT_VIPDETAILSSPECIALBENEFITSITEM = 153;

  /**
   * Keys are R.layout resource ids and values are local indices, sized for the 153 puts below.
   * Every read in this class uses get without a default, so an absent key comes back as 0.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(153);

  static {
    // Each put pairs one resource id with one index. If a resource id were put twice, only the
    // later index would survive. If two resource ids shared one index, both would reach the same
    // case, where only the one whose tag string matches would succeed and the other would throw.
    layoutIds.put(R.layout.activity_custom_slide_bar, LAYOUT_ACTIVITYCUSTOMSLIDEBAR);
    layoutIds.put(R.layout.activity_liveness, LAYOUT_ACTIVITYLIVENESS);
    layoutIds.put(R.layout.activity_splash_fast, LAYOUT_ACTIVITYSPLASHFAST);
    // This entry sits next to the one above, and the two keep separate indices, 3 and 4. Tags are
    // checked per case, so a root from one of these layouts cannot be accepted by the other's
    // case.
    layoutIds.put(R.layout.activity_splash_fast_bk, LAYOUT_ACTIVITYSPLASHFASTBK);
    layoutIds.put(R.layout.balance_section_child_view_item, LAYOUT_BALANCESECTIONCHILDVIEWITEM);
    layoutIds.put(R.layout.balance_transferdialog, LAYOUT_BALANCETRANSFERDIALOG);
    layoutIds.put(R.layout.benefit_template_item, LAYOUT_BENEFITTEMPLATEITEM);
    layoutIds.put(R.layout.benefits_fragment, LAYOUT_BENEFITSFRAGMENT);
    layoutIds.put(R.layout.benefits_item, LAYOUT_BENEFITSITEM);
    layoutIds.put(R.layout.bill_payment_item, LAYOUT_BILLPAYMENTITEM);
    layoutIds.put(R.layout.category_item, LAYOUT_CATEGORYITEM);
    layoutIds.put(R.layout.control_horizontal_scroll, LAYOUT_CONTROLHORIZONTALSCROLL);
    // This is the one layout whose binding class, CustombannersHomeSectionBinding, is named
    // directly after the resource. All other pairings are arbitrary as far as this file shows, so
    // the binding class cannot be inferred from the layout name.
    layoutIds.put(R.layout.custombanners_home_section, LAYOUT_CUSTOMBANNERSHOMESECTION);
    layoutIds.put(R.layout.description_item, LAYOUT_DESCRIPTIONITEM);
    layoutIds.put(R.layout.dialog_remove_account, LAYOUT_DIALOGREMOVEACCOUNT);
    layoutIds.put(R.layout.fragment_approve_send_money, LAYOUT_FRAGMENTAPPROVESENDMONEY);
    layoutIds.put(R.layout.fragment_balance_section, LAYOUT_FRAGMENTBALANCESECTION);
    layoutIds.put(R.layout.fragment_bonus_reward_bk, LAYOUT_FRAGMENTBONUSREWARDBK);
    layoutIds.put(R.layout.fragment_byop_new, LAYOUT_FRAGMENTBYOPNEW);
    layoutIds.put(R.layout.fragment_daily_rewards, LAYOUT_FRAGMENTDAILYREWARDS);
    layoutIds.put(R.layout.fragment_daily_rewards_tap, LAYOUT_FRAGMENTDAILYREWARDSTAP);
    layoutIds.put(R.layout.fragment_daily_rewards_video, LAYOUT_FRAGMENTDAILYREWARDSVIDEO);
    layoutIds.put(R.layout.fragment_manage_accounts, LAYOUT_FRAGMENTMANAGEACCOUNTS);
    layoutIds.put(R.layout.fragment_merchant_transaction_status, LAYOUT_FRAGMENTMERCHANTTRANSACTIONSTATUS);
    layoutIds.put(R.layout.fragment_mynumbers, LAYOUT_FRAGMENTMYNUMBERS);
    layoutIds.put(R.layout.fragment_mynumbers_reregstr, LAYOUT_FRAGMENTMYNUMBERSREREGSTR);
    layoutIds.put(R.layout.fragment_nini, LAYOUT_FRAGMENTNINI);
    layoutIds.put(R.layout.fragment_nono_packs_item, LAYOUT_FRAGMENTNONOPACKSITEM);
    layoutIds.put(R.layout.fragment_nono_packs_listing, LAYOUT_FRAGMENTNONOPACKSLISTING);
    layoutIds.put(R.layout.fragment_packs_listing, LAYOUT_FRAGMENTPACKSLISTING);
    layoutIds.put(R.layout.fragment_packs_sublisting, LAYOUT_FRAGMENTPACKSSUBLISTING);
    layoutIds.put(R.layout.fragment_pay_to_merchant, LAYOUT_FRAGMENTPAYTOMERCHANT);
    layoutIds.put(R.layout.fragment_refer_n_earn, LAYOUT_FRAGMENTREFERNEARN);
    layoutIds.put(R.layout.fragment_referral_reward, LAYOUT_FRAGMENTREFERRALREWARD);
    layoutIds.put(R.layout.fragment_registrationsim, LAYOUT_FRAGMENTREGISTRATIONSIM);
    layoutIds.put(R.layout.fragment_reward_no_mpt, LAYOUT_FRAGMENTREWARDNOMPT);
    layoutIds.put(R.layout.fragment_search_packs, LAYOUT_FRAGMENTSEARCHPACKS);
    layoutIds.put(R.layout.fragment_send_money_amount_entry, LAYOUT_FRAGMENTSENDMONEYAMOUNTENTRY);
    layoutIds.put(R.layout.fragment_send_money_pin_entry, LAYOUT_FRAGMENTSENDMONEYPINENTRY);
    layoutIds.put(R.layout.fragment_send_money_receipt, LAYOUT_FRAGMENTSENDMONEYRECEIPT);
    layoutIds.put(R.layout.fragment_send_money_search_number, LAYOUT_FRAGMENTSENDMONEYSEARCHNUMBER);
    layoutIds.put(R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
    layoutIds.put(R.layout.fragment_topup_bonus_reward, LAYOUT_FRAGMENTTOPUPBONUSREWARD);
    layoutIds.put(R.layout.fragment_topup_buy_packs, LAYOUT_FRAGMENTTOPUPBUYPACKS);
    // The layout name here differs from the name of its constant. The reverse lookup in
    // getLayoutId reflects on this resource name, not the constant.
    layoutIds.put(R.layout.fragment_topup_buy_packs_pelnora, LAYOUT_FRAGMENTTOPUPBUYPACKSOOREDOO);
    layoutIds.put(R.layout.fragment_topup_buypack_operatoe_selection, LAYOUT_FRAGMENTTOPUPBUYPACKOPERATOESELECTION);
    layoutIds.put(R.layout.fragment_topup_fast, LAYOUT_FRAGMENTTOPUPFAST);
    layoutIds.put(R.layout.fragment_topup_nonooredoo_packs, LAYOUT_FRAGMENTTOPUPNONOOREDOOPACKS);
    layoutIds.put(R.layout.fragment_topup_or_buypacks_pelnora_nonooredoo_number, LAYOUT_FRAGMENTTOPUPORBUYPACKSOOREDOONONOOREDOONUMBER);
    layoutIds.put(R.layout.fragment_topup_or_buypacks_ooredoononooredoo, LAYOUT_FRAGMENTTOPUPORBUYPACKSOOREDOONONOOREDOO);
    layoutIds.put(R.layout.fragment_topupnewlatest, LAYOUT_FRAGMENTTOPUPNEWLATEST);
    layoutIds.put(R.layout.fragment_transaction_receipt, LAYOUT_FRAGMENTTRANSACTIONRECEIPT);
    layoutIds.put(R.layout.fragment_unlockguide, LAYOUT_FRAGMENTUNLOCKGUIDE);
    layoutIds.put(R.layout.fragment_unlockguide_item, LAYOUT_FRAGMENTUNLOCKGUIDEITEM);
    layoutIds.put(R.layout.fragment_user_registration, LAYOUT_FRAGMENTUSERREGISTRATION);
    layoutIds.put(R.layout.history_item, LAYOUT_HISTORYITEM);
    layoutIds.put(R.layout.info_item, LAYOUT_INFOITEM);
    layoutIds.put(R.layout.info_layout, LAYOUT_INFOLAYOUT);
    layoutIds.put(R.layout.info_layout_pack, LAYOUT_INFOLAYOUTPACK);
    layoutIds.put(R.layout.item_air_time_topup, LAYOUT_ITEMAIRTIMETOPUP);
    layoutIds.put(R.layout.item_howitworks, LAYOUT_ITEMHOWITWORKS);
    layoutIds.put(R.layout.item_manage_account, LAYOUT_ITEMMANAGEACCOUNT);
    layoutIds.put(R.layout.item_mynumbers, LAYOUT_ITEMMYNUMBERS);
    layoutIds.put(R.layout.item_mynumbers_rergstr, LAYOUT_ITEMMYNUMBERSRERGSTR);
    layoutIds.put(R.layout.item_prepaid, LAYOUT_ITEMPREPAID);
    layoutIds.put(R.layout.item_send_money_reason_for_transfer, LAYOUT_ITEMSENDMONEYREASONFORTRANSFER);
    layoutIds.put(R.layout.item_send_money_recent_transfer, LAYOUT_ITEMSENDMONEYRECENTTRANSFER);
    layoutIds.put(R.layout.item_settings_pelnora_mpitesan, LAYOUT_ITEMSETTINGSOOREDOOMPITESAN);
    layoutIds.put(R.layout.item_settings_setting, LAYOUT_ITEMSETTINGSSETTING);
    layoutIds.put(R.layout.item_supernet, LAYOUT_ITEMSUPERNET);
    layoutIds.put(R.layout.item_supernet_mini, LAYOUT_ITEMSUPERNETMINI);
    layoutIds.put(R.layout.item_switch_pack, LAYOUT_ITEMSWITCHPACK);
    layoutIds.put(R.layout.item_topup_buypack_category, LAYOUT_ITEMTOPUPBUYPACKCATEGORY);
    layoutIds.put(R.layout.item_topup_buypacks_offers, LAYOUT_ITEMTOPUPBUYPACKSOFFERS);
    layoutIds.put(R.layout.item_view_switch_pack, LAYOUT_ITEMVIEWSWITCHPACK);
    layoutIds.put(R.layout.layout_four, LAYOUT_LAYOUTFOUR);
    layoutIds.put(R.layout.layout_one, LAYOUT_LAYOUTONE);
    layoutIds.put(R.layout.layout_options, LAYOUT_LAYOUTOPTIONS);
    layoutIds.put(R.layout.layout_share_apps, LAYOUT_LAYOUTSHAREAPPS);
    layoutIds.put(R.layout.layout_shimmer_corousel_92, LAYOUT_LAYOUTSHIMMERCOROUSEL92);
    layoutIds.put(R.layout.layout_shimmer_round_icon, LAYOUT_LAYOUTSHIMMERROUNDICON);
    layoutIds.put(R.layout.layout_shimmer_square_template, LAYOUT_LAYOUTSHIMMERSQUARETEMPLATE);
    // Two resources with similar names, layout_shimmer_square_template and
    // layout_square_shimmer_template, are separate entries (82 and 83). Each has its own tag
    // string and binding class.
    layoutIds.put(R.layout.layout_square_shimmer_template, LAYOUT_LAYOUTSQUARESHIMMERTEMPLATE);
    layoutIds.put(R.layout.layout_three, LAYOUT_LAYOUTTHREE);
    layoutIds.put(R.layout.layout_top, LAYOUT_LAYOUTTOP);
    layoutIds.put(R.layout.layout_two, LAYOUT_LAYOUTTWO);
    layoutIds.put(R.layout.loan_fragment, LAYOUT_LOANFRAGMENT);
    layoutIds.put(R.layout.loan_ne_redirect_item, LAYOUT_LOANNEREDIRECTITEM);
    layoutIds.put(R.layout.more_mini_apps_view, LAYOUT_MOREMINIAPPSVIEW);
    layoutIds.put(R.layout.more_points_item, LAYOUT_MOREPOINTSITEM);
    layoutIds.put(R.layout.nini_banner_item, LAYOUT_NINIBANNERITEM);
    layoutIds.put(R.layout.ocoins_detailed_view, LAYOUT_OCOINSDETAILEDVIEW);
    layoutIds.put(R.layout.ocoins_success_popup, LAYOUT_OCOINSSUCCESSPOPUP);
    layoutIds.put(R.layout.onboarding_item, LAYOUT_ONBOARDINGITEM);
    layoutIds.put(R.layout.onboarding_vip_fragment, LAYOUT_ONBOARDINGVIPFRAGMENT);
    layoutIds.put(R.layout.payment_options_view, LAYOUT_PAYMENTOPTIONSVIEW);
    layoutIds.put(R.layout.payment_panel, LAYOUT_PAYMENTPANEL);
    layoutIds.put(R.layout.payment_panel_item, LAYOUT_PAYMENTPANELITEM);
    layoutIds.put(R.layout.popup_add_account, LAYOUT_POPUPADDACCOUNT);
    layoutIds.put(R.layout.popup_banner, LAYOUT_POPUPBANNER);
    layoutIds.put(R.layout.popup_edit_account, LAYOUT_POPUPEDITACCOUNT);
    layoutIds.put(R.layout.popup_enter_mpin_mpitesan, LAYOUT_POPUPENTERMPINMPITESAN);
    layoutIds.put(R.layout.popup_enter_pin_or_otp_dealer_and_agent, LAYOUT_POPUPENTERPINOROTPDEALERANDAGENT);
    layoutIds.put(R.layout.popup_lucky_box, LAYOUT_POPUPLUCKYBOX);
    layoutIds.put(R.layout.popup_nono_mpin, LAYOUT_POPUPNONOMPIN);
    layoutIds.put(R.layout.popup_nrc_select, LAYOUT_POPUPNRCSELECT);
    layoutIds.put(R.layout.popup_nrc_select_new, LAYOUT_POPUPNRCSELECTNEW);
    layoutIds.put(R.layout.popup_payment_panel_cancel, LAYOUT_POPUPPAYMENTPANELCANCEL);
    layoutIds.put(R.layout.popup_payment_panel_mpitesan_other_acc, LAYOUT_POPUPPAYMENTPANELMPITESANOTHERACC);
    layoutIds.put(R.layout.popup_recharge_wallet_agent, LAYOUT_POPUPRECHARGEWALLETAGENT);
    layoutIds.put(R.layout.popup_scan_qr_transactions, LAYOUT_POPUPSCANQRTRANSACTIONS);
    layoutIds.put(R.layout.popup_select_category, LAYOUT_POPUPSELECTCATEGORY);
    layoutIds.put(R.layout.popup_verify_mobile_otp_latest, LAYOUT_POPUPVERIFYMOBILEOTPLATEST);
    layoutIds.put(R.layout.popup_vpn_dialog, LAYOUT_POPUPVPNDIALOG);
    layoutIds.put(R.layout.preview_fragment, LAYOUT_PREVIEWFRAGMENT);
    layoutIds.put(R.layout.qrcode_popup_dialog, LAYOUT_QRCODEPOPUPDIALOG);
    layoutIds.put(R.layout.receipt_info_item, LAYOUT_RECEIPTINFOITEM);
    layoutIds.put(R.layout.redeem_item, LAYOUT_REDEEMITEM);
    layoutIds.put(R.layout.referal_how_it_works, LAYOUT_REFERALHOWITWORKS);
    layoutIds.put(R.layout.reward_item, LAYOUT_REWARDITEM);
    layoutIds.put(R.layout.row_loan_eligible_frag, LAYOUT_ROWLOANELIGIBLEFRAG);
    layoutIds.put(R.layout.row_loan_ne_frag, LAYOUT_ROWLOANNEFRAG);
    layoutIds.put(R.layout.scan_successdialog, LAYOUT_SCANSUCCESSDIALOG);
    layoutIds.put(R.layout.send_money_receipt_info_item, LAYOUT_SENDMONEYRECEIPTINFOITEM);
    layoutIds.put(R.layout.send_money_toolbar, LAYOUT_SENDMONEYTOOLBAR);
    layoutIds.put(R.layout.shimmer_item_manage_account, LAYOUT_SHIMMERITEMMANAGEACCOUNT);
    layoutIds.put(R.layout.switch_pack_detailed_view, LAYOUT_SWITCHPACKDETAILEDVIEW);
    layoutIds.put(R.layout.switch_pack_success_popup, LAYOUT_SWITCHPACKSUCCESSPOPUP);
    layoutIds.put(R.layout.switch_packs_bottom_sheet_dialog, LAYOUT_SWITCHPACKSBOTTOMSHEETDIALOG);
    layoutIds.put(R.layout.template_banner_item_92, LAYOUT_TEMPLATEBANNERITEM92);
    layoutIds.put(R.layout.template_banner_item_splash_screen, LAYOUT_TEMPLATEBANNERITEMSPLASHSCREEN);
    layoutIds.put(R.layout.template_banner_reference, LAYOUT_TEMPLATEBANNERREFERENCE);
    layoutIds.put(R.layout.template_banners_list, LAYOUT_TEMPLATEBANNERSLIST);
    layoutIds.put(R.layout.template_banners_list_home_57_don_don, LAYOUT_TEMPLATEBANNERSLISTHOME57DONDON);
    layoutIds.put(R.layout.template_banners_list_home_69_don_don_artwork, LAYOUT_TEMPLATEBANNERSLISTHOME69DONDONARTWORK);
    layoutIds.put(R.layout.template_pack_item, LAYOUT_TEMPLATEPACKITEM);
    layoutIds.put(R.layout.template_packages_list, LAYOUT_TEMPLATEPACKAGESLIST);
    layoutIds.put(R.layout.template_packages_list_48, LAYOUT_TEMPLATEPACKAGESLIST48);
    layoutIds.put(R.layout.template_packages_list_center_92, LAYOUT_TEMPLATEPACKAGESLISTCENTER92);
    layoutIds.put(R.layout.template_packages_seven_step_unlock_offers, LAYOUT_TEMPLATEPACKAGESSEVENSTEPUNLOCKOFFERS);
    layoutIds.put(R.layout.template_settings_mpitesan_layout, LAYOUT_TEMPLATESETTINGSMPITESANLAYOUT);
    layoutIds.put(R.layout.template_settings_pelnora_layout, LAYOUT_TEMPLATESETTINGSOOREDOOLAYOUT);
    layoutIds.put(R.layout.template_settings_setting_layout, LAYOUT_TEMPLATESETTINGSSETTINGLAYOUT);
    layoutIds.put(R.layout.template_shake_welcome_popup, LAYOUT_TEMPLATESHAKEWELCOMEPOPUP);
    layoutIds.put(R.layout.template_square_oplay, LAYOUT_TEMPLATESQUAREOPLAY);
    layoutIds.put(R.layout.template_topup_shake_popup, LAYOUT_TEMPLATETOPUPSHAKEPOPUP);
    layoutIds.put(R.layout.templete_home_bill_payments, LAYOUT_TEMPLETEHOMEBILLPAYMENTS);
    layoutIds.put(R.layout.top_bar_reserve_number, LAYOUT_TOPBARRESERVENUMBER);
    layoutIds.put(R.layout.top_bar_topup, LAYOUT_TOPBARTOPUP);
    layoutIds.put(R.layout.view_custom_seekbar, LAYOUT_VIEWCUSTOMSEEKBAR);
    // The resource name contains a double underscore. The tag string checked in bindingsGroup3
    // repeats it exactly, and getLayoutId strips only the "layout/" prefix and the "_0" suffix, so
    // the field name read by reflection keeps it too.
    layoutIds.put(R.layout.vip_details__new_item, LAYOUT_VIPDETAILSNEWITEM);
    layoutIds.put(R.layout.vip_details_item, LAYOUT_VIPDETAILSITEM);
    // This is the final put, index 153. After the static block finishes, the table holds 153 keys
    // and is never written again by this class.
    layoutIds.put(R.layout.vip_details_special_benefits_item, LAYOUT_VIPDETAILSSPECIALBENEFITSITEM);
  }

  /**
   * Builds a fresh one-element list on each call. Its only element is the data-binding library's
   * base-adapter mapper, which the library's merged mapper can also consult for lookups. Raw List
   * and ArrayList types are used, so no element type is enforced.
   */
  @Override
  public List collectDependencies() {
    ArrayList result = new ArrayList(1);
    // The fully qualified name is needed because the library class has the same simple name as
    // this class. An unqualified DataBinderMapperImpl here would construct this mapper instead.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Gets its result in two steps. The resource id is turned into a local index through layoutIds,
   * then the index picks one of four helpers by block number. Tag validation is split between here
   * (null check) and the helper (exact string).
   */
  @SuppressWarnings("unchecked")
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A resource id that is not in the table gives 0. In that case the method skips every branch
    // and returns null without reading the view's tag.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the index is known to belong to this table. Roots of layouts
      // handled elsewhere are never required to carry a tag by this method.
      final Object tag = view.getTag();
      if(tag == null) {
        // A null tag throws here. That is different from the null return for unknown layouts. A
        // non-null tag with the wrong value is rejected later by the helper with an
        // IllegalArgumentException that names the expected layout.
        throw new RuntimeException("view must have a tag");
      }
      // Each helper handles a block of 50 consecutive layout indices.
      if ((localizedLayoutId - 1) / 50 == 0) {
        // Example: fragment_mynumbers has index 25, and (25 - 1) / 50 = 0, so bindingsGroup0
        // handles it.
        return bindingsGroup0(component, view, localizedLayoutId, tag);
      }
      if ((localizedLayoutId - 1) / 50 == 1) {
        // Example: info_item has index 57, and (57 - 1) / 50 = 56 / 50 = 1, so bindingsGroup1
        // handles it.
        return bindingsGroup1(component, view, localizedLayoutId, tag);
      }
      if ((localizedLayoutId - 1) / 50 == 2) {
        // Example: popup_vpn_dialog has index 114, and 113 / 50 = 2, so bindingsGroup2 handles it.
        return bindingsGroup2(component, view, localizedLayoutId, tag);
      }
      if ((localizedLayoutId - 1) / 50 == 3) {
        // Indices 151, 152 and 153 give 150 / 50, 151 / 50 and 152 / 50, all equal to 3. No index
        // in the table produces a block above 3, so the four branches cover every index the table
        // can return.
        return bindingsGroup3(component, view, localizedLayoutId, tag);
      }
    }
    // Reached only for a resource id outside the table. Every index from 1 to 153 has a case in
    // the helper its block selects, so a helper never returns null for a table index.
    return null;
  }

  /**
   * The layout id for a root tag "layout/<name>_0", for the layouts of this table; 0 otherwise.
   */
  @Override
  public int getLayoutId(String tag) {
    // Anything not shaped "layout/<name>_0" returns 0 without reflection. That includes a null tag
    // and tags with a different suffix, such as "_1".
    if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
      return 0;
    }
    try {
      // Example: "layout/info_item_0" is cut to "info_item". The substring starts after the
      // seven-character prefix and ends two characters before the end. The field
      // R.layout.info_item is then read statically with getInt(null), giving the resource id.
      int id = R.layout.class.getField(tag.substring("layout/".length(), tag.length() - 2)).getInt(null);
      // A field that exists in R.layout but was never put in the table reads back 0 from
      // SparseIntArray. Such layouts therefore also yield 0 rather than their own id. For
      // info_item the table holds 57, so the id itself is returned.
      return layoutIds.get(id) > 0 ? id : 0;
    } catch (ReflectiveOperationException e) {
      return 0;
    }
  }

  /**
   * The names of the BR ids the bindings notify: 0 is every property, 1 to 3 the layout variables.
   */
  @Override
  public String convertBrIdToString(int id) {
    // Any id outside 0 to 3, negative ones included, falls to the default case and yields null.
    switch (id) {
      case 0: return "_all";
      case 1: return "model";
      case 2: return "loan";
      case 3: return "loanOffer";
      default: return null;
    }
  }

  /**
   * Runs the same lookup and tag check as the single-view overload, but never builds a binding. It
   * returns null for null or empty arrays, for resource ids outside the table, and for tagged
   * roots of known layouts. It throws only when the first view of a known layout has no tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This check comes before views[0] is read, so an empty array returns null instead of throwing
    // ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read. The other views in the array are not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Handles indices 1 to 50. Each case compares the literal tag with equals, so a tag that is not
   * a String, or a String for another layout, never matches. A mismatch ends in
   * IllegalArgumentException naming the expected layout and the tag received. The controller and
   * root view are passed straight to the binding constructor.
   */
  private final ViewDataBinding bindingsGroup0(DataBindingComponent controller,
      View view, int layoutId, Object tag) {
    switch (layoutId) {
      // Index 1 reaches this helper because (1 - 1) / 50 = 0. A root tagged with any other layout
      // name throws here instead of falling back to null.
      case  LAYOUT_ACTIVITYCUSTOMSLIDEBAR: {
        if ("layout/activity_custom_slide_bar_0".equals(tag)) {
            return new CardLayoutBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for activity_custom_slide_bar is invalid. Received: " + tag);
      }
      // Index 2 constructs CameraPreviewBindingImpl from the controller and the root view. No
      // child views are looked up before construction.
      case  LAYOUT_ACTIVITYLIVENESS: {
        if ("layout/activity_liveness_0".equals(tag)) {
            return new CameraPreviewBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for activity_liveness is invalid. Received: " + tag);
      }
      // Index 3 returns SplashScreenBindingImpl, while the neighbouring index 4 returns
      // SplashBindingImpl. The two tag strings differ only by the "_bk" part, and each case
      // accepts only its own.
      case  LAYOUT_ACTIVITYSPLASHFAST: {
        if ("layout/activity_splash_fast_0".equals(tag)) {
            return new SplashScreenBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for activity_splash_fast is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIVITYSPLASHFASTBK: {
        if ("layout/activity_splash_fast_bk_0".equals(tag)) {
            return new SplashBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for activity_splash_fast_bk is invalid. Received: " + tag);
      }
      // The error message concatenates the tag, which calls its toString. A non-String tag object
      // therefore appears in the message as whatever its toString returns.
      case  LAYOUT_BALANCESECTIONCHILDVIEWITEM: {
        if ("layout/balance_section_child_view_item_0".equals(tag)) {
            return new LoaderBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for balance_section_child_view_item is invalid. Received: " + tag);
      }
      // Index 6 maps balance_transferdialog to SearchFormItemBinding. The binding class name is
      // not derived from the layout name, so the class a caller receives must be checked here, not
      // guessed.
      case  LAYOUT_BALANCETRANSFERDIALOG: {
        if ("layout/balance_transferdialog_0".equals(tag)) {
            return new SearchFormItemBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for balance_transferdialog is invalid. Received: " + tag);
      }
      case  LAYOUT_BENEFITTEMPLATEITEM: {
        if ("layout/benefit_template_item_0".equals(tag)) {
            return new ImageTextPanelBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for benefit_template_item is invalid. Received: " + tag);
      }
      // Index 8 returns LoopingBannersBindingImpl. If a root carries this tag but was looked up
      // with another resource id, it lands in a different case and throws, because each case
      // matches only its own tag.
      case  LAYOUT_BENEFITSFRAGMENT: {
        if ("layout/benefits_fragment_0".equals(tag)) {
            return new LoopingBannersBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for benefits_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_BENEFITSITEM: {
        if ("layout/benefits_item_0".equals(tag)) {
            return new VipDetailsBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for benefits_item is invalid. Received: " + tag);
      }
      case  LAYOUT_BILLPAYMENTITEM: {
        if ("layout/bill_payment_item_0".equals(tag)) {
            return new ImageTextItemBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for bill_payment_item is invalid. Received: " + tag);
      }
      case  LAYOUT_CATEGORYITEM: {
        if ("layout/category_item_0".equals(tag)) {
            return new ItemSectionBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for category_item is invalid. Received: " + tag);
      }
      case  LAYOUT_CONTROLHORIZONTALSCROLL: {
        if ("layout/control_horizontal_scroll_0".equals(tag)) {
            return new IndicatorBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for control_horizontal_scroll is invalid. Received: " + tag);
      }
      // Index 13 is the one pairing whose binding class, CustombannersHomeSectionBinding, follows
      // the resource name. The check works the same as in every other case.
      case  LAYOUT_CUSTOMBANNERSHOMESECTION: {
        if ("layout/custombanners_home_section_0".equals(tag)) {
            return new CustombannersHomeSectionBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for custombanners_home_section is invalid. Received: " + tag);
      }
      // Index 14 returns ImageTextBinding. The similarly named ImageTextBinding2 belongs to
      // send_money_toolbar at index 125 in bindingsGroup2. The two are not interchangeable in this
      // table.
      case  LAYOUT_DESCRIPTIONITEM: {
        if ("layout/description_item_0".equals(tag)) {
            return new ImageTextBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for description_item is invalid. Received: " + tag);
      }
      case  LAYOUT_DIALOGREMOVEACCOUNT: {
        if ("layout/dialog_remove_account_0".equals(tag)) {
            return new AccountHeaderBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for dialog_remove_account is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTAPPROVESENDMONEY: {
        if ("layout/fragment_approve_send_money_0".equals(tag)) {
            return new ContentScreenBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_approve_send_money is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTBALANCESECTION: {
        if ("layout/fragment_balance_section_0".equals(tag)) {
            return new DashboardListBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_balance_section is invalid. Received: " + tag);
      }
      // Index 18 returns FragmentRewardBindingImpl. Only the "layout/fragment_bonus_reward_bk_0"
      // tag is accepted, with the "_bk" part included.
      case  LAYOUT_FRAGMENTBONUSREWARDBK: {
        if ("layout/fragment_bonus_reward_bk_0".equals(tag)) {
            return new FragmentRewardBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_bonus_reward_bk is invalid. Received: " + tag);
      }
      // Index 19 returns SeekBarBinding. The related SeekBarBindingImpl is produced for
      // view_custom_seekbar at index 150, the last case of bindingsGroup2.
      case  LAYOUT_FRAGMENTBYOPNEW: {
        if ("layout/fragment_byop_new_0".equals(tag)) {
            return new SeekBarBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_byop_new is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDAILYREWARDS: {
        if ("layout/fragment_daily_rewards_0".equals(tag)) {
            return new LottieCardBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_daily_rewards is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDAILYREWARDSTAP: {
        if ("layout/fragment_daily_rewards_tap_0".equals(tag)) {
            return new ConstraintImageTextBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_daily_rewards_tap is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTDAILYREWARDSVIDEO: {
        if ("layout/fragment_daily_rewards_video_0".equals(tag)) {
            return new MainContentBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_daily_rewards_video is invalid. Received: " + tag);
      }
      // Index 23: (23 - 1) / 50 = 0, so only this helper reaches the case. A different tag on a
      // fragment_manage_accounts root throws rather than returning null.
      case  LAYOUT_FRAGMENTMANAGEACCOUNTS: {
        if ("layout/fragment_manage_accounts_0".equals(tag)) {
            return new BannerListBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_manage_accounts is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMERCHANTTRANSACTIONSTATUS: {
        if ("layout/fragment_merchant_transaction_status_0".equals(tag)) {
            return new DashboardLayoutBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_merchant_transaction_status is invalid. Received: " + tag);
      }
      // fragment_mynumbers (25) and fragment_mynumbers_reregstr (26) are adjacent entries with
      // different classes: RelativeListBinding here and RelativeListItemBinding below.
      case  LAYOUT_FRAGMENTMYNUMBERS: {
        if ("layout/fragment_mynumbers_0".equals(tag)) {
            return new RelativeListBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_mynumbers is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMYNUMBERSREREGSTR: {
        if ("layout/fragment_mynumbers_reregstr_0".equals(tag)) {
            return new RelativeListItemBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_mynumbers_reregstr is invalid. Received: " + tag);
      }
      // Index 27 returns NestedScrollBindingImpl. NestedScrollBindingImpl2 is a separate class
      // returned for fragment_referral_reward at index 34.
      case  LAYOUT_FRAGMENTNINI: {
        if ("layout/fragment_nini_0".equals(tag)) {
            return new NestedScrollBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_nini is invalid. Received: " + tag);
      }
      // Index 28 returns TextPairBindingImpl. The class TextPairBinding is returned elsewhere, for
      // receipt_info_item at index 117, handled by bindingsGroup2.
      case  LAYOUT_FRAGMENTNONOPACKSITEM: {
        if ("layout/fragment_nono_packs_item_0".equals(tag)) {
            return new TextPairBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_nono_packs_item is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTNONOPACKSLISTING: {
        if ("layout/fragment_nono_packs_listing_0".equals(tag)) {
            return new ListScreenBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_nono_packs_listing is invalid. Received: " + tag);
      }
      // fragment_packs_listing (30) and fragment_packs_sublisting (31) return TabPagerBindingImpl
      // and ListHeaderBindingImpl respectively. A sub-listing root passed with the listing
      // resource id would throw at this tag check.
      case  LAYOUT_FRAGMENTPACKSLISTING: {
        if ("layout/fragment_packs_listing_0".equals(tag)) {
            return new TabPagerBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_packs_listing is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPACKSSUBLISTING: {
        if ("layout/fragment_packs_sublisting_0".equals(tag)) {
            return new ListHeaderBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_packs_sublisting is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTPAYTOMERCHANT: {
        if ("layout/fragment_pay_to_merchant_0".equals(tag)) {
            return new ProfileItemBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_pay_to_merchant is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTREFERNEARN: {
        if ("layout/fragment_refer_n_earn_0".equals(tag)) {
            return new HomeBannersBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_refer_n_earn is invalid. Received: " + tag);
      }
      // Index 34: (34 - 1) / 50 = 0. It returns NestedScrollBindingImpl2, distinct from the class
      // used at index 27.
      case  LAYOUT_FRAGMENTREFERRALREWARD: {
        if ("layout/fragment_referral_reward_0".equals(tag)) {
            return new NestedScrollBindingImpl2(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_referral_reward is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTREGISTRATIONSIM: {
        if ("layout/fragment_registrationsim_0".equals(tag)) {
            return new NrcFormBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_registrationsim is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTREWARDNOMPT: {
        if ("layout/fragment_reward_no_mpt_0".equals(tag)) {
            return new DetailCardItemBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_reward_no_mpt is invalid. Received: " + tag);
      }
      // Index 37 returns EditFormBindingImpl2. EditFormBindingImpl belongs to popup_nono_mpin at
      // index 105, and EditFormImplBinding to ocoins_detailed_view at index 92.
      case  LAYOUT_FRAGMENTSEARCHPACKS: {
        if ("layout/fragment_search_packs_0".equals(tag)) {
            return new EditFormBindingImpl2(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_search_packs is invalid. Received: " + tag);
      }
      // Indices 38 to 41 are the four send-money fragments, each with its own binding class. Their
      // tag strings share the "fragment_send_money_" part, so only the part after it tells them
      // apart.
      case  LAYOUT_FRAGMENTSENDMONEYAMOUNTENTRY: {
        if ("layout/fragment_send_money_amount_entry_0".equals(tag)) {
            return new SendMoneyBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_send_money_amount_entry is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSENDMONEYPINENTRY: {
        if ("layout/fragment_send_money_pin_entry_0".equals(tag)) {
            return new SendMoneyFragmentBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_send_money_pin_entry is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSENDMONEYRECEIPT: {
        if ("layout/fragment_send_money_receipt_0".equals(tag)) {
            return new HomeCardBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_send_money_receipt is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSENDMONEYSEARCHNUMBER: {
        if ("layout/fragment_send_money_search_number_0".equals(tag)) {
            return new SendMoneyFormBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_send_money_search_number is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTSETTINGS: {
        if ("layout/fragment_settings_0".equals(tag)) {
            return new SwipeRefreshBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTOPUPBONUSREWARD: {
        if ("layout/fragment_topup_bonus_reward_0".equals(tag)) {
            return new SummaryBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_topup_bonus_reward is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTOPUPBUYPACKS: {
        if ("layout/fragment_topup_buy_packs_0".equals(tag)) {
            return new TopupFragmentBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_topup_buy_packs is invalid. Received: " + tag);
      }
      // Index 45 accepts only a tag built from the resource name, not from the constant name,
      // because the two are spelled differently.
      case  LAYOUT_FRAGMENTTOPUPBUYPACKSOOREDOO: {
        if ("layout/fragment_topup_buy_packs_pelnora_0".equals(tag)) {
            return new TabsPagerBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_topup_buy_packs_pelnora is invalid. Received: " + tag);
      }
      // Index 46 returns SearchBarBindingImpl. SearchBarBindingImpl2 is returned at index 50, four
      // cases further down in this same helper.
      case  LAYOUT_FRAGMENTTOPUPBUYPACKOPERATOESELECTION: {
        if ("layout/fragment_topup_buypack_operatoe_selection_0".equals(tag)) {
            return new SearchBarBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_topup_buypack_operatoe_selection is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTOPUPFAST: {
        if ("layout/fragment_topup_fast_0".equals(tag)) {
            return new PackagesListBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_topup_fast is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTOPUPNONOOREDOOPACKS: {
        if ("layout/fragment_topup_nonooredoo_packs_0".equals(tag)) {
            return new TabbedPagerBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_topup_nonooredoo_packs is invalid. Received: " + tag);
      }
      // Index 49 and index 50 come from long, similar resource names. Each tag string is matched
      // in full, so a missing segment such as "_number" selects the wrong case and throws.
      case  LAYOUT_FRAGMENTTOPUPORBUYPACKSOOREDOONONOOREDOONUMBER: {
        if ("layout/fragment_topup_or_buypacks_pelnora_nonooredoo_number_0".equals(tag)) {
            return new SingleTextBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_topup_or_buypacks_pelnora_nonooredoo_number is invalid. Received: " + tag);
      }
      // Index 50 is the last case this helper can receive: (50 - 1) / 50 = 0, while 51 gives 1 and
      // goes to bindingsGroup1.
      case  LAYOUT_FRAGMENTTOPUPORBUYPACKSOOREDOONONOOREDOO: {
        if ("layout/fragment_topup_or_buypacks_ooredoononooredoo_0".equals(tag)) {
            return new SearchBarBindingImpl2(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_topup_or_buypacks_ooredoononooredoo is invalid. Received: " + tag);
      }
    }
    // Reached only if a table index in 1 to 50 had no case. With every index in this block
    // covered, this line is not reached from getDataBinder.
    return null;
  }

  /**
   * Handles indices 51 to 100 in the same way as bindingsGroup0. It compares the exact tag,
   * constructs the binding with the controller and root view, and throws IllegalArgumentException
   * on a mismatch.
   */
  private final ViewDataBinding bindingsGroup1(DataBindingComponent controller,
      View view, int layoutId, Object tag) {
    switch (layoutId) {
      // Index 51 is the first in this block: (51 - 1) / 50 = 1. It returns CoordinatorTabsBinding.
      case  LAYOUT_FRAGMENTTOPUPNEWLATEST: {
        if ("layout/fragment_topupnewlatest_0".equals(tag)) {
            return new CoordinatorTabsBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_topupnewlatest is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTTRANSACTIONRECEIPT: {
        if ("layout/fragment_transaction_receipt_0".equals(tag)) {
            return new ProfileDetailsBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_transaction_receipt is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTUNLOCKGUIDE: {
        if ("layout/fragment_unlockguide_0".equals(tag)) {
            return new PagerDotsBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_unlockguide is invalid. Received: " + tag);
      }
      // Index 54 returns CardHeaderBindingImpl. CardHeaderBindingImpl2 goes to
      // item_mynumbers_rergstr at index 64 in this same helper.
      case  LAYOUT_FRAGMENTUNLOCKGUIDEITEM: {
        if ("layout/fragment_unlockguide_item_0".equals(tag)) {
            return new CardHeaderBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_unlockguide_item is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTUSERREGISTRATION: {
        if ("layout/fragment_user_registration_0".equals(tag)) {
            return new FormScreenBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for fragment_user_registration is invalid. Received: " + tag);
      }
      // Index 56: 55 / 50 = 1. It returns ImageLabelsBindingImpl for history_item.
      case  LAYOUT_HISTORYITEM: {
        if ("layout/history_item_0".equals(tag)) {
            return new ImageLabelsBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for history_item is invalid. Received: " + tag);
      }
      // Index 57, traced in getDataBinder, ends here. With the tag "layout/info_item_0" it returns
      // TextPairItemBinding.
      case  LAYOUT_INFOITEM: {
        if ("layout/info_item_0".equals(tag)) {
            return new TextPairItemBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for info_item is invalid. Received: " + tag);
      }
      // info_layout (58) and info_layout_pack (59) share a prefix but return LinearTextItemBinding
      // and SimpleCardBindingImpl respectively.
      case  LAYOUT_INFOLAYOUT: {
        if ("layout/info_layout_0".equals(tag)) {
            return new LinearTextItemBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for info_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_INFOLAYOUTPACK: {
        if ("layout/info_layout_pack_0".equals(tag)) {
            return new SimpleCardBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for info_layout_pack is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMAIRTIMETOPUP: {
        if ("layout/item_air_time_topup_0".equals(tag)) {
            return new ConstraintTextBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_air_time_topup is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMHOWITWORKS: {
        if ("layout/item_howitworks_0".equals(tag)) {
            return new GuidelineLayoutBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_howitworks is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMMANAGEACCOUNT: {
        if ("layout/item_manage_account_0".equals(tag)) {
            return new ManageAccountScreenBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_manage_account is invalid. Received: " + tag);
      }
      // Index 63 returns InfoRowBindingImpl. The related fragment_mynumbers layout at index 25 is
      // handled in bindingsGroup0 with a different class.
      case  LAYOUT_ITEMMYNUMBERS: {
        if ("layout/item_mynumbers_0".equals(tag)) {
            return new InfoRowBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_mynumbers is invalid. Received: " + tag);
      }
      // The tag keeps the resource spelling "rergstr", which differs from the "reregstr" used at
      // index 26. Each tag must match its own spelling exactly.
      case  LAYOUT_ITEMMYNUMBERSRERGSTR: {
        if ("layout/item_mynumbers_rergstr_0".equals(tag)) {
            return new CardHeaderBindingImpl2(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_mynumbers_rergstr is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMPREPAID: {
        if ("layout/item_prepaid_0".equals(tag)) {
            return new TemplatePackBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_prepaid is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSENDMONEYREASONFORTRANSFER: {
        if ("layout/item_send_money_reason_for_transfer_0".equals(tag)) {
            return new TextFrameBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_send_money_reason_for_transfer is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSENDMONEYRECENTTRANSFER: {
        if ("layout/item_send_money_recent_transfer_0".equals(tag)) {
            return new ContactRowBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_send_money_recent_transfer is invalid. Received: " + tag);
      }
      // Index 68 accepts only the tag derived from the resource name. The constant name for this
      // case is spelled differently.
      case  LAYOUT_ITEMSETTINGSOOREDOOMPITESAN: {
        if ("layout/item_settings_pelnora_mpitesan_0".equals(tag)) {
            return new LinearTextBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_settings_pelnora_mpitesan is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSETTINGSSETTING: {
        if ("layout/item_settings_setting_0".equals(tag)) {
            return new SettingsSwitchBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_settings_setting is invalid. Received: " + tag);
      }
      // item_supernet (70) and item_supernet_mini (71) return OptionsFragmentBindingImpl and
      // OptionsDetailBinding. Their tag strings differ only by the "_mini" part.
      case  LAYOUT_ITEMSUPERNET: {
        if ("layout/item_supernet_0".equals(tag)) {
            return new OptionsFragmentBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_supernet is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSUPERNETMINI: {
        if ("layout/item_supernet_mini_0".equals(tag)) {
            return new OptionsDetailBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_supernet_mini is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMSWITCHPACK: {
        if ("layout/item_switch_pack_0".equals(tag)) {
            return new IconBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_switch_pack is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMTOPUPBUYPACKCATEGORY: {
        if ("layout/item_topup_buypack_category_0".equals(tag)) {
            return new ConstraintIconTextBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_topup_buypack_category is invalid. Received: " + tag);
      }
      // Index 74 returns MenuGridBinding. MenuGridBindingImpl is a separate class returned for
      // layout_share_apps at index 79.
      case  LAYOUT_ITEMTOPUPBUYPACKSOFFERS: {
        if ("layout/item_topup_buypacks_offers_0".equals(tag)) {
            return new MenuGridBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_topup_buypacks_offers is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMVIEWSWITCHPACK: {
        if ("layout/item_view_switch_pack_0".equals(tag)) {
            return new ImageCardBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for item_view_switch_pack is invalid. Received: " + tag);
      }
      // Index 76 returns CardItemBindingImpl. CardItemBindingImpl2 goes to more_points_item at
      // index 90, and CardItemBinding to index 135 in bindingsGroup2.
      case  LAYOUT_LAYOUTFOUR: {
        if ("layout/layout_four_0".equals(tag)) {
            return new CardItemBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for layout_four is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTONE: {
        if ("layout/layout_one_0".equals(tag)) {
            return new ImageTextCardBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for layout_one is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTOPTIONS: {
        if ("layout/layout_options_0".equals(tag)) {
            return new FourPanelBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for layout_options is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTSHAREAPPS: {
        if ("layout/layout_share_apps_0".equals(tag)) {
            return new MenuGridBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for layout_share_apps is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTSHIMMERCOROUSEL92: {
        if ("layout/layout_shimmer_corousel_92_0".equals(tag)) {
            return new ContainerBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for layout_shimmer_corousel_92 is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTSHIMMERROUNDICON: {
        if ("layout/layout_shimmer_round_icon_0".equals(tag)) {
            return new LinearContainerBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for layout_shimmer_round_icon is invalid. Received: " + tag);
      }
      // Indices 82 and 83 come from resource names made of the same words in a different order.
      // Their tags and classes, ConstraintOnlyBindingImpl and ShimmerItemBinding, do not overlap.
      case  LAYOUT_LAYOUTSHIMMERSQUARETEMPLATE: {
        if ("layout/layout_shimmer_square_template_0".equals(tag)) {
            return new ConstraintOnlyBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for layout_shimmer_square_template is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTSQUARESHIMMERTEMPLATE: {
        if ("layout/layout_square_shimmer_template_0".equals(tag)) {
            return new ShimmerItemBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for layout_square_shimmer_template is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTTHREE: {
        if ("layout/layout_three_0".equals(tag)) {
            return new ConstraintImagesItemBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for layout_three is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTTOP: {
        if ("layout/layout_top_0".equals(tag)) {
            return new TwoColumnBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for layout_top is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTTWO: {
        if ("layout/layout_two_0".equals(tag)) {
            return new TwoCardBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for layout_two is invalid. Received: " + tag);
      }
      // loan_fragment (87) returns LoanOffersBinding, while loan_ne_redirect_item (88) returns
      // LoanOffersBindingImpl. These are two classes with nearly the same name.
      case  LAYOUT_LOANFRAGMENT: {
        if ("layout/loan_fragment_0".equals(tag)) {
            return new LoanOffersBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for loan_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_LOANNEREDIRECTITEM: {
        if ("layout/loan_ne_redirect_item_0".equals(tag)) {
            return new LoanOffersBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for loan_ne_redirect_item is invalid. Received: " + tag);
      }
      case  LAYOUT_MOREMINIAPPSVIEW: {
        if ("layout/more_mini_apps_view_0".equals(tag)) {
            return new RecyclerListBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for more_mini_apps_view is invalid. Received: " + tag);
      }
      case  LAYOUT_MOREPOINTSITEM: {
        if ("layout/more_points_item_0".equals(tag)) {
            return new CardItemBindingImpl2(controller, view);
        }
        throw new IllegalArgumentException("The tag for more_points_item is invalid. Received: " + tag);
      }
      case  LAYOUT_NINIBANNERITEM: {
        if ("layout/nini_banner_item_0".equals(tag)) {
            return new ImageTilesBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for nini_banner_item is invalid. Received: " + tag);
      }
      case  LAYOUT_OCOINSDETAILEDVIEW: {
        if ("layout/ocoins_detailed_view_0".equals(tag)) {
            return new EditFormImplBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for ocoins_detailed_view is invalid. Received: " + tag);
      }
      case  LAYOUT_OCOINSSUCCESSPOPUP: {
        if ("layout/ocoins_success_popup_0".equals(tag)) {
            return new BalanceDetailBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for ocoins_success_popup is invalid. Received: " + tag);
      }
      // Index 94 returns RelativeTextBinding. RelativeTextBindingImpl is produced for
      // popup_payment_panel_cancel at index 108 in bindingsGroup2.
      case  LAYOUT_ONBOARDINGITEM: {
        if ("layout/onboarding_item_0".equals(tag)) {
            return new RelativeTextBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for onboarding_item is invalid. Received: " + tag);
      }
      case  LAYOUT_ONBOARDINGVIPFRAGMENT: {
        if ("layout/onboarding_vip_fragment_0".equals(tag)) {
            return new PagerBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for onboarding_vip_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_PAYMENTOPTIONSVIEW: {
        if ("layout/payment_options_view_0".equals(tag)) {
            return new PaymentDetailsBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for payment_options_view is invalid. Received: " + tag);
      }
      // payment_panel (97) and payment_panel_item (98) return ReserveNumberBinding and
      // FormBindingImpl. The tags differ only by the "_item" part.
      case  LAYOUT_PAYMENTPANEL: {
        if ("layout/payment_panel_0".equals(tag)) {
            return new ReserveNumberBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for payment_panel is invalid. Received: " + tag);
      }
      case  LAYOUT_PAYMENTPANELITEM: {
        if ("layout/payment_panel_item_0".equals(tag)) {
            return new FormBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for payment_panel_item is invalid. Received: " + tag);
      }
      case  LAYOUT_POPUPADDACCOUNT: {
        if ("layout/popup_add_account_0".equals(tag)) {
            return new RadioFormBinding2(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_add_account is invalid. Received: " + tag);
      }
      // Index 100 is the last case here: 99 / 50 = 1, while 101 gives 2 and moves to
      // bindingsGroup2.
      case  LAYOUT_POPUPBANNER: {
        if ("layout/popup_banner_0".equals(tag)) {
            return new ScrollCardBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_banner is invalid. Received: " + tag);
      }
    }
    // Not reached from getDataBinder, since every index from 51 to 100 has a case above.
    return null;
  }

  /**
   * Handles indices 101 to 150 with the same tag-then-construct pattern. It is the largest block
   * by tag length, so mismatched tags produce the longest error messages.
   */
  private final ViewDataBinding bindingsGroup2(DataBindingComponent controller,
      View view, int layoutId, Object tag) {
    switch (layoutId) {
      // Index 101 opens the block: 100 / 50 = 2. It returns InputFormBinding for
      // popup_edit_account.
      case  LAYOUT_POPUPEDITACCOUNT: {
        if ("layout/popup_edit_account_0".equals(tag)) {
            return new InputFormBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_edit_account is invalid. Received: " + tag);
      }
      case  LAYOUT_POPUPENTERMPINMPITESAN: {
        if ("layout/popup_enter_mpin_mpitesan_0".equals(tag)) {
            return new OtpDialogBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_enter_mpin_mpitesan is invalid. Received: " + tag);
      }
      case  LAYOUT_POPUPENTERPINOROTPDEALERANDAGENT: {
        if ("layout/popup_enter_pin_or_otp_dealer_and_agent_0".equals(tag)) {
            return new PinEntryBinding2(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_enter_pin_or_otp_dealer_and_agent is invalid. Received: " + tag);
      }
      case  LAYOUT_POPUPLUCKYBOX: {
        if ("layout/popup_lucky_box_0".equals(tag)) {
            return new IconTextBinding3(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_lucky_box is invalid. Received: " + tag);
      }
      // Index 105 returns EditFormBindingImpl. This is not the same class as EditFormBindingImpl2
      // at index 37.
      case  LAYOUT_POPUPNONOMPIN: {
        if ("layout/popup_nono_mpin_0".equals(tag)) {
            return new EditFormBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_nono_mpin is invalid. Received: " + tag);
      }
      // popup_nrc_select (106) and popup_nrc_select_new (107) return ProfileFooterBindingImpl and
      // ProfileFormBindingImpl. A tag missing the "_new" part selects the earlier case.
      case  LAYOUT_POPUPNRCSELECT: {
        if ("layout/popup_nrc_select_0".equals(tag)) {
            return new ProfileFooterBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_nrc_select is invalid. Received: " + tag);
      }
      case  LAYOUT_POPUPNRCSELECTNEW: {
        if ("layout/popup_nrc_select_new_0".equals(tag)) {
            return new ProfileFormBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_nrc_select_new is invalid. Received: " + tag);
      }
      case  LAYOUT_POPUPPAYMENTPANELCANCEL: {
        if ("layout/popup_payment_panel_cancel_0".equals(tag)) {
            return new RelativeTextBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_payment_panel_cancel is invalid. Received: " + tag);
      }
      case  LAYOUT_POPUPPAYMENTPANELMPITESANOTHERACC: {
        if ("layout/popup_payment_panel_mpitesan_other_acc_0".equals(tag)) {
            return new FormItemBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_payment_panel_mpitesan_other_acc is invalid. Received: " + tag);
      }
      case  LAYOUT_POPUPRECHARGEWALLETAGENT: {
        if ("layout/popup_recharge_wallet_agent_0".equals(tag)) {
            return new ImageLinearItemBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_recharge_wallet_agent is invalid. Received: " + tag);
      }
      case  LAYOUT_POPUPSCANQRTRANSACTIONS: {
        if ("layout/popup_scan_qr_transactions_0".equals(tag)) {
            return new ThreeTextBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_scan_qr_transactions is invalid. Received: " + tag);
      }
      // Index 112 returns CardListBindingImpl2. CardListBindingImpl goes to index 134 further down
      // in this helper.
      case  LAYOUT_POPUPSELECTCATEGORY: {
        if ("layout/popup_select_category_0".equals(tag)) {
            return new CardListBindingImpl2(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_select_category is invalid. Received: " + tag);
      }
      case  LAYOUT_POPUPVERIFYMOBILEOTPLATEST: {
        if ("layout/popup_verify_mobile_otp_latest_0".equals(tag)) {
            return new EditFieldBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_verify_mobile_otp_latest is invalid. Received: " + tag);
      }
      case  LAYOUT_POPUPVPNDIALOG: {
        if ("layout/popup_vpn_dialog_0".equals(tag)) {
            return new ItemGridBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for popup_vpn_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_PREVIEWFRAGMENT: {
        if ("layout/preview_fragment_0".equals(tag)) {
            return new BannersBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for preview_fragment is invalid. Received: " + tag);
      }
      case  LAYOUT_QRCODEPOPUPDIALOG: {
        if ("layout/qrcode_popup_dialog_0".equals(tag)) {
            return new FormInputBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for qrcode_popup_dialog is invalid. Received: " + tag);
      }
      // Index 117 returns TextPairBinding. TextPairBindingImpl, the class at index 28, is a
      // different type.
      case  LAYOUT_RECEIPTINFOITEM: {
        if ("layout/receipt_info_item_0".equals(tag)) {
            return new TextPairBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for receipt_info_item is invalid. Received: " + tag);
      }
      case  LAYOUT_REDEEMITEM: {
        if ("layout/redeem_item_0".equals(tag)) {
            return new PaymentRowBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for redeem_item is invalid. Received: " + tag);
      }
      case  LAYOUT_REFERALHOWITWORKS: {
        if ("layout/referal_how_it_works_0".equals(tag)) {
            return new HistoryRowBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for referal_how_it_works is invalid. Received: " + tag);
      }
      case  LAYOUT_REWARDITEM: {
        if ("layout/reward_item_0".equals(tag)) {
            return new RelativeImageTextBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for reward_item is invalid. Received: " + tag);
      }
      // row_loan_eligible_frag (121) and row_loan_ne_frag (122) return LoanItemBindingImpl and
      // LoanDetailBinding2.
      case  LAYOUT_ROWLOANELIGIBLEFRAG: {
        if ("layout/row_loan_eligible_frag_0".equals(tag)) {
            return new LoanItemBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for row_loan_eligible_frag is invalid. Received: " + tag);
      }
      case  LAYOUT_ROWLOANNEFRAG: {
        if ("layout/row_loan_ne_frag_0".equals(tag)) {
            return new LoanDetailBinding2(controller, view);
        }
        throw new IllegalArgumentException("The tag for row_loan_ne_frag is invalid. Received: " + tag);
      }
      case  LAYOUT_SCANSUCCESSDIALOG: {
        if ("layout/scan_successdialog_0".equals(tag)) {
            return new SimpleBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for scan_successdialog is invalid. Received: " + tag);
      }
      case  LAYOUT_SENDMONEYRECEIPTINFOITEM: {
        if ("layout/send_money_receipt_info_item_0".equals(tag)) {
            return new TwoLabelBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for send_money_receipt_info_item is invalid. Received: " + tag);
      }
      // Index 125 returns ImageTextBinding2, distinct from ImageTextBinding at index 14.
      case  LAYOUT_SENDMONEYTOOLBAR: {
        if ("layout/send_money_toolbar_0".equals(tag)) {
            return new ImageTextBinding2(controller, view);
        }
        throw new IllegalArgumentException("The tag for send_money_toolbar is invalid. Received: " + tag);
      }
      case  LAYOUT_SHIMMERITEMMANAGEACCOUNT: {
        if ("layout/shimmer_item_manage_account_0".equals(tag)) {
            return new ShimmerLayoutBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for shimmer_item_manage_account is invalid. Received: " + tag);
      }
      // Indices 127, 128 and 129 return BottomSheetBinding, BottomSheetBindingImpl and
      // BottomSheetBinding3, one class per layout. Only each layout's own tag selects its class.
      case  LAYOUT_SWITCHPACKDETAILEDVIEW: {
        if ("layout/switch_pack_detailed_view_0".equals(tag)) {
            return new BottomSheetBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for switch_pack_detailed_view is invalid. Received: " + tag);
      }
      case  LAYOUT_SWITCHPACKSUCCESSPOPUP: {
        if ("layout/switch_pack_success_popup_0".equals(tag)) {
            return new BottomSheetBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for switch_pack_success_popup is invalid. Received: " + tag);
      }
      case  LAYOUT_SWITCHPACKSBOTTOMSHEETDIALOG: {
        if ("layout/switch_packs_bottom_sheet_dialog_0".equals(tag)) {
            return new BottomSheetBinding3(controller, view);
        }
        throw new IllegalArgumentException("The tag for switch_packs_bottom_sheet_dialog is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATEBANNERITEM92: {
        if ("layout/template_banner_item_92_0".equals(tag)) {
            return new ProfileImageBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_banner_item_92 is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATEBANNERITEMSPLASHSCREEN: {
        if ("layout/template_banner_item_splash_screen_0".equals(tag)) {
            return new LottieBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_banner_item_splash_screen is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATEBANNERREFERENCE: {
        if ("layout/template_banner_reference_0".equals(tag)) {
            return new CircleCarouselBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_banner_reference is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATEBANNERSLIST: {
        if ("layout/template_banners_list_0".equals(tag)) {
            return new BannerScreenBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_banners_list is invalid. Received: " + tag);
      }
      // Index 134 returns CardListBindingImpl, and index 135 below returns CardItemBinding. Both
      // tags must include the full resource name, digits included.
      case  LAYOUT_TEMPLATEBANNERSLISTHOME57DONDON: {
        if ("layout/template_banners_list_home_57_don_don_0".equals(tag)) {
            return new CardListBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_banners_list_home_57_don_don is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATEBANNERSLISTHOME69DONDONARTWORK: {
        if ("layout/template_banners_list_home_69_don_don_artwork_0".equals(tag)) {
            return new CardItemBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_banners_list_home_69_don_don_artwork is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATEPACKITEM: {
        if ("layout/template_pack_item_0".equals(tag)) {
            return new ProgressPanelBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_pack_item is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATEPACKAGESLIST: {
        if ("layout/template_packages_list_0".equals(tag)) {
            return new LoadingListBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_packages_list is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATEPACKAGESLIST48: {
        if ("layout/template_packages_list_48_0".equals(tag)) {
            return new RecyclerPanelBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_packages_list_48 is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATEPACKAGESLISTCENTER92: {
        if ("layout/template_packages_list_center_92_0".equals(tag)) {
            return new BannerSliderBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_packages_list_center_92 is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATEPACKAGESSEVENSTEPUNLOCKOFFERS: {
        if ("layout/template_packages_seven_step_unlock_offers_0".equals(tag)) {
            return new CardsLayoutBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_packages_seven_step_unlock_offers is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATESETTINGSMPITESANLAYOUT: {
        if ("layout/template_settings_mpitesan_layout_0".equals(tag)) {
            return new ProfileBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_settings_mpitesan_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATESETTINGSOOREDOOLAYOUT: {
        if ("layout/template_settings_pelnora_layout_0".equals(tag)) {
            return new ListPanelBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_settings_pelnora_layout is invalid. Received: " + tag);
      }
      // Index 143 returns RecyclerCardBinding. RecyclerCardBindingImpl goes to
      // templete_home_bill_payments at index 147, whose tag keeps the resource spelling
      // "templete".
      case  LAYOUT_TEMPLATESETTINGSSETTINGLAYOUT: {
        if ("layout/template_settings_setting_layout_0".equals(tag)) {
            return new RecyclerCardBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_settings_setting_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATESHAKEWELCOMEPOPUP: {
        if ("layout/template_shake_welcome_popup_0".equals(tag)) {
            return new BillDetailBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_shake_welcome_popup is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATESQUAREOPLAY: {
        if ("layout/template_square_oplay_0".equals(tag)) {
            return new IconRowBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_square_oplay is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLATETOPUPSHAKEPOPUP: {
        if ("layout/template_topup_shake_popup_0".equals(tag)) {
            return new CardRelativeBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for template_topup_shake_popup is invalid. Received: " + tag);
      }
      case  LAYOUT_TEMPLETEHOMEBILLPAYMENTS: {
        if ("layout/templete_home_bill_payments_0".equals(tag)) {
            return new RecyclerCardBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for templete_home_bill_payments is invalid. Received: " + tag);
      }
      case  LAYOUT_TOPBARRESERVENUMBER: {
        if ("layout/top_bar_reserve_number_0".equals(tag)) {
            return new IconItemBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for top_bar_reserve_number is invalid. Received: " + tag);
      }
      case  LAYOUT_TOPBARTOPUP: {
        if ("layout/top_bar_topup_0".equals(tag)) {
            return new ImageTextRowBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for top_bar_topup is invalid. Received: " + tag);
      }
      // Index 150 is the last case of this helper: 149 / 50 = 2. It returns SeekBarBindingImpl,
      // not the SeekBarBinding used at index 19.
      case  LAYOUT_VIEWCUSTOMSEEKBAR: {
        if ("layout/view_custom_seekbar_0".equals(tag)) {
            return new SeekBarBindingImpl(controller, view);
        }
        throw new IllegalArgumentException("The tag for view_custom_seekbar is invalid. Received: " + tag);
      }
    }
    // Not reached from getDataBinder, since indices 101 to 150 all have cases above.
    return null;
  }

  /**
   * Handles indices 151 to 153, the only ones whose block number is 3. It uses the same exact-tag
   * check as the other helpers.
   */
  private final ViewDataBinding bindingsGroup3(DataBindingComponent controller,
      View view, int layoutId, Object tag) {
    switch (layoutId) {
      case  LAYOUT_VIPDETAILSNEWITEM: {
        // The tag keeps the double underscore of the resource name.
        // "layout/vip_details_new_item_0" would not match and would throw.
        if ("layout/vip_details__new_item_0".equals(tag)) {
            return new TextRowBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for vip_details__new_item is invalid. Received: " + tag);
      }
      // Index 152: 151 / 50 = 3. It returns LinearTripleTextBinding for vip_details_item.
      case  LAYOUT_VIPDETAILSITEM: {
        if ("layout/vip_details_item_0".equals(tag)) {
            return new LinearTripleTextBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for vip_details_item is invalid. Received: " + tag);
      }
      // Index 153 is the highest table index. It returns TwoTextBinding.
      case  LAYOUT_VIPDETAILSSPECIALBENEFITSITEM: {
        if ("layout/vip_details_special_benefits_item_0".equals(tag)) {
            return new TwoTextBinding(controller, view);
        }
        throw new IllegalArgumentException("The tag for vip_details_special_benefits_item is invalid. Received: " + tag);
      }
    }
    // Not reached from getDataBinder, since each of the three indices in this block has a case
    // above.
    return null;
  }
}
