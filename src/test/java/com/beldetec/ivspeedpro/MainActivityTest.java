/*
 * Drives the launcher activity in Robolectric through its click handlers, dialogs, menu and
 * activity result, then checks the labels and result text it shows. A new activity is built before
 * each test, so toggles and unit picks made in one test do not carry into the next. The helpers
 * fill all four input fields, tap the calculate button and read back the result. Within a test,
 * later calculations depend on the toggles and picks made earlier.
 */
package com.beldetec.ivspeedpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Runs each job of the screen as a user would, from the launcher activity. Also the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity a;

	@Before
	public void launch() {
		// Resolving the launch intent from the package manager checks that the manifest makes
		// MainActivity the entry point, not just that the class can be built.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.beldetec.ivspeedpro");
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() runs the lifecycle through resume. visible() attaches the window, so clicks and
		// dialogs behave as they would on screen.
		a = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();
	}

	private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
	private String string(int id) { return a.getString(id); }
	/**
	 * performClick returns true only when a click listener is attached, so this also fails for a
	 * view with no handler.
	 */
	private void tap(int id) { assertTrue(a.findViewById(id).performClick()); }
	private String calc(String hl, String tt, String cn, String lieu) {
		int[] ids = { R.id.editHL, R.id.editTT, R.id.editCN, R.id.editLieu };
		String[] values = { hl, tt, cn, lieu };
		// All four fields are written on every call, so a value typed for one calculation never
		// leaks into the next.
		for (int i = 0; i < ids.length; i++) ((EditText) a.findViewById(ids[i])).setText(values[i]);
		tap(R.id.button1);
		// Results keep a trailing space, so expected strings must include it.
		return text(R.id.textCalc);
	}

	@Test
	public void startsShowingTheDoseToRateScreen() {
		assertEquals(string(R.string.tv_dung_cu), text(R.id.tv_Dung_cu));
		assertEquals(string(R.string.lieu_tocdo), text(R.id.tv_Chuyen_doi));
		assertEquals(string(R.string.lieu), text(R.id.TextView05));
		assertEquals("mcg/Kg/m", text(R.id.Lieu));
		assertEquals("   Kg", text(R.id.bCN));
		// No result is shown until the first calculation runs.
		assertEquals("", text(R.id.textCalc));
	}

	@Test
	public void calculatesTheRateOnThePumpWithDefaultsForEmptyFields() {
		// Empty fields fall back to defaults inside the activity rather than failing, and give
		// "0.8 ".
		assertEquals("0.8 ", calc("", "", "", ""));
		assertEquals("mL/h", text(R.id.textDV));
		assertEquals("4.2 ", calc("400", "100", "70", "4"));
	}

	@Test
	public void deviceToggleSwitchesToDropsAndBack() {
		tap(R.id.DungCu);
		assertEquals(string(R.string.giot), text(R.id.tv_Dung_cu));
		assertEquals("", text(R.id.TextDV1));
		assertEquals("2.5 ", calc("", "", "", "2"));
		assertEquals(string(R.string.giot_phut), text(R.id.textDV));
		tap(R.id.ChuyenDoi);
		assertEquals(string(R.string.giot_phut), text(R.id.TextDV1));
		// Drops mode combined with the reversed direction still computes: a rate of 5 gives "4.0
		// ".
		assertEquals("4.0 ", calc("", "", "", "5"));
		tap(R.id.DungCu);
		assertEquals(string(R.string.tv_dung_cu), text(R.id.tv_Dung_cu));
		// Only the device is toggled back here. The direction stays reversed, so the unit beside
		// the input shows mL/h again.
		assertEquals("mL/h", text(R.id.TextDV1));
	}

	@Test
	public void directionToggleTurnsARateIntoADoseAndBack() {
		tap(R.id.ChuyenDoi);
		assertEquals(string(R.string.tocdo_lieu), text(R.id.tv_Chuyen_doi));
		assertEquals(string(R.string.tocdo), text(R.id.TextView05));
		assertEquals("mL/h", text(R.id.TextDV1));
		assertEquals("1.0 ", calc("", "", "", "0.75"));
		assertEquals("mcg/Kg/m", text(R.id.textDV));
		tap(R.id.ChuyenDoi);
		assertEquals(string(R.string.lieu_tocdo), text(R.id.tv_Chuyen_doi));
		assertEquals(string(R.string.lieu), text(R.id.TextView05));
		assertEquals("", text(R.id.TextDV1));
	}

	@Test
	public void weightToggleCountsPoundsAt45Percent() {
		assertEquals("4.5 ", calc("", "", "100", "3"));
		tap(R.id.bCN);
		assertEquals("   lb", text(R.id.bCN));
		// With the same 100 typed as pounds, the result scales by about 0.45: 4.5 × 0.45 = 2.025,
		// shown as "2.0 ".
		assertEquals("2.0 ", calc("", "", "100", "3"));
		tap(R.id.bCN);
		assertEquals("   Kg", text(R.id.bCN));
		assertEquals("4.5 ", calc("", "", "100", "3"));
	}

	@Test
	public void doseUnitPickerSetsTheUnitOfTheNextCalculation() {
		tap(R.id.Lieu);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.lieu), shadowOf(dialog).getTitle().toString());
		ListView list = dialog.findViewById(R.id.dialoglist);
		assertEquals(3, list.getCount());
		// Position 1 is the second of the three units. Picking it must dismiss the dialog by
		// itself.
		list.performItemClick(null, 1, 1);
		assertFalse(dialog.isShowing());
		assertEquals("mcg/m", text(R.id.Lieu));
		// a per-minute dose ignores the weight, in Kg and in lb
		assertEquals("3.0 ", calc("1", "", "70", ""));
		tap(R.id.bCN);
		assertEquals("3.0 ", calc("1", "", "70", ""));
		tap(R.id.Lieu);
		// The picker dialog is reused and shown again, not rebuilt, so the same list reference is
		// still valid.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
		list.performItemClick(null, 2, 2);
		assertEquals("mg/Kg/h", text(R.id.Lieu));
		// Weight was left in lb after the earlier tap, so this tap returns it to Kg before the
		// default calculation.
		tap(R.id.bCN);
		assertEquals("12.5 ", calc("", "", "", ""));
	}

	@Test
	public void aboutMenuItemShowsTheAboutBox() {
		RoboMenu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		// Feature id 0 is the panel id passed for the options menu.
		assertTrue(a.onMenuItemSelected(0, menu.findItem(R.id.about)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		ShadowAlertDialog shadow = shadowOf(dialog);
		assertEquals("About", shadow.getTitle().toString());
		assertTrue(shadow.getMessage().toString().startsWith("IV Speed Pro"));
		assertEquals("Ok", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
	}

	@Test
	public void subFormResultGoesOnTheDoseUnitButtonOnlyWhenOk() {
		a.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("SUB_FORM_TEXT", "mg/Kg/h"));
		assertEquals("mg/Kg/h", text(R.id.Lieu));
		// A cancelled result with a null intent must neither throw nor change the label.
		a.onActivityResult(0, Activity.RESULT_CANCELED, null);
		// Only request code 0 is applied, so a result with code 1 is ignored even when it is OK.
		a.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("SUB_FORM_TEXT", "mcg/m"));
		assertEquals("mg/Kg/h", text(R.id.Lieu));
	}
}
