package com.pelnora.selfcare.rfgaemtns.topupbuypack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.Supplier;

import app.core.SecurePrefs;
import app.databinding.EditFormBinding2;
import app.databinding.EditFormBinding3;
import app.databinding.GridMenuBindingBase;
import app.databinding.IconTextBaseBinding;
import app.databinding.ListHeaderBinding;
import app.databinding.RefreshTabsBinding;
import app.databinding.TopupBuypackBinding;
import backend.Account;
import backend.BackendServer;

import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.StartApp;
import com.pelnora.selfcare.dialogfragments.BYOPDetailsDialog;
import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.dialogfragments.MessageMOADialog;
import com.pelnora.selfcare.rfgaemtns.blankpage.BlankFragment;
import com.pelnora.selfcare.rfgaemtns.packs.SearchPacksFragment;
import com.pelnora.selfcare.rfgaemtns.packs.TransactionReceipt;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.BYOPFast;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.BuyPacksContainer;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.NonOPacksMpinDialog;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.NonPelnoraPacksListing;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.PacksListing;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.PacksSubListing;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.nonlogin.NonOLoginOPackagesSubListing;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.topup.TopupFast;

/**
 * The footer's Buy Pack tab opens the fast buy-packs page (BuyPacksContainer) for my number: the stand-in's tabs
 * and packs, bought from the main balance; a number of another network typed in gets that network's packs, bought
 * from my M-Pitesan wallet with my PIN (a network whose packs M-Pitesan does not sell is refused); a giftable pack is
 * gifted to a number of this network typed in; a subscriber of another network buys a pack for a number of this network
 * (a voice pack, whose biller is no M-Pitesan merchant, is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class FastBuyPacksTest {
    private BackendServer server;
    private ActivityController<Pelnora> controller;
    private Pelnora home;
    private Account me;

    private void logIn(String number, boolean ownNetwork) throws Exception {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SecurePrefs prefs = SecurePrefs.getInstance(app);
        StartApp.session(app, server, number);
        prefs.putString("is_pelnora_op", String.valueOf(ownNetwork));
        prefs.putString("mpt_profile_status", "0");
        prefs.putString("footer", server.state().data("footer.json").toString());
        prefs.putString("exclOfferIdsNpp", server.state().data("appconfig.json").getString("exclOfferIdsNpp"));
        me = server.state().account(number);
        me.mpin = "2468"; // an M-Pitesan profile: the profile answer says so and the app lets me buy for other numbers
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        home = controller.get();
        home.getTabLayout().getTabAt(3).select();
    }

    @After
    public void stop() {
        BackendServer.stop();
    }

    @Test
    public void myNumberGetsTheTabsAndAPackTappedIsBoughtFromTheMainBalance() throws Exception {
        logIn("09791234569", true);
        long balance = me.balance;
        PacksSubListing page = await(() -> shown(home.getSupportFragmentManager(), PacksSubListing.class));
        OnScreen.assertShown(await(() -> OnScreen.find(page.getView(), "Data 1.5 GB"))); // the card, under the number field
        OnScreen.assertTextShown(page.getView(), "1000");
        RecyclerView cards = ((ListHeaderBinding) DataBindingUtil.getBinding(page.getView())).recyclerView;
        View card = OnScreen.assertShown(await(() -> row(cards, 0)));
        ((GridMenuBindingBase) DataBindingUtil.getBinding(card)).captionFour.performClick();
        DialogFragment confirm = await(() -> dialog("dialog") != null && dialog("dialog").getView().findViewById(R.id.button_yes) != null ? dialog("dialog") : null);
        confirm.getView().findViewById(R.id.button_yes).performClick();
        View receipt = await(() -> home.getCurrentFragment() instanceof TransactionReceipt ? home.getCurrentFragment().getView() : null);
        OnScreen.assertTextShown(receipt, "You have bought Data 1.5 GB");
        OnScreen.assertTextShown(receipt, "1000 Ks");
        assertEquals("P1001", me.packs.get(me.packs.size() - 1).getString("packid"));
        assertEquals(balance - 1000, me.balance);
    }

    /**
     * A friend's number of this network typed in: a giftable card's buy asks the friend's number (GiftBPartyDialog) and
     * confirms the gift; confirmed, the friend gets the pack, paid from my main balance, and the receipt says so.
     */
    @Test
    public void aPackIsGiftedToAFriendsNumberOfThisNetwork() throws Exception {
        logIn("09791234569", true);
        long balance = me.balance;
        BuyPacksContainer page = await(() -> shown(home.getSupportFragmentManager(), BuyPacksContainer.class));
        PacksSubListing mine = await(() -> shown(page.getChildFragmentManager(), PacksSubListing.class));
        ((TopupBuypackBinding) DataBindingUtil.getBinding(page.getView())).buypackInclude.inputField.setText("09791234560");
        PacksSubListing packs = await(() -> { // the friend's number's cards
            PacksSubListing shown = shown(page.getChildFragmentManager(), PacksSubListing.class);
            return shown != mine ? shown : null;
        });
        View card = await(() -> row(((ListHeaderBinding) DataBindingUtil.getBinding(packs.getView())).recyclerView, 0));
        ((GridMenuBindingBase) DataBindingUtil.getBinding(OnScreen.assertShown(card))).captionFour.performClick();
        DialogFragment ask = await(() -> dialog("dialog"));
        OnScreen.assertTextShown(ask.getView(), "Enter the receiver's mobile number");
        OnScreen.assertShown((TextView) ask.getView().findViewById(R.id.editText)).setText("09791234560");
        OnScreen.assertTextShown(ask.getView(), "Gift").performClick();
        DialogFragment confirm = await(() -> dialog("dialog") instanceof MessageDialog ? dialog("dialog") : null);
        OnScreen.assertTextShown(confirm.getView(), "Gift Data 1.5 GB, valid for 7 days, to 09791234560 for 1000?");
        OnScreen.assertTextShown(confirm.getView(), "Confirm").performClick();
        TransactionReceipt receipt = await(() -> home.getCurrentFragment() instanceof TransactionReceipt ? (TransactionReceipt) home.getCurrentFragment() : null);
        OnScreen.assertTextShown(receipt.getView(), "You have gifted Data 1.5 GB to");
        Account friend = server.state().account("09791234560");
        assertEquals("P1001", friend.packs.get(friend.packs.size() - 1).getString("packid"));
        assertEquals(balance - 1000, me.balance);
    }

    /**
     * Data's "Build your own" tab (BYOPFast) sets its sliders to the stand-in's recommendation (1 GB and 100 on-net
     * minutes for 30 days: 512 + 400 Ks, 5% tax: 958 Ks; 7 days picked, its Recommend sets them back); Buy asks to confirm, offering the stand-in's bigger pack (the
     * next data amount, 2 GB, at its slab's lower rate: 819.2 + 400 Ks, 5% tax: 1,281 Ks); taken, Continue buys that
     * from the main balance.
     */
    @Test
    public void aPackBuiltOnItsSlidersIsConfirmedAndBoughtFromTheMainBalance() throws Exception {
        logIn("09791234569", true);
        long balance = me.balance;
        long data = me.dataMb;
        await(() -> shown(home.getSupportFragmentManager(), PacksSubListing.class));
        View tab = await(() -> OnScreen.find(home.getWindow().getDecorView(), "Build your own"));
        while (!(tab instanceof TabLayout.TabView)) tab = (View) tab.getParent();
        tab.performClick();
        BYOPFast page = await(() -> shown(home.getSupportFragmentManager(), BYOPFast.class));
        TextView price = await(() -> "958".equals(((TextView) page.getView().findViewById(R.id.price_text)).getText().toString())
                ? (TextView) page.getView().findViewById(R.id.price_text) : null);
        OnScreen.assertShown(page.getView().findViewById(R.id.Data_CustomSeekBarView));
        OnScreen.scrolledTo(OnScreen.find(page.getView(), "1GB + 100 min"));
        OnScreen.scrolledTo(OnScreen.find(page.getView(), "30 Days"));
        View week = OnScreen.find(page.getView().findViewById(R.id.validaysrecy), "7 Days");
        while (!week.hasOnClickListeners()) week = (View) week.getParent();
        OnScreen.scrolledTo(week).performClick(); // 7 days' rates: 307.2 + 250 Ks, 5% tax: 586 Ks
        await(() -> "586".equals(price.getText().toString()) ? true : null);
        OnScreen.assertTextShown(OnScreen.scrolledTo(page.getView().findViewById(R.id.mrecomonded)), "Recommend").performClick(); // back to the recommendation
        await(() -> "958".equals(price.getText().toString()) ? true : null);
        OnScreen.scrolledTo(OnScreen.find(page.getView(), "30 Days"));
        OnScreen.scrolledTo(price);
        assertEquals("Buy", OnScreen.scrolledTo((TextView) page.getView().findViewById(R.id.mbuynow)).getText().toString());
        page.getView().findViewById(R.id.mbuynow).performClick();
        DialogFragment confirm = await(() -> dialog("dialog") instanceof BYOPDetailsDialog ? dialog("dialog") : null);
        OnScreen.assertTextShown(confirm.getView(), "Recharge 958");
        View bigger = (View) await(() -> OnScreen.find(confirm.getView(), "Recommended: 2 GB")).getParent();
        OnScreen.assertTextShown(bigger, "Save 50");
        OnScreen.assertShown(bigger).performClick();
        OnScreen.assertTextShown(confirm.getView(), "Recharge 1,281");
        OnScreen.assertTextShown(confirm.getView(), "2 GB");
        OnScreen.assertTextShown(confirm.getView(), "Continue").performClick();
        DialogFragment bought = await(() -> dialog("dialog") instanceof MessageDialog ? dialog("dialog") : null);
        OnScreen.assertTextShown(bought.getView(), "You have bought Build your own pack: 2048 MB");
        assertEquals(balance - 1281, me.balance);
        assertEquals(data + 2048, me.dataMb);
        OnScreen.assertTextShown(bought.getView(), "OK").performClick();
        await(() -> dialog("dialog") == null ? true : null);
    }

    /** Build your own's on-net slider, set to the recommended 100 minutes, reads 100 min on its thumb. */
    @Test
    public void theOnNetSliderReadsTheRecommendedMinutes() throws Exception {
        logIn("09791234569", true);
        await(() -> shown(home.getSupportFragmentManager(), PacksSubListing.class));
        View tab = await(() -> OnScreen.find(home.getWindow().getDecorView(), "Build your own"));
        while (!(tab instanceof TabLayout.TabView)) tab = (View) tab.getParent();
        tab.performClick();
        View onnet = await(() -> shown(home.getSupportFragmentManager(), BYOPFast.class)).getView().findViewById(R.id.OnNetCustomSeekBarView);
        OnScreen.scrolledTo(await(() -> OnScreen.find(onnet, "100 min")));
    }

    /** Priority off-net, data, on-net; off-net and data at their largest amounts: the confirmation offers on-net's next. */
    @Test
    public void withNoBiggerOffNetOrDataTheConfirmationOffersMoreOnNet() throws Exception {
        biggerPackOffered("offnet", "data", "onnet", 4096, 100, 60, "Recommended: 200 Min");
    }

    /** Priority on-net, data, off-net; on-net and data at their largest amounts: the confirmation offers off-net's next. */
    @Test
    public void withNoBiggerOnNetOrDataTheConfirmationOffersMoreOffNet() throws Exception {
        biggerPackOffered("onnet", "data", "offnet", 4096, 200, 30, "Recommended: 60 Min");
    }

    /** Build your own on the server's amounts and priority, then Buy: its confirmation shows the bigger pack offered. */
    private void biggerPackOffered(String p1, String p2, String p3, int data, int onnet, int offnet, String offered) throws Exception {
        logIn("09791234569", true);
        org.json.JSONObject byop = server.state().data("byopfast.json");
        byop.put("priority", new org.json.JSONObject().put("p1", p1).put("p2", p2).put("p3", p3));
        byop.getJSONObject("recomand").put("data", data).put("onnet", onnet).put("offnet", offnet);
        server.state().serve("byopfast.json", byop);
        await(() -> shown(home.getSupportFragmentManager(), PacksSubListing.class));
        View tab = await(() -> OnScreen.find(home.getWindow().getDecorView(), "Build your own"));
        while (!(tab instanceof TabLayout.TabView)) tab = (View) tab.getParent();
        tab.performClick();
        BYOPFast page = await(() -> shown(home.getSupportFragmentManager(), BYOPFast.class));
        View recommend = await(() -> page.getView().findViewById(R.id.mrecomonded).isShown() ? page.getView().findViewById(R.id.mrecomonded) : null);
        OnScreen.scrolledTo(recommend).performClick(); // the server's amounts, not the ones a last visit left
        await(() -> OnScreen.find(page.getView(), data / 1024 + "GB + " + onnet + " min + " + offnet + " min")); // the sliders moved there
        OnScreen.scrolledTo(page.getView().findViewById(R.id.mbuynow)).performClick();
        DialogFragment confirm = await(() -> dialog("dialog") instanceof BYOPDetailsDialog ? dialog("dialog") : null);
        OnScreen.assertShown(await(() -> OnScreen.find(confirm.getView(), offered)));
    }

    /** A BUYPACKS link naming a main and a sub tab (Data's Monthly, then Voice's) opens the footer's buy-packs page there;
     *  Data's Offers, a page of sections, shows its header's item, which opens the top-up; Old offers, a page the server has withdrawn, says so. */
    @Test
    public void aBuyPacksLinkOpensTheTabItNames() throws Exception {
        logIn("09791234569", true);
        org.json.JSONObject fast = server.state().data("fastpacks.json"); // Data also has two pages of sections: Offers, and Old offers the server has withdrawn
        fast.getJSONArray("tabs").getJSONObject(0).getJSONArray("items")
                .put(new org.json.JSONObject().put("itemid", 905).put("title", "Offers").put("type", "5").put("pageid", 12))
                .put(new org.json.JSONObject().put("itemid", 906).put("title", "Old offers").put("type", "5").put("pageid", 14));
        server.state().serve("fastpacks.json", fast);
        await(() -> shown(home.getSupportFragmentManager(), PacksSubListing.class)); // the footer tab's page has loaded
        controller.newIntent(StartApp.link("ALL##REDIRECT##BUYPACKSV1##110##902"));
        await(() -> tab(0, 110, 902));
        View tabs = ((RefreshTabsBinding) DataBindingUtil.getBinding(shown(home.getSupportFragmentManager(), BuyPacksPelnora.class).getView())).tabLayout;
        OnScreen.assertTextShown(tabs, "Data");
        OnScreen.assertTextShown(tabs, "Voice");
        controller.newIntent(StartApp.link("ALL##REDIRECT##BUYPACKS##120##903"));
        await(() -> tab(1, 120, 903));
        // Data's Offers: the page's header holds its right-hand item, the top-up's icon, which opens the top-up
        controller.newIntent(StartApp.link("ALL##REDIRECT##BUYPACKSV1##110##905"));
        View offers = await(() -> tab(0, 110, 905) == null ? null : shown(tab(0, 110, 905).getChildFragmentManager(), BlankFragment.class)).getView();
        View item = await(() -> row(offers.findViewById(R.id.rvRightAdapter), 0));
        await(() -> ((android.widget.ImageView) item.findViewById(R.id.icon)).getDrawable());
        OnScreen.assertTextShown(tab(0, 110, 905).getView(), "Offers"); // the sub tabs scroll, each word whole
        OnScreen.assertTextShown(offers, "Popular packs");
        OnScreen.assertShown(item.findViewById(R.id.icon));
        Thread.sleep(350); // DeeplinkHandler drops a second click within 300 ms (the link above was one)
        OnScreen.assertShown(item).performClick();
        await(() -> home.getCurrentFragment() instanceof TopupFast ? true : null);
        // Old offers: the server refuses the withdrawn page, the message says so and Done closes it
        controller.newIntent(StartApp.link("ALL##REDIRECT##BUYPACKSV1##110##906"));
        DialogFragment withdrawn = await(() -> dialog("dialog") instanceof MessageMOADialog ? dialog("dialog") : null);
        OnScreen.assertTextShown(withdrawn.getView(), "This page is no longer available.");
        OnScreen.assertTextShown(withdrawn.getView(), "Done").performClick();
        await(() -> dialog("dialog") == null ? true : null);
    }

    /** The buy-packs page's tab listing when it shows main tab mainId (at position) and, in it, sub tab subId; else null. */
    private PacksListing tab(int position, int mainId, int subId) {
        BuyPacksPelnora page = shown(home.getSupportFragmentManager(), BuyPacksPelnora.class);
        if (page == null || ((RefreshTabsBinding) DataBindingUtil.getBinding(page.getView())).viewPager.getCurrentItem() != position) return null;
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof PacksListing && f.isVisible() && ((PacksListing) f).getItemId() == mainId && ((PacksListing) f).getSelectedItemId() == subId) return (PacksListing) f;
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the phone's own text measure: the PIN prompt's lines as the phone breaks them
    public void anotherNetworksPackIsRefusedWithAWrongPinAndElsePaidFromMyWallet() throws Exception {
        logIn("09791234569", true);
        BuyPacksContainer page = await(() -> shown(home.getSupportFragmentManager(), BuyPacksContainer.class));
        TopupBuypackBinding screen = DataBindingUtil.getBinding(page.getView());
        await(() -> shown(page.getChildFragmentManager(), PacksSubListing.class));
        screen.buypackInclude.inputField.setText("09851234567");
        NonPelnoraPacksListing packs = await(() -> shown(home.getSupportFragmentManager(), NonPelnoraPacksListing.class));
        RecyclerView list = packs.getView().findViewById(R.id.list);
        View pack = await(() -> list.findViewHolderForAdapterPosition(0) == null ? null : list.findViewHolderForAdapterPosition(0).itemView);
        TextView price = pack.findViewById(R.id.amount);
        assertEquals("1200 Ks", OnScreen.scrolledTo(price).getText().toString());
        assertEquals("Packs", OnScreen.assertShown(page.getView().<TextView>findViewById(R.id.tv_tab_title)).getText().toString());

        pack.performClick();
        enterPin("1111");
        MessageDialog refused = await(() -> dialog("dialog") instanceof MessageDialog ? (MessageDialog) dialog("dialog") : null);
        OnScreen.assertTextShown(refused.getView(), "The M-Pitesan PIN is not correct");
        assertEquals(50000, me.wallet);
        OnScreen.assertShown(refused.getView().findViewById(R.id.button_yes)).performClick(); // OK closes it
        await(() -> refused.isAdded() ? null : true);

        Thread.sleep(600);
        pack.performClick();
        enterPin("2468");
        await(() -> me.wallet == 50000 - 1200 ? true : null);
        MessageMOADialog bought = await(() -> dialog("dialog") instanceof MessageMOADialog ? (MessageMOADialog) dialog("dialog") : null);
        OnScreen.assertTextShown(bought.getView(), "You have bought Other network 1 GB");
        OnScreen.assertShown(bought.getView().findViewById(R.id.tv_ok)).performClick();
        await(() -> dialog("dialog") == null ? true : null);

        // a third network whose packs M-Pitesan does not sell (its biller no registered merchant): refused, the button tops up
        screen.buypackInclude.inputField.setText("09312345678");
        NonPelnoraPacksListing third = await(() -> {
            NonPelnoraPacksListing shown = shown(home.getSupportFragmentManager(), NonPelnoraPacksListing.class);
            return shown != packs ? shown : null;
        });
        RecyclerView thirdList = third.getView().findViewById(R.id.list);
        await(() -> row(thirdList, 0)).performClick();
        enterPin("2468");
        MessageDialog refused2 = await(() -> dialog("dialog") instanceof MessageDialog ? (MessageDialog) dialog("dialog") : null);
        OnScreen.assertTextShown(refused2.getView(), "Packs not available");
        OnScreen.assertTextShown(refused2.getView(), "This network's packs cannot be paid with M-Pitesan yet. You can top up the number instead.");
        assertEquals(50000 - 1200, me.wallet);
        OnScreen.assertTextShown(refused2.getView(), "Top up").performClick();
        await(() -> home.getCurrentFragment() instanceof TopupFast ? true : null);
    }

    @Test
    public void aSubscriberOfAnotherNetworkBuysAPackForANumberOfThisNetwork() throws Exception {
        logIn("09851234567", false);
        BuyPacksContainer page = await(() -> shown(home.getSupportFragmentManager(), BuyPacksContainer.class));
        await(() -> ((TopupBuypackBinding) DataBindingUtil.getBinding(page.getView())).buypackInclude.inputField.getText().length() > 0 ? true : null);
        ((TopupBuypackBinding) DataBindingUtil.getBinding(page.getView())).buypackInclude.inputField.setText("09791234560");
        NonOLoginOPackagesSubListing offers = await(() -> shown(home.getSupportFragmentManager(), NonOLoginOPackagesSubListing.class));
        View offer = await(() -> row(offers.getView().findViewById(R.id.packages_list_recycler_view), 0));
        OnScreen.assertTextShown(offer, "Validity: 7 days");
        OnScreen.assertTextShown(offer, "1.5 GB of data for 7 days"); // its description
        OnScreen.scrolledTo(offer.findViewById(R.id.buyButton)).performClick();
        DialogFragment asked = await(() -> dialog("verifympin"));
        OnScreen.assertShown(((EditFormBinding2) DataBindingUtil.getBinding(asked.getView())).closeIcon).performClick(); // Close: nothing bought
        await(() -> dialog("verifympin") == null ? true : null);
        assertEquals(50000, me.wallet);
        Thread.sleep(600); // the list takes no second tap within 500 ms
        OnScreen.scrolledTo(offer.findViewById(R.id.buyButton)).performClick();
        enterPin("2468");
        await(() -> me.wallet == 50000 - 1000 ? true : null);
        DialogFragment bought = await(() -> dialog("dialog"));
        IconTextBaseBinding box = DataBindingUtil.getBinding(bought.getView());
        OnScreen.assertShown(box.rightIcon);
        OnScreen.assertTextShown(bought.getView(), "Data 1.5 GB");
        OnScreen.assertTextShown(bought.getView(), "You have bought Data 1.5 GB for");
        OnScreen.assertTextShown(bought.getView(), "OK");
        OnScreen.assertShown(box.leftIcon).performClick(); // its Close
        await(() -> dialog("dialog") == null ? true : null);
        Account friend = server.state().account("09791234560");
        assertEquals("P1001", friend.packs.get(friend.packs.size() - 1).getString("packid"));
        // a voice pack: this network's voice packs are sold by no M-Pitesan merchant, the server refuses it
        View voiceTab = await(() -> OnScreen.find(home.getWindow().getDecorView(), "Voice"));
        while (!(voiceTab instanceof TabLayout.TabView)) voiceTab = (View) voiceTab.getParent();
        voiceTab.performClick();
        View voice = await(() -> {
            TextView name = OnScreen.find(home.getWindow().getDecorView(), "Voice 60 minutes");
            return name != null && name.isShown() ? name : null;
        });
        while (!(voice.getParent() instanceof RecyclerView)) voice = (View) voice.getParent();
        Thread.sleep(600); // the list takes no second tap within 500 ms
        OnScreen.scrolledTo(voice.findViewById(R.id.buyButton)).performClick();
        enterPin("2468");
        DialogFragment refused = await(() -> dialog("dialog"));
        OnScreen.assertTextShown(refused.getView(), "Pack not available");
        OnScreen.assertTextShown(refused.getView(), "This network's voice packs cannot be paid with M-Pitesan yet.");
        OnScreen.assertTextShown(refused.getView(), "OK").performClick();
        await(() -> dialog("dialog") == null ? true : null);
        assertEquals(50000 - 1000, me.wallet);
    }

    /** The page's search icon opens the packs search: a word typed and searched shows the sub tabs' packs that hold it. */
    @Test
    public void thePacksSearchShowsThePacksWhoseNamesHoldTheWordTyped() throws Exception {
        logIn("09791234569", true);
        BuyPacksContainer page = await(() -> shown(home.getSupportFragmentManager(), BuyPacksContainer.class));
        await(() -> shown(page.getChildFragmentManager(), PacksSubListing.class));
        OnScreen.assertShown(((TopupBuypackBinding) DataBindingUtil.getBinding(page.getView())).numberInclude.rightIcon).performClick();
        SearchPacksFragment search = await(() -> shown(home.getSupportFragmentManager(), SearchPacksFragment.class));
        EditFormBinding3 form = DataBindingUtil.getBinding(search.getView());
        OnScreen.assertTextShown(search.getView(), "Try typing");
        OnScreen.assertShown(form.inputField).setText("data");
        form.inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        OnScreen.assertShown(await(() -> OnScreen.find(form.buttonRow, "Data 6 GB")));
        OnScreen.assertTextShown(form.buttonRow, "Data - Weekly");
        OnScreen.assertTextShown(form.buttonRow, "Data 1.5 GB");
        assertEquals(null, OnScreen.find(form.buttonRow, "Voice 60 minutes"));
        form.inputField.setText("roaming");
        form.inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        OnScreen.assertShown(await(() -> form.labelText.isShown() ? form.labelText : null));
    }

    private void enterPin(String pin) throws Exception {
        NonOPacksMpinDialog dialog = await(() -> dialog("verifympin") instanceof NonOPacksMpinDialog ? (NonOPacksMpinDialog) dialog("verifympin") : null);
        EditFormBinding2 form = DataBindingUtil.getBinding(dialog.getView());
        OnScreen.assertWholeText(form.titleText);
        OnScreen.assertShown(form.inputField).setText(pin);
        assertEquals("Submit", OnScreen.assertShown(form.subtitleText).getText().toString());
        form.subtitleText.performClick();
    }

    private DialogFragment dialog(String tag) {
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag(tag);
        return shown instanceof DialogFragment && shown.getView() != null && !shown.isRemoving() ? (DialogFragment) shown : null;
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The first fragment of that type on screen, looked for through the child fragments of each. */
    private static <T extends Fragment> T shown(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (f.getView() == null) continue;
            if (type.isInstance(f)) return type.cast(f);
            T inner = shown(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    private static <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T found = value.get();
            if (found != null) return found;
            Thread.sleep(50);
        }
        throw new AssertionError("not shown in time");
    }
}
