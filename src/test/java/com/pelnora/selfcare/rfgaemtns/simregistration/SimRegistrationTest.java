package com.pelnora.selfcare.rfgaemtns.simregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.OnScreen;
import com.pelnora.selfcare.MPIN;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.BuyNumberPaymentDetailsBottomSheet;
import com.pelnora.selfcare.dialogfragments.DocumentDetailsDialog;
import com.pelnora.selfcare.dialogfragments.MPitesanDialog;
import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.dialogfragments.MessageMOADialog;
import com.pelnora.selfcare.dialogfragments.MessageOptionBottomSheet;
import com.pelnora.selfcare.dialogfragments.PhotoOptionBottomSheetSIM;
import com.pelnora.selfcare.liveface.LivenessActivity;
import com.pelnora.selfcare.rfgaemtns.BuyNumber;
import com.pelnora.selfcare.rfgaemtns.BuyNumberForeignerNat;
import com.pelnora.selfcare.rfgaemtns.BuyNumberMyanmarNat;
import com.pelnora.selfcare.rfgaemtns.Search;
import com.pelnora.selfcare.rfgaemtns.SearchNew;
import com.pelnora.selfcare.rfgaemtns.TransferForeignerNat;
import com.pelnora.selfcare.rfgaemtns.TransferMyanmarNat;
import com.pelnora.selfcare.rfgaemtns.TransferNumbersCheck;
import com.pelnora.selfcare.rfgaemtns.topupbuypack.buypack.BuyPacksContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ApiCallbacks.ResponseListener;
import app.core.ApiRequests;
import app.core.AppConfigParser;
import app.core.AppStringsManager;
import app.core.SecurePrefs;
import app.databinding.FormScreenBinding;
import app.databinding.TopupBuypackBinding;
import backend.Account;
import backend.BackendServer;
import backend.BackendState;
import backend.SimApi;
import org.robolectric.android.controller.ActivityController;
import com.pelnora.selfcare.StartApp;

/**
 * SIM registration as a subscriber does it: the app's KYCSELF link asks the backend stand-in for the
 * number's status, the form comes up for an unregistered number, two document photos come back from
 * the camera, the form goes to the stand-in, and the status page then shows the registration pending, and once
 * approved, the number's result rows.
 * The ownership-transfer check answers the NRC the stand-in holds for the number.
 */
@RunWith(RobolectricTestRunner.class)
public class SimRegistrationTest {
    private static final String NUMBER = "09412345678";

    private BackendServer server;
    private Pelnora home;
    private ActivityController<Pelnora> controller;

    @Before
    public void logIn() throws Exception {
        server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.session(app, server, server.state().account(NUMBER).fullNumber());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        home = controller.get();
        // the splash's token check: its answer carries the app configuration the splash stores
        JSONObject[] config = new JSONObject[1];
        ApiRequests.getInstance().checkHeader(home, new ResponseListener() {
            @Override
            public void onApiResponse(int requestId, Object response, boolean fromCache, Object extra) {
                config[0] = (JSONObject) response;
            }

            @Override
            public void onError2(int requestId, String error) {
            }
        }, 1, true);
        new AppConfigParser().parseConfig(app, await(() -> config[0]), false);
    }

    @After
    public void stop() {
        BackendServer.stop();
    }

