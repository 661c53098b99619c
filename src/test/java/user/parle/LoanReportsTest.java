/*
 * Drives the Loan Enquiry menu under Robolectric: each test opens it from the main grid, sets its
 * village, loan and supervisor spinners, presses one of its report buttons and checks the header
 * text and table rows of the screen that opens. The report helper clicks, takes the started
 * activity and waits for loading to stop, so row checks see a finished table. Some tests seed or
 * read the lists kept through OnlineDataWriter and OnlineDataReader, and one turns the service off
 * to check the network-problem message for each report button.
 */
package user.parle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Loan Enquiry: the menu with its lists, and the five reports opened from it. */
public class LoanReportsTest extends AppTestCase {
    /**
     * Reaches the menu the way a user does, by tapping its cell on the main screen's grid.
     */
    private static LoanMenuActivity2 menu(MainActivity main) throws Exception {
        return openFromGrid(main, "Loan Enquiry");
    }

    /**
     * Clicks the button, takes the activity it started and then waits until loading ends, so
     * callers can read rows straight away; it is also used to reach the supervisor picker, which
     * is not itself a report.
     */
    private static Activity report(Activity from, int button) throws Exception {
        from.findViewById(button).performClick();
        Activity report = next(from);
        waitFor(() -> !isLoading());
        return report;
    }

    @Test
    public void theMenuListsVillagesLoanHeadsAndSupervisors() throws Exception {
        LoanMenuActivity2 menu = menu(mainScreen());
        Spinner villages = (Spinner) menu.findViewById(R.id.spnVillage);
        // Six entries: the leading "All" plus the five villages whose codes are read back from the
        // kept file below.
        assertEquals(6, villages.getCount());
        assertEquals("All", villages.getItemAtPosition(0));
        assertEquals("Rampur", villages.getItemAtPosition(1));
        assertEquals(Arrays.asList("All", "Fertiliser", "Seed", "Pesticide"), items((Spinner) menu.findViewById(R.id.spnLoan)));
        assertEquals(4, ((Spinner) menu.findViewById(R.id.spnSuperviser)).getCount());

        // The lists fetched are kept in OnlineData's file, and read back from it whole.
        OnlineData kept = new OnlineDataReader().readData();
        assertEquals(Arrays.asList("101", "102", "103", "104", "105"), kept.getVillCode());
        assertEquals(Arrays.asList("Fertiliser", "Seed", "Pesticide"), kept.getLoanName());
    }

    @Test
    public void theMenuUsesTheListsKeptInItsFile() throws Exception {
        // Seeds the file with one village and one loan head before the menu opens, so the menu can
        // be seen to take its lists from the file.
        OnlineData data = new OnlineData();
        data.setVillCode(new java.util.ArrayList<>(Arrays.asList("103")));
        data.setVillName(new java.util.ArrayList<>(Arrays.asList("Madhopur")));
        data.setLoanCode(new java.util.ArrayList<>(Arrays.asList("L02")));
        data.setLoanName(new java.util.ArrayList<>(Arrays.asList("Seed")));
        // The writer reports success as the string "TRUE", not as a boolean.
        assertEquals("TRUE", new OnlineDataWriter(data).writeData());

        LoanMenuActivity2 menu = menu(mainScreen());
        // Only the seeded village follows "All", so the five villages of the first test do not
        // appear.
        assertEquals(Arrays.asList("All", "Madhopur"), items((Spinner) menu.findViewById(R.id.spnVillage)));
        ((Spinner) menu.findViewById(R.id.spnVillage)).setSelection(1);
        ((Spinner) menu.findViewById(R.id.spnLoan)).setSelection(1);
        // Position 1 in each spinner is the single seeded entry, so the report is for Madhopur and
        // loan head L02 only.
        Activity report = report(menu, R.id.btnVillageWise);
        assertEquals("Seed", text(report, R.id.tv_lname));
        assertEquals(Arrays.asList("L02", "Seed", "6000.00", "6000.00", "0.00"), row(report, 0));
    }

    /**
     * Copies a spinner's entries in order so a whole list can be compared with one assertEquals;
     * getItemAtPosition returns Object, hence the element type.
     */
    private static java.util.List<Object> items(Spinner spinner) {
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }

    @Test
    public void loanHeadWiseSummary() throws Exception {
        // With nothing picked the loan-head summary has four rows: three loan heads and a total.
        Activity report = report(menu(mainScreen()), R.id.btnLoanHeadWise);
        assertEquals(4, rows(report));
        assertEquals(Arrays.asList("L01", "Fertiliser", "17000.00", "7000.00", "8500.00"), row(report, 0));
        // In this report only the total row uses grouped thousands; the body rows are plain
        // two-decimal numbers.
        assertEquals(Arrays.asList("Total", "------------->", "32,600.00", "15,800.00", "14,600.00"), row(report, 3));
    }

