/*
 * Robolectric tests that book scheduled rides from HomeActivity: ride later for a category, a
 * rental package, outstation one-way and round trips with their fare estimates, the refusals for
 * steps left out, and promo codes. Each test first launches the home screen into the shared home
 * field, then drives it with click and place and answers the date and time picker through
 * pickTime. It reaches each following dialog with dialogWith, which polls the shown dialogs until
 * one holding the wanted view appears. Results are checked on the order map from newOrder, on
 * toasts and on the pushes the backend records.
 */
package com.renroto.user;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renroto.user.Activity.HomeActivity;
import com.renroto.user.Fragment.ConfirmRideMapFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Ride later, rental, outstation and promo codes, from the home screen. */
public class ScheduledRideTest extends AppTestBase {
    /**
     * Each test sets this first, because click and place find their views in it; calling them
     * before launchHome would throw a NullPointerException.
     */
    private HomeActivity home;

    @Test
    public void rideLaterPlacesScheduledOrderWithNoCab() {
        home = launchHome();
        // The Mini row is only looked up, not clicked, so no category is chosen yet and ride later
        // is refused with the toast below.
        categoryRow(home, "Mini");
        click(R.id.tvridelater);
        assertTrue(ShadowToast.showedToast("Please select category first..."));

        place(R.id.place_autocomplete_fragment_pick, "Shaniwar Wada", R.id.tvpickadd);
        place(R.id.place_autocomplete_fragment_drop, "Phoenix Marketcity", R.id.tvdropadd);
        // Clicking the row's inner llcategory view is what chooses the category; the pick and drop
        // addresses are set just before.
        categoryRow(home, "Mini").findViewById(R.id.llcategory).performClick();
        click(R.id.tvridelater);
        // 59 minutes falls short of the one-hour lead, so the time is refused and the next click
        // opens the picker again.
        pickTime(59);
        assertTrue(ShadowToast.showedToast("Please choose a pickup time thats 1 hour from now.."));

        click(R.id.tvridelater);
        // 61 minutes clears the lead; the returned Calendar has its seconds zeroed, so it can be
        // compared with the stored departtime below.
        Calendar when = pickTime(61);
        Dialog confirm = dialogWith(R.id.tvconfirmride);
        TextView estimate = confirm.findViewById(R.id.tvrideestimate);
        // The estimate text changes after the dialog opens, so the test waits until it starts with
        // the rupee sign before reading it.
        waitFor("estimate", () -> estimate.getText().toString().startsWith("₹"));
        assertEquals("₹145.0", estimate.getText().toString());
        confirm.findViewById(R.id.tvconfirmride).performClick();
        // Continue on the promo dialog goes on without any code.
        dialogWith(R.id.btnpromocontinue).findViewById(R.id.btnpromocontinue).performClick();

        Map<String, String> order = newOrder();
        // A ride-later order waits unassigned: assignstatus 0, status pending, empty carid and
        // driverid, and an amount equal to the shown estimate without the rupee sign.
        assertEquals("0", order.get("assignstatus"));
        assertEquals("pending", order.get("status"));
        assertEquals("", order.get("carid"));
        assertEquals("", order.get("driverid"));
        assertEquals("Mini", order.get("category"));
        assertEquals("145.0", order.get("amount"));
        assertEquals("Phoenix Marketcity, Viman Nagar, Pune", order.get("dropaddress"));
        // departtime is the picked moment to the second, e.g. a pick made at 10:15:42 with 61
        // minutes is stored with the time 11:16:00.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when.getTime()), order.get("departtime"));
        waitFor("scheduled", () -> ShadowToast.showedToast("Your order is scheduled..We will intimate you soon"));
        // With no driver assigned, no push is sent.
        assertTrue(backend.pushes.isEmpty());
    }