    @Test
    public void registrationWithTwoDocumentsIsRecordedAndThePagShowsPending() throws Exception {
        View root = openForm();

        // an empty name is refused with the app's message
        root.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter the owner's name", dialogMessage());

        takePhoto(R.id.uploadImage, "front");
        takePhoto(R.id.uploadPassport, "back");
        ((TextView) root.findViewById(R.id.edtTxtFullName)).setText("Aung Aung");
        ((TextView) root.findViewById(R.id.edtTxtIdNo)).setText("12/KAMANA(N)123456");
        OnScreen.assertTextShown(OnScreen.scrolledTo(root.findViewById(R.id.chkBoxNationalID)), "I declare that this SIM"); // its word
        ((CheckBox) root.findViewById(R.id.chkBoxNationalID)).setChecked(true);
        ((CheckBox) root.findViewById(R.id.chkBoxMobileFinanceConcent)).setChecked(true);
        idle(1500);
        View submit = root.findViewById(R.id.btnSubmit);
        submit.requestRectangleOnScreen(new android.graphics.Rect(0, 0, submit.getWidth(), submit.getHeight()), true); // the user scrolls to it
        idle(100);
        OnScreen.assertShown(submit).performClick();

        JSONObject recorded = await(() -> SimApi.registrations.get(BackendState.normalize(NUMBER)));
        assertEquals("Your registration has been submitted. We will review it within 24 hours.", dialogMessage()); // read and closed
        assertEquals("Aung Aung", recorded.getString("name"));
        assertEquals("12/KAMANA(N)123456", recorded.getString("idvalue"));
        assertTrue(SimApi.uploads.containsKey(recorded.getString("image1")));
        assertTrue(SimApi.uploads.containsKey(recorded.getString("image2")));

        controller.newIntent(StartApp.link("KYCSELF"));
        RegistrationStatus status = await(() -> home.getCurrentFragment() instanceof RegistrationStatus
                && home.getCurrentFragment().getView() != null ? (RegistrationStatus) home.getCurrentFragment() : null);
        idle(200);
        View pending = status.getView().findViewById(R.id.pendingSection);
        assertNotNull(pending);
        assertEquals(View.VISIBLE, pending.getVisibility());
        OnScreen.assertTextShown(status.getView(), "Your registration is pending review");

        // once the operator approves it, the same link shows the result: the number and its status rows
        recorded.put("status", "approved");
        controller.newIntent(StartApp.link("KYCSELF"));
        View result = await(() -> home.getCurrentFragment() instanceof RegistrationStatus && home.getCurrentFragment() != status
                && home.getCurrentFragment().getView() != null ? home.getCurrentFragment().getView() : null);
        idle(200);
        for (String text : new String[] {"Your SIM is registered", "9412345678", "Registered", "Registered with ID 12/KAMANA(N)123456"}) {
            OnScreen.assertTextShown(result.findViewById(R.id.bannerContainer), text);
        }

        // once the operator rejects it, the same link shows the reasons, and its button opens the form again, as for a new one
        recorded.put("status", "rejected").put("remarks", "The photo of your ID cannot be read");
        controller.newIntent(StartApp.link("KYCSELF"));
        View rejected = await(() -> home.getCurrentFragment() instanceof RegistrationRejectedStatus && home.getCurrentFragment().getView() != null
                && OnScreen.find(home.getCurrentFragment().getView(), "The photo of your ID") != null ? home.getCurrentFragment().getView() : null);
        idle(200);
        OnScreen.assertTextShown(rejected, "The photo of your ID cannot be read");
        OnScreen.assertTextShown(rejected, "Find the nearest store");
        OnScreen.assertTextShown(rejected, "Register again").performClick();
        View form = await(() -> home.getCurrentFragment() instanceof RegistrationSIM && StartApp.AppRunner.noRequestOnItsWay() ? home.getCurrentFragment().getView() : null);
        idle(200);
        assertEquals(NUMBER, OnScreen.assertShown((TextView) form.findViewById(R.id.edtTxtMSISDN)).getText().toString()); // the user's own number
        MessageDialog warning = (MessageDialog) shown(MessageDialog.class);
        assertEquals("as for a new one, no warning", null, warning == null ? null : warning.getArguments().getString("message"));
        OnScreen.assertShown(form.findViewById(2));
    }

    /** A registration the server failed to take (its error answer) goes again at the next tap of Submit. */
    @Test
    public void aRegistrationTheServerFailedGoesAgainAtTheNextTap() throws Exception {
        int[] sent = {0};
        server.register("register/registerorverifysim", call -> {
            if (++sent[0] == 1) throw new IllegalStateException("the server fails this once");
            return backend.Call.ok("Your registration has been submitted.");
        });
        View root = openForm();
        takePhoto(R.id.uploadImage, "front");
        takePhoto(R.id.uploadPassport, "back");
        ((TextView) root.findViewById(R.id.edtTxtFullName)).setText("Aung Aung");
        ((TextView) root.findViewById(R.id.edtTxtIdNo)).setText("12/KAMANA(N)123456");
        ((CheckBox) root.findViewById(R.id.chkBoxNationalID)).setChecked(true);
        ((CheckBox) root.findViewById(R.id.chkBoxMobileFinanceConcent)).setChecked(true);
        idle(1500);
        View submit = root.findViewById(R.id.btnSubmit);
        submit.requestRectangleOnScreen(new android.graphics.Rect(0, 0, submit.getWidth(), submit.getHeight()), true);
        idle(100);
        OnScreen.assertShown(submit).performClick();
        await(() -> sent[0] == 1 && StartApp.AppRunner.noRequestOnItsWay() ? true : null);
        idle(1500);
        submit.performClick();
        assertEquals("Your registration has been submitted.", dialogMessage());
    }