    @Test
    public void societyWiseTotal() throws Exception {
        // With nothing picked the society report has two society rows and a factory total.
        Activity report = report(menu(mainScreen()), R.id.btnGroupwise);
        assertEquals(3, rows(report));
        assertEquals(Arrays.asList("1", "Rampur Cane Society", "13200.00", "5000.00", "7500.00"), row(report, 0));
        // The factory total equals the loan-head summary's total row, a cross-check between the
        // two reports; the label keeps its leading space.
        assertEquals(Arrays.asList(" Factory Total", "------------->", "32,600.00", "15,800.00", "14,600.00"),
                row(report, 2));
    }

    @Test
    public void superviserWiseSummary() throws Exception {
        // This button opens the supervisor picker, not a report, and the helper waits for it to
        // finish loading too.
        Activity select = report(menu(mainScreen()), R.id.btnSuperviserWise);
        Spinner supervisors = (Spinner) select.findViewById(R.id.spinner1);
        // The picker writes name then code in brackets.
        assertEquals("Suresh Yadav (502)", supervisors.getItemAtPosition(1));
        supervisors.setSelection(1);
        Activity report = report(select, R.id.button1);
        // The report header writes the same supervisor as name, slash, code.
        assertEquals("Suresh Yadav /502", text(report, R.id.tv_sname));
        assertEquals(4, rows(report));
        // Only the first five cells are compared, so the row may carry further columns.
        assertEquals(Arrays.asList("L01", "Fertiliser", "8000.00", "3000.00", "4000.00"), row(report, 0).subList(0, 5));
        assertEquals("14900.00", row(report, 3).get(2));
    }

    @Test
    public void submittingAnEmptySupervisorListOpensNoReport() {
        // Builds the picker's extras by hand, empty code and name lists under "scode" and "sname"
        // inside a "bundle" extra, without going through the menu.
        Bundle bundle = new Bundle();
        bundle.putSerializable("scode", new ArrayList<String>());
        bundle.putSerializable("sname", new ArrayList<String>());
        Activity select = open(SelectSuperviserActivity.class, new Intent().putExtra("bundle", bundle));
        select.findViewById(R.id.button1).performClick();
        // With no supervisor to pick, pressing submit must start no activity at all.
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void eachReportSaysNetworkProblemWhenTheServiceIsDown() throws Exception {
        // Village 101, grower 1 is chosen up front so the grower-wise button has a grower to
        // report on.
        LoanMenuActivity2 menu = menu(mainScreen("101", "1"));
        ((Spinner) menu.findViewById(R.id.spnVillage)).setSelection(1);
        // The service goes down only after the menu has its lists, so the menu and the supervisor
        // picker still open.
        serviceDown();
        Activity select = report(menu, R.id.btnSuperviserWise);
        ((Spinner) select.findViewById(R.id.spinner1)).setSelection(1);
        select.findViewById(R.id.button1).performClick();
        next(select);
        // The message names the report that failed.
        assertNetworkProblem("Superviser Wise");
        // The other four reports are tried from the same menu in turn; next(menu) takes the
        // activity each click started.
        for (int button : new int[] {R.id.btnLoanHeadWise, R.id.btnGroupwise, R.id.btnVillageWise, R.id.btnGrowerWise}) {
            menu.findViewById(button).performClick();
            next(menu);
            // The expected label is the button's resource entry name, for example btnLoanHeadWise.
            assertNetworkProblem(menu.getResources().getResourceEntryName(button));
        }
    }

    @Test
    public void villageWiseReportForTheVillagePicked() throws Exception {
        LoanMenuActivity2 menu = menu(mainScreen());
        ((Spinner) menu.findViewById(R.id.spnVillage)).setSelection(1);
        // Position 1 is Rampur; the loan spinner stays on "All".
        Activity report = report(menu, R.id.btnVillageWise);
        assertEquals("Rampur", text(report, R.id.tv_vname));
        // With no loan head or supervisor picked, their header lines are hidden.
        assertEquals(View.GONE, report.findViewById(R.id.llLoan).getVisibility());
        assertEquals(View.GONE, report.findViewById(R.id.llSuperwiser).getVisibility());
        assertEquals(3, rows(report));
        assertEquals(Arrays.asList("L01", "Fertiliser", "9000.00", "4000.00", "4500.00"), row(report, 0));
        // Two loan-head rows for Rampur and a total, again the only row with grouped thousands.
        assertEquals(Arrays.asList("Total", "------------->", "12,000.00", "5,000.00", "6,500.00"), row(report, 2));
    }

    @Test
    public void growerWiseReportForTheChosenGrower() throws Exception {
        LoanMenuActivity2 menu = menu(mainScreen("101", "1"));
        ((Spinner) menu.findViewById(R.id.spnVillage)).setSelection(1);
        Activity report = report(menu, R.id.btnGrowerWise);
        // The header shows the chosen grower's code, 1.
        assertEquals("1", text(report, R.id.tv_gname));
        assertEquals(3, rows(report));
        // Grower-wise rows have six cells, one amount column more than the other reports.
        assertEquals(Arrays.asList("L01", "Fertiliser", "5000.00", "1500.00", "500.00", "3000.00"), row(report, 0));
        // The total cells are compared exactly as the screen shows them.
        assertEquals(Arrays.asList("Total", "------------->", "80,00.00", "25,00.00", "5,00.00", "50,00.00"),
                row(report, 2));
    }
}