    @Test
    public void rentalOrderCarriesPackage() {
        home = launchHome();
        categoryRow(home, "Rental").findViewById(R.id.llcategory).performClick();
        // Rental hides the drop row, and ride now, not ride later, opens the category and package
        // dialogs.
        assertEquals(View.GONE, home.findViewById(R.id.lldrop).getVisibility());
        click(R.id.tvridenow);

        Dialog categories = dialogWith(R.id.spcategory);
        // Position 0 of each spinner is a placeholder, so position 1 here picks Mini and position
        // 2 in the package spinner picks "4 Hr 40 Km".
        assertEquals(List.of("Select Category", "Mini", "Sedan"), items(categories.findViewById(R.id.spcategory)));
        choose(categories, R.id.spcategory, 1, R.id.btnviewpackage);
        Dialog packages = dialogWith(R.id.sppackages);
        assertEquals(List.of("Select Package", "2 Hr 20 Km", "4 Hr 40 Km"), items(packages.findViewById(R.id.sppackages)));
        choose(packages, R.id.sppackages, 2, R.id.btnselect);

        Dialog fare = dialogWith(R.id.tvpackagebasefair);
        assertEquals("4 Hr 40 Km", text(fare, R.id.tvpackage));
        // The fare dialog shows the package's base fare and the per-km and per-hour rates that
        // apply past the included 40 km and 4 hours.
        assertEquals("₹ 699", text(fare, R.id.tvpackagebasefair));
        assertEquals("Includes 4 Hr 40 Km", text(fare, R.id.tvbasefairleft));
        assertEquals("₹ 10", text(fare, R.id.tvextrakmfair));
        assertEquals("After first 40 Km ", text(fare, R.id.tvadditionalbykmleft));
        assertEquals("₹ 100", text(fare, R.id.tvextrahourfair));
        assertEquals("After first 4 Hr ", text(fare, R.id.tvadditionalbyhrleft));
        fare.findViewById(R.id.btnacceptandconfirm).performClick();
        // The confirmation alert's positive button has to be pressed before the promo dialog
        // appears.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogWith(R.id.btnpromocontinue).findViewById(R.id.btnpromocontinue).performClick();

        Map<String, String> order = newOrder();
        assertEquals("Rental", order.get("category"));
        // Unlike ride later, a rental order names package 2 and car 5 with assignstatus 1, and the
        // push goes to that car's driver token.
        assertEquals("2", order.get("packageid"));
        assertEquals("5", order.get("carid"));
        assertEquals("1", order.get("assignstatus"));
        // Once the ride is placed, the home content is replaced by ConfirmRideMapFragment; the
        // test waits because this happens after the click returns.
        waitFor("ride shown", () -> home.getSupportFragmentManager().findFragmentById(R.id.content_home) instanceof ConfirmRideMapFragment);
        assertEquals("driver-token-5", backend.pushes.get(0).get("firebaseid"));
    }