    @Test
    public void anIdTypeWhoseDetailsAreEditedTakesTheNrcFromItsPickers() throws Exception {
        JSONObject sim = server.state().data("sim.json");
        sim.getJSONArray("idtypes").getJSONObject(1).put("editdetails", "1");
        server.state().serve("sim.json", sim);
        View root = openForm();
        OnScreen.assertTextShown(OnScreen.scrolledTo(root.findViewById(R.id.editId)), "Edit").performClick(); // its NRC's parts: city, township, type and digits
        idle(100);
        for (int part : new int[] {R.id.citySpinner, R.id.areaSpinner, R.id.spinnerdty, R.id.addr}) {
            assertTrue("the NRC part says what it takes", OnScreen.scrolledTo((TextView) root.findViewById(part)).getHint().length() > 0);
        }
        choose(root.findViewById(R.id.citySpinner), "YGN");
        OnScreen.assertTextShown(OnScreen.scrolledTo(root.findViewById(R.id.citySpinner)), "YGN");
        ((TextView) root.findViewById(R.id.addr)).setText("123456");
        choose(root.findViewById(R.id.areaSpinner), "Kamayut");
        choose(root.findViewById(R.id.spinnerdty), "Home");
        assertEquals(View.GONE, root.findViewById(R.id.address_layout).getVisibility());
        OnScreen.assertTextShown(OnScreen.scrolledTo(root.findViewById(R.id.edtTxtIdNo)), "YGN/Kamayut(Home)"); // its digits as the app writes them
        OnScreen.assertShown(home.findViewById(R.id.pelnora_toolbar_icon)).performClick(); // the header's Back closes the form
        await(() -> home.getCurrentFragment() instanceof RegistrationSIM ? null : true);
    }

    @Test
    public void transferCheckAnswersFromTheRegistrationRecords() throws Exception {
        controller.newIntent(StartApp.link("changeeditsimregistration"));
        assertEquals("No registration was found for your number", dialogMessage());

        SimApi.registrations.put(BackendState.normalize(NUMBER), new JSONObject().put("idvalue", "12/KAMANA(N)123456").put("status", "pending"));
        home.goHome();
        controller.newIntent(StartApp.link("changeeditsimregistration"));
        TextView nrc = await(() -> {
            Fragment f = home.getCurrentFragment();
            TextView view = f instanceof TransferNumbersCheck && f.getView() != null ? f.getView().findViewById(R.id.nrc_view) : null;
            return view != null && view.getText().toString().contains("12/KAMANA(N)123456") ? view : null;
        });
        assertTrue(nrc.getText().toString().contains("12/KAMANA(N)123456"));
        OnScreen.assertShown(nrc);

        // the transfer goes on to the form, whose ID type comes from the stand-in; its attachments open the photo sheet
        OnScreen.assertShown(home.getCurrentFragment().getView().findViewById(R.id.transfer_myanmar)).performClick();
        MessageOptionBottomSheet nationality = await(() -> (MessageOptionBottomSheet) shown(MessageOptionBottomSheet.class));
        OnScreen.assertShown(nationality.getDialog().findViewById(R.id.tv_activate)).performClick();
        TextView idType = await(() -> {
            Fragment f = home.getCurrentFragment();
            TextView view = f instanceof TransferMyanmarNat && f.getView() != null ? f.getView().findViewById(R.id.idtypedoc) : null;
            return view != null && view.length() > 0 ? view : null;
        });
        OnScreen.assertTextShown(idType, "NRC");
        // the NRC's region, township and type are picked from the lists the stand-in gives
        View form = home.getCurrentFragment().getView();
        pick(form, R.id.personal, Search.class, "YGN");
        pick(form, R.id.business, Search.class, "Sanchaung");
        pick(form, R.id.category, Search.class, "Office");
        pickBirthDate(form, R.id.editText_dateofbirth);
        OnScreen.scrolledTo(home.getCurrentFragment().getView().findViewById(R.id.add_id_doc)).performClick();
        idle(300);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (int choice : new int[]{R.id.lbl_gallery, R.id.lbl_camera, R.id.lbl_document}) {
            OnScreen.assertShown(sheet.findViewById(choice));
        }

        // a foreigner's transfer, the sheet's other choice: its form, each field and button with its word
        ShadowDialog.getLatestDialog().dismiss();
        home.goHome();
        controller.newIntent(StartApp.link("changeeditsimregistration"));
        View transfer = await(() -> {
            Fragment f = home.getCurrentFragment();
            TextView view = f instanceof TransferNumbersCheck && f.getView() != null ? f.getView().findViewById(R.id.nrc_view) : null;
            return view != null && view.length() > 0 ? f.getView().findViewById(R.id.transfer_myanmar) : null;
        });
        OnScreen.assertShown(transfer).performClick();
        MessageOptionBottomSheet other = await(() -> (MessageOptionBottomSheet) shown(MessageOptionBottomSheet.class));
        OnScreen.assertShown(other.getDialog().findViewById(R.id.tv_cancel)).performClick();
        View foreigner = await(() -> home.getCurrentFragment() instanceof TransferForeignerNat ? home.getCurrentFragment().getView() : null);
        idle(300);
        OnScreen.assertShown(foreigner.findViewById(R.id.et_name));
        OnScreen.assertTextShown(OnScreen.scrolledTo(foreigner.findViewById(R.id.tv_id)), "Attach");
        OnScreen.assertTextShown(OnScreen.scrolledTo(foreigner.findViewById(R.id.textConsent)), "I agree to the terms and conditions");
        OnScreen.assertTextShown(OnScreen.scrolledTo(foreigner.findViewById(R.id.tv_submit)), "Submit");
        pickBirthDate(foreigner, R.id.et_dob);
        OnScreen.scrolledTo(foreigner.findViewById(R.id.tv_id)).performClick(); // its Attach: the photo's sources
        idle(300);
        View attach = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String choice : new String[]{"Camera", "Photo", "Cancel"}) OnScreen.assertTextShown(attach, choice);