    @Test
    public void outstationPlacesScheduledOrder() {
        home = launchHome();
        categoryRow(home, "Outstation");
        place(R.id.place_autocomplete_fragment_pick, "Shaniwar Wada", R.id.tvpickadd);
        place(R.id.place_autocomplete_fragment_drop, "Bandra Kurla Complex", R.id.tvdropadd);
        // With both pickup and drop set, the outstation row shows the llout panel and hides
        // llother.
        assertEquals(View.VISIBLE, home.findViewById(R.id.llout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llother).getVisibility());

        click(R.id.tvcontinue);
        // 5 minutes is under the 10-minute lead outstation needs; the next try, 24 * 60 minutes,
        // is one day ahead and accepted.
        pickTime(5);
        assertTrue(ShadowToast.showedToast("Please choose a pickup time after 10 min from now.."));
        click(R.id.tvcontinue);
        Calendar when = pickTime(24 * 60);

        Dialog trip = dialogWith(R.id.rg_trip);
        ((RadioButton) trip.findViewById(R.id.rbroundtrip)).setChecked(true);
        trip.findViewById(R.id.btnselect).performClick();
        Dialog categories = dialogWith(R.id.spcategory);
        assertEquals(List.of("Select Category", "Mini", "Sedan"), items(categories.findViewById(R.id.spcategory)));
        // Position 2 is Sedan, the category the estimate below names.
        choose(categories, R.id.spcategory, 2, R.id.btnviewpackage);

        Dialog estimate = dialogWith(R.id.tvtripduration);
        assertEquals("1 Day Round Trip", text(estimate, R.id.tvpackage));
        assertEquals("Sedan", text(estimate, R.id.tvoutcategory));
        assertEquals("24 Hours", text(estimate, R.id.tvtripduration));
        // 313 km less the 250 km one day covers leaves 63 km at ₹11, which is ₹693.0, so the
        // estimate is 2200 fare + 300 allowance + 693 = ₹3193.
        assertEquals("313 km", text(estimate, R.id.tvestimateddistance));
        assertEquals("₹ 2200", text(estimate, R.id.tvpackagebasefair));
        assertEquals("₹ 300", text(estimate, R.id.tvdayallowance));
        assertEquals(View.VISIBLE, estimate.findViewById(R.id.llextrakmcharge).getVisibility());
        assertEquals("(63 Km * 11)", text(estimate, R.id.tvperkmcharge));
        assertEquals("₹ 693.0", text(estimate, R.id.tvtotalkmcharge));
        assertEquals("₹ 3193", text(estimate, R.id.tvestimatedcost));
        estimate.findViewById(R.id.btnacceptandconfirm).performClick();
        dialogWith(R.id.btnpromocontinue).findViewById(R.id.btnpromocontinue).performClick();

        Map<String, String> order = newOrder();
        assertEquals("Outstation", order.get("category"));
        assertEquals("1 Day Round Trip", order.get("outstationpackage"));
        assertEquals("2", order.get("packageid"));
        // The outstation amount is stored as the whole number shown, 3193, while the ride-later
        // amount above kept its decimal, 145.0.
        assertEquals("3193", order.get("amount"));
        // Like ride later, the outstation order is scheduled with no car: assignstatus 0 and an
        // empty carid.
        assertEquals("0", order.get("assignstatus"));
        assertEquals("", order.get("carid"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when.getTime()), order.get("departtime"));
        // orderdatetime depends on the clock, so only its yyyy-MM-dd HH:mm:ss shape is checked.
        assertTrue(order.get("orderdatetime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        waitFor("scheduled", () -> ShadowToast.showedToast("Your order is scheduled..We will intimate you before 20 minutes"));
    }

    @Test
    public void outstationEstimateCountsDaysAllowanceAndExtraKm() {
        home = launchHome();
        categoryRow(home, "Outstation");
        place(R.id.place_autocomplete_fragment_pick, "Shaniwar Wada", R.id.tvpickadd);
        place(R.id.place_autocomplete_fragment_drop, "Bandra Kurla Complex", R.id.tvdropadd);
        click(R.id.tvcontinue);
        // Three hours ahead clears the 10-minute lead.
        Calendar when = pickTime(180);
        Dialog trip = dialogWith(R.id.rg_trip);
        TextView count = trip.findViewById(R.id.tvcount);
        // The day count starts at 1 and minus does not take it lower; plus, plus, minus then
        // leaves 2 days, and the trip type is left at one way.
        trip.findViewById(R.id.tvsignminus).performClick();
        assertEquals("1", count.getText().toString());
        trip.findViewById(R.id.tvsignplus).performClick();
        trip.findViewById(R.id.tvsignplus).performClick();
        trip.findViewById(R.id.tvsignminus).performClick();
        trip.findViewById(R.id.btnselect).performClick();
        Dialog categories = dialogWith(R.id.spcategory);
        // items waits until the spinner has its adapter, so the Continue press below happens once
        // categories are loaded and is refused only for the placeholder choice.
        items(categories.findViewById(R.id.spcategory));
        categories.findViewById(R.id.btnviewpackage).performClick();
        assertTrue(ShadowToast.showedToast("Please select Category:"));
        // Position 1 is Mini.
        choose(categories, R.id.spcategory, 1, R.id.btnviewpackage);

        // one way over two days: 156 km is under 2 * 250 km, so no extra km; fare and allowance per day
        Dialog estimate = dialogWith(R.id.tvtripduration);
        assertEquals("2 Day One Way", text(estimate, R.id.tvpackage));
        assertEquals("48 Hours", text(estimate, R.id.tvtripduration));
        assertEquals("156 km", text(estimate, R.id.tvestimateddistance));
        assertEquals(View.GONE, estimate.findViewById(R.id.llextrakmcharge).getVisibility());
        // Per-day figures are multiplied by the day count: 1800 * 2 = 3600 fare and 300 * 2 = 600
        // allowance, 4200 in all.
        assertEquals("( ₹ 1800 * 2)", text(estimate, R.id.tvbasefairperday));
        assertEquals("₹ 3600", text(estimate, R.id.tvpackagebasefair));
        assertEquals("( ₹ 300 * 2)", text(estimate, R.id.tvperdayallowance));
        assertEquals("₹ 600", text(estimate, R.id.tvdayallowance));
        assertEquals("₹ 4200", text(estimate, R.id.tvestimatedcost));
        SimpleDateFormat shown = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // Both times are matched with startsWith in dd-MM-yyyy HH:mm:ss; the return time is the
        // departure moved on by the 2 chosen days.
        assertTrue(text(estimate, R.id.tvdepartat).startsWith(shown.format(when.getTime())));
        when.add(Calendar.DATE, 2);
        assertTrue(text(estimate, R.id.tvreturnat).startsWith(shown.format(when.getTime())));
    }

    @Test
    public void stepsLeftUnchosenAreRefused() {
        home = launchHome();
        // Continue with no drop set is refused with the destination toast.
        categoryRow(home, "Outstation").findViewById(R.id.llcategory).performClick();
        click(R.id.tvcontinue);
        assertTrue(ShadowToast.showedToast("Please select destination city"));
        // no fix stored yet: no current place to start from
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("latitude1").remove("longitude1").commit();
        // Resetting the toast record makes the next assert see a toast from this click, not the
        // earlier one.
        ShadowToast.reset();
        click(R.id.tvcontinue);
        assertTrue(ShadowToast.showedToast("Please select destination city"));
        fixLocation(PUNE_LAT, PUNE_LNG);
        // None of the refused Continue clicks opened a dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        categoryRow(home, "Rental").findViewById(R.id.llcategory).performClick();
        click(R.id.tvridenow);
        Dialog categories = dialogWith(R.id.spcategory);
        items(categories.findViewById(R.id.spcategory));
        // Continue with the placeholder category is refused and the dialog stays open.
        categories.findViewById(R.id.btnviewpackage).performClick();
        assertTrue(ShadowToast.showedToast("Please select Category:"));
        assertTrue(categories.isShowing());
        // Sedan's package spinner holds only one package after its placeholder.
        choose(categories, R.id.spcategory, 2, R.id.btnviewpackage);
        Dialog packages = dialogWith(R.id.sppackages);
        assertEquals(List.of("Select Package", "2 Hr 20 Km"), items(packages.findViewById(R.id.sppackages)));
        // Select with the placeholder package is refused in the same way.
        packages.findViewById(R.id.btnselect).performClick();
        assertTrue(ShadowToast.showedToast("Please select Package:"));
        assertTrue(packages.isShowing());
    }

    @Test
    public void promoCodeAppliedUsedUnknownAndEmpty() {
        home = launchHome();
        categoryRow(home, "Mini").findViewById(R.id.llcategory).performClick();
        Dialog promo = promoDialogForRideLater();
        // An empty code is refused and the dialog stays open for another try.
        promo.findViewById(R.id.btnpromosubmit).performClick();
        assertTrue(ShadowToast.showedToast("Please enter promocode here..."));
        assertTrue(promo.isShowing());
        ((EditText) promo.findViewById(R.id.etpromocode)).setText("PUNEMINI50");
        promo.findViewById(R.id.btnpromosubmit).performClick();
        // A valid code places the order at once, with promocodeid 1.
        assertEquals("1", newOrder().get("promocodeid"));
        assertTrue(ShadowToast.showedToast("Promocode successfully applied.."));

        // Reusing the code and trying an unknown one each go through a new ride-later booking and
        // are refused with their own toasts.
        submitPromo("PUNEMINI50");
        waitFor("used", () -> ShadowToast.showedToast("This promocode already used.."));
        submitPromo("NOSUCH10");
        waitFor("unknown", () -> ShadowToast.showedToast("This promocode not available right now..."));
        // Only the booking with the accepted code added an order, so the count is the seeded
        // orders plus one.
        assertEquals(SEEDED_ORDERS + 1, backend.orders().size());
    }

    private void submitPromo(String code) {
        // Books another ride later and submits the code without checking the outcome; callers wait
        // for the toast themselves.
        Dialog promo = promoDialogForRideLater();
        ((EditText) promo.findViewById(R.id.etpromocode)).setText(code);
        promo.findViewById(R.id.btnpromosubmit).performClick();
    }

    /** Ride later two hours ahead from the current place: the promo dialog. */
    private Dialog promoDialogForRideLater() {
        click(R.id.tvridelater);
        // 120 minutes clears the one-hour lead; the alert that follows is accepted before the
        // promo dialog shows.
        pickTime(120);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialogWith(R.id.btnpromosubmit);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        // The condition holds at once, so waitFor returns after its first check.
        waitFor("idle", () -> true);
    }

    /** Types a place into a search field and waits for its address line to show it. */
    private void place(int fragmentId, String text, int addressId) {
        searchPlace(home, fragmentId, text);
        TextView address = home.findViewById(addressId);
        // startsWith is used because the line can hold more than the typed name, as the stored
        // drop address "Phoenix Marketcity, Viman Nagar, Pune" does.
        waitFor(text, () -> address.getText().toString().startsWith(text));
    }

    /** Sets the date and time picker to the given minutes from now and presses OK. */
    private Calendar pickTime(int minutes) {
        Calendar when = Calendar.getInstance();
        // Calendar carries over into the next hour or day, e.g. 61 minutes from 23:30 gives 00:31
        // tomorrow, and both pickers get that new date.
        when.add(Calendar.MINUTE, minutes);
        // Seconds and milliseconds are zeroed because the pickers only hold minutes, so the
        // returned time matches what the app stores.
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        // The picker is a framework android.app.AlertDialog, unlike the support AlertDialog from
        // alert(); button1 is the positive button's id.
        android.app.AlertDialog picker = (android.app.AlertDialog) dialogWith(android.R.id.button1, android.app.AlertDialog.class);
        View root = picker.getWindow().getDecorView();
        // Calendar.MONTH is zero-based like DatePicker's month, so it passes through unchanged.
        find(root, DatePicker.class).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = find(root, TimePicker.class);
        // setHour takes 0 to 23, the same range as HOUR_OF_DAY.
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("idle", () -> true);
        return when;
    }

    private AlertDialog alert() {
        return (AlertDialog) dialogWith(android.R.id.button1, AlertDialog.class);
    }

    private Dialog dialogWith(int id) {
        return dialogWith(id, Dialog.class);
    }

    /** The latest showing dialog of the type that holds the view. */
    private Dialog dialogWith(int id, Class<? extends Dialog> type) {
        // A one-slot array lets the lambda keep its find; it is cleared on each poll so a dialog
        // matched earlier but since closed is not returned.
        Dialog[] found = new Dialog[1];
        waitFor("dialog", () -> {
            found[0] = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Later entries overwrite earlier ones, so the last matching dialog in the shown
                // list is the one returned.
                if (d.isShowing() && type.isInstance(d) && d.findViewById(id) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself, then each child in order; the first match is returned, and
        // null when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Views that are not groups fail the instanceof check and skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks a spinner item and presses the dialog's select button. */
    private void choose(Dialog dialog, int spinnerId, int position, int buttonId) {
        ((Spinner) dialog.findViewById(spinnerId)).setSelection(position);
        dialog.findViewById(buttonId).performClick();
    }

    private static List<String> items(Spinner spinner) {
        // Waits until an adapter is set; the list keeps the placeholder at position 0.
        waitFor("items", () -> spinner.getAdapter() != null);
        List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static String text(Dialog dialog, int id) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