        // the form left, a document's details confirmed later no longer reach its fields
        ShadowDialog.getLatestDialog().dismiss();
        home.goHome();
        idle(300);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(home).sendBroadcast(
                new Intent("com.pelnora.selfcare.doc.dialog.confirm").putExtra("name", "Ma Ma").putExtra("docno", "MA1234567"));
        idle(100);
        assertEquals("", ((TextView) foreigner.findViewById(R.id.et_name)).getText().toString());
    }

    /** Taps the form's date-of-birth field and picks 5 March 2000 in the date picker it opens: the field shows it. */
    private void pickBirthDate(View form, int field) throws Exception {
        OnScreen.scrolledTo(form.findViewById(field)).performClick();
        DatePickerDialog picker = await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
        picker.updateDate(2000, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("05-03-2000", ((TextView) form.findViewById(field)).getText().toString());
    }

    @Test
    public void buyingANumberReservesItAndPaysFromTheMainBalanceOrAnMPitesanWallet() throws Exception {
        server.state().account(NUMBER).balance = 10000;
        BuyNumber search = searchNumbers("1234", 3);
        // the personal info page's Back goes back to the search page, where the user searches again
        OnScreen.assertShown(personalInfo(search).getParentFragment().getView().findViewById(R.id.ivBack)).performClick();
        await(() -> home.getCurrentFragment() == search && search.getView() != null ? true : null);
        OnScreen.assertTextShown(search.getView(), "Search your favourite number");
        BuyNumberPaymentDetailsBottomSheet payment = fillForm(search(search, "1234", 3));
        assertTrue(SimApi.reserved.containsKey("N1"));
        ((RadioButton) payment.getDialog().findViewById(R.id.rb_mainbal)).setChecked(true);
        OnScreen.assertShown(payment.getDialog().findViewById(R.id.tv_proceed)).performClick();
        assertEquals("You have bought 09450001234. Collect your SIM at the store you chose.", dialogMessage());
        assertEquals(10000 - 5000, server.state().account(NUMBER).balance);

        // the next one paid from an M-Pitesan wallet: its number and PIN in the M-Pitesan dialog, then the price confirmed
        home.goHome();
        Account wallet = server.state().account("09450002468");
        wallet.wallet = 8000;
        wallet.mpin = "2468";
        payment = fillForm(searchNumbers("1234", 2));
        ((RadioButton) payment.getDialog().findViewById(R.id.rb_mpitest)).setChecked(true);
        OnScreen.assertShown(payment.getDialog().findViewById(R.id.tv_proceed)).performClick();
        MPitesanDialog pay = await(() -> (MPitesanDialog) shown(MPitesanDialog.class));
        OnScreen.assertTextShown(pay.getView(), "Enter the M-Pitesan account details to make the payment");
        OnScreen.assertShown((TextView) pay.getView().findViewById(R.id.numEt)).setText("09450002468");
        OnScreen.assertShown((TextView) pay.getView().findViewById(R.id.mpinET)).setText("2468");
        OnScreen.assertShown((TextView) pay.getView().findViewById(R.id.cancelTV1)).performClick();
        MessageDialog confirm = await(() -> (MessageDialog) shown(MessageDialog.class));
        OnScreen.assertTextShown(confirm.getView(), "Pay 5000.0 for the number 09450011234?");
        OnScreen.assertShown(confirm.getView().findViewById(R.id.button_yes)).performClick();
        await(() -> wallet.wallet == 8000 - 5000 ? true : null);
        assertEquals("You have bought 09450011234. Collect your SIM at the store you chose.", dialogMessage());
        assertEquals(10000 - 5000, server.state().account(NUMBER).balance);
    }

    /** A passport photo the OCR reads without its number: the details dialog leaves the name it read open to correction. */
    @Test
    public void aPassportReadWithoutItsNumberLeavesItsNameToCorrect() throws Exception {
        JSONObject sim = server.state().data("sim.json");
        sim.getJSONArray("doctypes").put(0, new JSONObject().put("type", "2").put("certtype", "10004").put("name", "Passport")
                .put("ocr", "Y").put("url", "https://api.example/ocr/passport"));
        server.state().serve("sim.json", sim.put("ocrreading", new JSONObject().put("surname", "DOE").put("given_name", "JOHN")));
        View root = personalInfo(searchNumbers("1234", 3)).getView();
        await(() -> OnScreen.find(root.findViewById(2131362580), "Passport"));
        pick(root, 2131362580, SearchNew.class, "Passport");
        takeFormPhoto(root, 2131364253, "front");
        View dialog = await(() -> (DocumentDetailsDialog) shown(DocumentDetailsDialog.class)).getView();
        TextView name = OnScreen.assertShown((TextView) dialog.findViewById(R.id.ETNameInput));
        assertEquals("DOE JOHN", name.getText().toString());
        assertTrue(name.isEnabled());
    }

    /** The KYCSELF link's form once the stand-in's id types fill it, its id type 2 (passport, two photos) chosen. */
    private View openForm() throws Exception {
        controller.newIntent(StartApp.link("KYCSELF"));
        RegistrationSIM form = await(() -> {
            Fragment f = home.getCurrentFragment();
            return f instanceof RegistrationSIM && f.getView() != null
                    && f.getView().findViewById(R.id.idTypeGroup).getVisibility() == View.VISIBLE
                    && f.getView().findViewById(2) != null ? (RegistrationSIM) f : null; // the group shows before the stand-in's types fill it
        });
        View root = form.getView();
        OnScreen.assertShown(root.findViewById(2)).performClick();
        return root;
    }

    /** Taps the NRC part's picker, then the choice in the list dialog it opens. */
    private void choose(View picker, String choice) throws Exception {
        OnScreen.scrolledTo(picker).performClick();
        AlertDialog dialog = await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                ? ShadowAlertDialog.getLatestAlertDialog() : null);
        android.widget.ListView items = dialog.getListView();
        TextView row = OnScreen.assertTextShown(items, choice);
        items.performItemClick(row, items.getPositionForView(row), 0);
        idle(100);
    }

    /** Taps the form's field, then the choice in the list picker (Search or SearchNew) it opens: the field shows it. */
    private void pick(View form, int field, Class<? extends Fragment> picker, String choice) throws Exception {
        OnScreen.scrolledTo(form.findViewById(field)).performClick();
        Fragment search = await(() -> shown(picker));
        ((View) await(() -> OnScreen.find(search.getView(), choice)).getParent()).performClick(); // its row takes the tap
        await(() -> shown(picker) == null ? true : null);
        OnScreen.assertTextShown(OnScreen.scrolledTo(form.findViewById(field)), choice);
    }

    /** The first number offered, its form filled (two ID photos, name, NRC, the store) and sent: the payment sheet. */
    private BuyNumberPaymentDetailsBottomSheet fillForm(BuyNumber search) throws Exception {
        BuyNumberMyanmarNat form = personalInfo(search);
        View root = form.getView();
        // the Foreigner tab's form: its upload, and its terms and Submit further down
        com.google.android.material.tabs.TabLayout tabs = form.getParentFragment().getView().findViewById(R.id.tab_layout_4);
        OnScreen.assertShown(tabs.getTabAt(0).getCustomView()); // the tabs' words, the chosen one on its red
        OnScreen.assertShown(tabs.getTabAt(1).view).performClick();
        idle(500);
        View foreigner = form.getParentFragment().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BuyNumberForeignerNat).findFirst().get().getView();
        OnScreen.scrolledTo(foreigner.findViewById(R.id.upload_button)).performClick(); // the photo's source, then back
        idle(500);
        View sources = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        OnScreen.assertTextShown(sources, "Camera");
        OnScreen.assertTextShown(sources, "Gallery");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        OnScreen.scrolledTo(foreigner.findViewById(R.id.terms_checkbox));
        OnScreen.scrolledTo(foreigner.findViewById(R.id.submit_button));
        tabs.getTabAt(0).view.performClick();
        idle(500);
        // the ID type's picker, once the form's types have come (the first is chosen): NRC asks for the NRC's parts, Passport again for its number
        await(() -> OnScreen.find(root.findViewById(2131362580), "Passport"));
        for (String type : new String[]{"NRC", "Passport"}) {
            pick(root, 2131362580, SearchNew.class, type);
            OnScreen.assertTextShown(root, "Upload your " + type);
            assertEquals("NRC".equals(type), root.findViewById(2131363293).isShown());
            if ("NRC".equals(type)) typeTheUnreadNrc(root);
        }
        int uploaded = SimApi.uploads.size();
        takeFormPhoto(root, 2131364253, "front");
        takeFormPhoto(root, 2131364251, "back");
        await(() -> SimApi.uploads.size() >= uploaded + 2 ? SimApi.uploads : null);  // both ID photos uploaded
        Thread.sleep(1000);
        idle(500);
        assertEquals("Daw Ohnmar", type(OnScreen.scrolledTo((TextView) root.findViewById(2131362344)), "Daw Ohnmar")); // the name, its D and O too
        ((TextView) OnScreen.scrolledTo(root.findViewById(2131362355))).setText("MA1234567");
        OnScreen.scrolledTo(((ViewGroup) root.findViewById(2131363094)).getChildAt(0)).performClick(); // the store
        OnScreen.scrolledTo((CheckBox) root.findViewById(2131362070)).setChecked(true);
        OnScreen.scrolledTo(root.findViewById(2131364345)).performClick(); // Submit, below the form
        return await(() -> (BuyNumberPaymentDetailsBottomSheet) shown(BuyNumberPaymentDetailsBottomSheet.class));
    }

    /** The first number offered, paid for with its option: the personal info page, on its Myanmar national form. */
    private BuyNumberMyanmarNat personalInfo(BuyNumber search) throws Exception {
        RecyclerView list = search.getView().findViewById(R.id.rvResults);
        list.getChildAt(0).performClick();
        View pay = search.getView().findViewById(R.id.tvPay);
        OnScreen.scrolledTo(pay).performClick();
        MessageOptionBottomSheet options = await(() -> (MessageOptionBottomSheet) shown(MessageOptionBottomSheet.class));
        OnScreen.assertShown(options.getDialog().findViewById(R.id.tv_activate)).performClick();
        return await(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page instanceof BuyNumberMyanmarNat && page.getView() != null
                            && ((ViewGroup) page.getView().findViewById(2131363094)).getChildCount() > 0) return (BuyNumberMyanmarNat) page;
                }
            }
            return null;
        });
    }

    /** Types text into the field key by key as the keyboard commits it, over what it held: the text it then shows. */
    private static String type(TextView field, String text) {
        field.setText("");
        for (char key : text.toCharArray()) field.onCreateInputConnection(new EditorInfo()).commitText(String.valueOf(key), 1);
        return field.getText().toString();
    }

    /** The NRC's front photo goes to the OCR service, which reads nothing in it: the details dialog asks for them; the
     *  name, the NRC's parts picked from the stand-in's lists and its number, updated, show on the form. */
    private void typeTheUnreadNrc(View form) throws Exception {
        int uploads = SimApi.uploads.size();
        takeFormPhoto(form, 2131364253, "nrc");
        DocumentDetailsDialog details = await(() -> (DocumentDetailsDialog) shown(DocumentDetailsDialog.class));
        View dialog = details.getView();
        OnScreen.assertTextShown(dialog, "Please enter your document details");
        assertEquals("Daw Ohnmar", type(OnScreen.assertShown((TextView) dialog.findViewById(R.id.ETNameInput)), "Daw Ohnmar")); // its D and O too
        pick(dialog, R.id.TVSimDocType, Search.class, "YGN");
        pick(dialog, R.id.TVCityName, Search.class, "Kamayut");
        pick(dialog, R.id.TVDocType, Search.class, "Home");
        OnScreen.assertShown((TextView) dialog.findViewById(R.id.ETSecondInput)).setText("123456");
        OnScreen.assertTextShown(dialog, "Update").performClick();
        TextView number = form.findViewById(2131362355);
        await(() -> number.isShown() ? number : null);
        assertEquals("YGN/Kamayut(Home)123456", OnScreen.scrolledTo(number).getText().toString());
        await(() -> SimApi.uploads.size() > uploads && !form.findViewById(2131363393).isShown() ? true : null); // its upload done
    }

    @Test
    public void walletRegistrationGoesThroughTheLivenessCheckAndIsSentWithTheNewPin() throws Exception {
        // another network's number on the Buy Pack tab needs an M-Pitesan account: the app offers to register
        SecurePrefs.getInstance(home).putString("footer", server.state().data("footer.json").toString());
        controller = Robolectric.buildActivity(Pelnora.class).setup();
        home = controller.get();
        home.getTabLayout().getTabAt(3).select();
        BuyPacksContainer packs = await(() -> home.getCurrentFragment() instanceof BuyPacksContainer && home.getCurrentFragment().getView() != null
                && !home.getCurrentFragment().getChildFragmentManager().getFragments().isEmpty() ? (BuyPacksContainer) home.getCurrentFragment() : null);
        ((TopupBuypackBinding) DataBindingUtil.getBinding(packs.getView())).buypackInclude.inputField.setText("09851234567");
        OnScreen.assertTextShown(await(() -> (MessageMOADialog) shown(MessageMOADialog.class)).getView(), "Register to top up");
        OnScreen.assertShown(await(() -> (MessageMOADialog) shown(MessageMOADialog.class)).getView().findViewById(R.id.tv_ok)).performClick();
        CBMUserRegistration page = await(() -> home.getCurrentFragment() instanceof CBMUserRegistration && home.getCurrentFragment().getView() != null
                ? (CBMUserRegistration) home.getCurrentFragment() : null);
        FormScreenBinding form = DataBindingUtil.getBinding(page.getView());

        // the documents are required: an empty form is refused with the app's message
        form.noteFour.performClick();
        String nrcPhoto = AppStringsManager.getInstance().getStringOrResource(home, "nfp", R.string.nfp);
        assertEquals(AppStringsManager.getInstance().getFormattedString(home, "pleaseupload", R.string.pleaseupload, nrcPhoto),
                ((TextView) await(() -> home.findViewById(R.id.snackbarMessage))).getText().toString());

        form.firstInput.setText("Aung Aung");
        for (TextView part : new TextView[]{form.popupNrcSelect.hintText, form.popupNrcSelect.labelText, form.popupNrcSelect.helpText}) {
            AlertDialog options = await(() -> {
                part.performClick();  // the region's list comes with the stand-in's NRC lists
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing() ? ShadowAlertDialog.getLatestAlertDialog() : null;
            });
            shadowOf(options).clickOnItem(0);
            options.dismiss();
        }
        form.popupNrcSelect.inputField.setText("123456");
        takePhoto(R.id.value_four, "front");
        takePhoto(R.id.note_five, "back");
        // submitted once the app has both uploads' answers (until then it asks for the photos);
        // the liveness check (a camera, stood in) hands the form on to the PIN screen, which sends it with the PIN
        Intent check = await(() -> {
            form.noteFour.performClick();
            return started(LivenessActivity.class);
        });
        Robolectric.buildActivity(LivenessActivity.class, check).setup();
        MPIN pin = Robolectric.buildActivity(MPIN.class, await(() -> started(MPIN.class))).setup().get();
        ((TextView) pin.findViewById(R.id.edittext_new_mpin)).setText("2580");
        ((TextView) pin.findViewById(R.id.edittext_confirmed_mpin)).setText("2580");
        OnScreen.assertShown(pin.findViewById(R.id.button_submit)).performClick();
        Account me = server.state().account(NUMBER);
        await(() -> me.mpin.equals("2580") ? true : null);
        View created = await(() -> { // the PIN screen says so
            for (Fragment f : pin.getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment && f.getView() != null) return f.getView();
            return null;
        });
        OnScreen.assertTextShown(created, "Your M-Pitesan PIN has been created");
        assertEquals("Aung Aung", me.profile.getString("nickname"));
        assertEquals("YGN/Kamayut(Home)" + home.toMyanmarDigits("123456"), me.profile.getString("idvalue"));
        assertTrue(SimApi.uploads.containsKey(me.profile.getString("image1")));
        assertTrue(SimApi.uploads.containsKey(me.profile.getString("image2")));
    }

    @Test
    public void aWalletLinkBelowLevelThreeIsRefusedWithTheUpgradePopupWhoseButtonOpensTheRegistration() throws Exception {
        MessageMOADialog popup = walletUpgradePopup();
        OnScreen.assertTextShown(popup.getView(), "Level 3 needed");
        OnScreen.assertTextShown(popup.getView(), "Upgrade your account to level 3 to cash out");
        OnScreen.assertShown(popup.getView().findViewById(R.id.tv_ok)).performClick();
        await(() -> home.getCurrentFragment() instanceof CBMUserRegistration && home.getCurrentFragment().getView() != null ? true : null);

        // closing the form asks first; Yes leaves it
        OnScreen.assertShown(home.getCurrentFragment().getView().findViewById(R.id.icon_start)).performClick();
        MessageDialog sure = await(() -> (MessageDialog) shown(MessageDialog.class));
        OnScreen.assertTextShown(sure.getView(), AppStringsManager.getInstance().getStringOrResource(home, "ays", R.string.ays));
        OnScreen.assertTextShown(sure.getView(), AppStringsManager.getInstance().getStringOrResource(home, "fwbliyduyi", R.string.fwbliyduyi));
        OnScreen.assertShown(sure.getView().findViewById(R.id.button_yes)).performClick();
        await(() -> home.getCurrentFragment() instanceof CBMUserRegistration ? null : true);
    }

    @Test
    public void aWalletPhotoSentOnceTheSessionHasEndedStartsTheAppAgain() throws Exception {
        // the registration form from the wallet link's upgrade popup
        OnScreen.assertShown(walletUpgradePopup().getView().findViewById(R.id.tv_ok)).performClick();
        await(() -> home.getCurrentFragment() instanceof CBMUserRegistration && home.getCurrentFragment().getView() != null ? true : null);

        // the session ends on the server; the photo's upload is answered "session expired" and the app starts over
        server.state().logout(SecurePrefs.getInstance(home).getString("oauth"));
        takePhoto(R.id.value_four, "front");
        await(() -> home.isFinishing() ? true : null);
    }

    /** The M-Pitesan account as the profile answer leaves it (level 1, with its upgrade popup), then a wallet link: the popup it shows. */
    private MessageMOADialog walletUpgradePopup() throws Exception {
        SecurePrefs.getInstance(home).putString("mpt_profile_status", "0");
        SecurePrefs.getInstance(home).putString("mptProfile", new JSONObject().put("current_level", 1)
                .put("upgrade_popup", new JSONObject().put("popup_title", "Level 3 needed").put("popup_desc", "Upgrade your account to level 3 to cash out")
                        .put("btn_txt", "Upgrade")).toString());
        controller.newIntent(StartApp.link(new JSONObject().put("url", "ALL##REDIRECT##MPT##CASHOUT").put("mpt_level_alert", true)));
        return await(() -> (MessageMOADialog) shown(MessageMOADialog.class));
    }

    private static Intent started(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    /** The buy-number page from the app's RESERVENUMBER link, searched for the digits; waits for the count offered. */
    private BuyNumber searchNumbers(String digits, int offered) throws Exception {
        controller.newIntent(StartApp.link("RESERVENUMBER"));
        BuyNumber page = await(() -> home.getCurrentFragment() instanceof BuyNumber && home.getCurrentFragment().getView() != null
                ? (BuyNumber) home.getCurrentFragment() : null);
        OnScreen.assertTextShown(page.getView(), "Search your favourite number"); // the page's title and icon, before a search
        OnScreen.assertShown(page.getView().findViewById(R.id.ivBack));
        return search(page, digits, offered);
    }

    /** The digits typed on the buy-number page and searched; waits for the count offered. */
    private BuyNumber search(BuyNumber page, String digits, int offered) throws Exception {
        ((TextView) page.getView().findViewById(R.id.etPhNo)).setText(digits);
        page.getView().findViewById(R.id.tvSearch).performClick();
        RecyclerView list = page.getView().findViewById(R.id.rvResults);
        await(() -> list.getAdapter().getItemCount() == offered ? list : null);
        // lays the list out as a screen would, so its rows can be tapped
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(offered, list.getChildCount());
        return page;
    }

    /** The form's photo sheet (a plain bottom sheet dialog): its camera choice, answered with a picture. */
    private void takeFormPhoto(View form, int button, String name) throws Exception {
        form.findViewById(button).performClick();
        android.app.Dialog sheet = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(2131364200) != null ? ShadowDialog.getLatestDialog() : null);
        OnScreen.assertShown(sheet.findViewById(2131364200)).performClick(); // its Camera
        answerCamera(name);
    }

    /** The photo option sheet's camera choice, answered by the camera with a picture file. */
    private void takePhoto(int button, String name) throws Exception {
        Fragment current = home.getCurrentFragment();
        current.getView().findViewById(button).performClick();
        PhotoOptionBottomSheetSIM sheet = await(() -> (PhotoOptionBottomSheetSIM) shown(PhotoOptionBottomSheetSIM.class));
        OnScreen.assertShown(sheet.getDialog().findViewById(R.id.imgProof)).performClick();
        answerCamera(name);
    }

    private void answerCamera(String name) throws Exception {
        ShadowActivity shadow = shadowOf(home);
        Intent camera = await(() -> shadow.peekNextStartedActivityForResult() == null ? null : shadow.getNextStartedActivityForResult().intent);
        File photo = File.createTempFile(name, ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("filePath", photo.getPath()));
        idle(100);
    }

    private String dialogMessage() throws Exception {
        MessageDialog dialog = await(() -> (MessageDialog) shown(MessageDialog.class));
        String message = dialog.getArguments().getString("message");
        OnScreen.assertShown(dialog.getView().findViewById(R.id.button_yes)); // the user reads it and closes it
        OnScreen.assertTextShown(dialog.getView(), message);
        dialog.dismiss();
        idle(100);
        return message;
    }

    private Fragment shown(Class<?> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return fragment;
            }
        }
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T> T await(Supplier<T> value) throws Exception {
        for (int i = 0; i < 300; i++) {
            idle(100);
            T found = value.get();
            if (found != null) return found;
            Thread.sleep(100);
        }
        StringBuilder showing = new StringBuilder();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) showing.append(f).append(f.getArguments()).append(' ');
        throw new AssertionError("not shown in time; showing " + showing);
    }
}
