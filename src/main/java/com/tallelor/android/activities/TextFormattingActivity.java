/*
 * Shows a screen for editing the reader's text formatting, with a live preview, and writes the
 * result to Settings. onCreate reads the pending choices from the launching intent's extras into
 * the tmp fields, renders them through setBtnsDrawables, and wires every button to a listener. The
 * color pickers change the tmp fields in place and re-render. The font, alignment, margin and
 * line-spacing buttons close this screen and open ReaderTextFormattingOptions, handing over the
 * tmp state via tuneMyIntent. Save copies the tmp fields into Settings, persists them and
 * refreshes the running ReaderActivity. A publisher-format value of "yes" or empty locks the
 * editing controls.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.util.AmbilWarnaDialog;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.ReaderActivity;
import gr.alverix.android.reader.ReaderTextFormattingOptions;

/**
 * Also registered as the picker listener type, but each dialog opened here gets its own anonymous
 * listener, so the class-level onOk and onCancel below do not take part in those picks.
 */
public class TextFormattingActivity extends Activity implements AmbilWarnaDialog.OnAmbilWarnaListener {
	public LinearLayout usePublLin, bckgColorLinear, textColorLinear;
	public Button bckgColorTest, textColorTest, textColorBtn, bckgColorBtn,
			saveBtn, doneBtn, usePublBtn, fontBtn, txtAlignBtn, marginsBtn,
			lineSpaceBtn;
	public TextView formatTestTxt;
	/**
	 * Extra keys shared with ReaderTextFormattingOptions: tuneMyIntent writes the tmp values under
	 * these keys, and onCreate reads them back, so the round trip between the two screens keeps
	 * the pending choices.
	 */
	public static final String TMPSELECTEDTEXTALIGNMENT="tmpselectedtxtalignment", TMPSELECTEDBCKGCOLOR="tmpselectedbckgcolor", TMPSELECTEDFONT="tmpselectedfont", TMPSELECTEDLINESPACE="tmpselectedlinespace", TMPSELECTEDMARGIN="tmpselectedMrgin", TMPSELECTEDTEXTCOLOR="tmpselectedtxtcolor", TMPSELECTEDUSEPUBLFORMAT="tmpselectedpublformat";
	/**
	 * Pending choices, applied to Settings only on save. Each string is compared with
	 * equalsIgnoreCase in setBtnsDrawables and the listeners, so each must be non-null, or the
	 * first comparison throws a NullPointerException.
	 */
	public String tmpSelectedTextAlignment,  tmpSelectedFont, tmpSelectedLineSpacing, tmpSelectedMarginsAdjustment,
			tmpUsePublFormat;
	// A color value of 1 means that no custom color has been chosen
	public int tmpSelectedBckgColor, tmpSelectedTextColor;
	/**
	 * Outer-activity reference used as the Context inside the anonymous listeners, where "this"
	 * would mean the listener.
	 */
	public TextFormattingActivity instance;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reader_format_settings);
		usePublBtn = (Button) findViewById(R.id.use_publ_btn);
		bckgColorTest = (Button) findViewById(R.id.bckg_color_test);
		textColorTest = (Button) findViewById(R.id.text_color_test);
		textColorBtn = (Button) findViewById(R.id.text_color_btn);
		bckgColorBtn = (Button) findViewById(R.id.bckg_color_btn);
		saveBtn = (Button) findViewById(R.id.save);
		doneBtn = (Button) findViewById(R.id.done);
		usePublBtn = (Button) findViewById(R.id.use_publ_btn);
		usePublLin = (LinearLayout) findViewById(R.id.use_publ_lin);
		bckgColorLinear = (LinearLayout) findViewById(R.id.bckg_color_linear);
		textColorLinear = (LinearLayout) findViewById(R.id.txt_color_linear);
		fontBtn = (Button) findViewById(R.id.font_type_btn);
		txtAlignBtn = (Button) findViewById(R.id.text_alignment_btn);
		marginsBtn = (Button) findViewById(R.id.adjust_margins_btn);
		lineSpaceBtn = (Button) findViewById(R.id.adjust_linespace_btn);
		formatTestTxt = (TextView) findViewById(R.id.format_test_string);
		// The launching intent must carry extras, because getExtras is dereferenced directly.
		Bundle firstBundle = getIntent().getExtras();

		tmpUsePublFormat = firstBundle.getString(tmpUsePublFormat);
		tmpSelectedFont = firstBundle.getString(TMPSELECTEDFONT);
		tmpSelectedTextAlignment = firstBundle.getString(TMPSELECTEDTEXTALIGNMENT);
		tmpSelectedMarginsAdjustment = firstBundle.getString(TMPSELECTEDMARGIN);
		tmpSelectedLineSpacing = firstBundle.getString(TMPSELECTEDLINESPACE);
		tmpUsePublFormat = firstBundle.getString(TMPSELECTEDUSEPUBLFORMAT);
		// Bundle.getInt yields 0 for a missing key, and 0 is not the "no custom color" marker 1,
		// so a missing color is treated as a real, fully transparent color.
		tmpSelectedBckgColor = firstBundle.getInt(TMPSELECTEDBCKGCOLOR);
		tmpSelectedTextColor = firstBundle.getInt(TMPSELECTEDTEXTCOLOR);

		instance = this;
		// Renders the loaded state before any listener can fire, so the preview and the button
		// icons match the incoming choices from the start.
		setBtnsDrawables();
		// Shared by the text-color swatch, its button and its row. It opens the picker only when
		// publisher formatting is off (the value is neither empty nor "yes").
		final View.OnClickListener openTxtColorDialog = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!tmpUsePublFormat.equalsIgnoreCase("") && !tmpUsePublFormat.equalsIgnoreCase("yes")) {
					int defaultColor = 0xff000000;
					// Marker 1 is mapped to opaque black so the picker starts on the same color
					// the preview shows for "no custom color".
					if (tmpSelectedTextColor == 1) {
						defaultColor = 0xff000000;
					} else {
						defaultColor = tmpSelectedTextColor;
					}

					AmbilWarnaDialog dialog = new AmbilWarnaDialog(instance,
							defaultColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
								@Override
								public void onCancel(AmbilWarnaDialog dialog) {
									Log.d("AmbilWarnaDialog oncancel apo txt",
											"AmbilWarnaDialog oncancel apo txt");
								}

								@Override
								public void onOk(AmbilWarnaDialog dialog,
										int color, float[] hsvValues) {
									Log.d("AmbilWarnaDialog onok apo txt",
											"AmbilWarnaDialog onok apo txt me color"
													+ color);
									tmpSelectedTextColor = color;
									textColorTest.setTextColor(color);
									// Re-rendering after the pick updates the preview text and the
									// swatch backgrounds from the new tmp value.
									setBtnsDrawables();
								}
							});
					// Set before show(), so the dialog can read which color it is editing; "txt"
					// here and "bckg" for the background picker.
					AmbilWarnaDialog.usedAs = "txt";
					dialog.show();
				}
			}
		};
		// Mirrors the text-color listener for the background: the same lock check, with marker 1
		// mapped to opaque white.
		final View.OnClickListener openBckgColorDialog = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!tmpUsePublFormat.equalsIgnoreCase("") && !tmpUsePublFormat.equalsIgnoreCase("yes")) {
					int defaultColor = 0xffffFFFF;
					if (tmpSelectedBckgColor == 1) {
						defaultColor = 0xffffFFFF;
					} else {
						defaultColor = tmpSelectedBckgColor;
					}
					AmbilWarnaDialog dialog = new AmbilWarnaDialog(instance,
							defaultColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
								@Override
								public void onCancel(AmbilWarnaDialog dialog) {
									Log.d("AmbilWarnaDialog oncancel apo bckg",
											"AmbilWarnaDialog oncancel apo bckg");
								}

								@Override
								public void onOk(AmbilWarnaDialog dialog,
										int color, float[] hsvValues) {
									Log.d("AmbilWarnaDialog onok apo bckg",
											"AmbilWarnaDialog onok apo bckg");
									tmpSelectedBckgColor = color;
									bckgColorTest.setBackgroundColor(color);
									setBtnsDrawables();
								}
							});
					AmbilWarnaDialog.usedAs = "bckg";
					dialog.show();
				}
			}
		};
		// Discards the pending choices: nothing is written to Settings, so they are lost once the
		// activity finishes.
		final View.OnClickListener done = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		// Commits the tmp state. There are two branches, chosen by whether publisher formatting is
		// on. Both refuse to save while the reader is in night mode and show a warning instead.
		final View.OnClickListener save = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tmpUsePublFormat.equalsIgnoreCase("") || tmpUsePublFormat.equalsIgnoreCase("yes")) {
					if (ReaderActivity.getInstance().isInNightMode()) {
						DialogFactory.showInfoAndClose(instance, getString(R.string.app_name), getString(R.string.format_night_mode_is_on_warning));
					} else {
						// With publisher formatting on, every custom choice is reset: both colors
						// go to the marker 1 and the strings to empty, so the reader falls back to
						// the publication's own styling.
						ReaderActivity.getInstance().getPageView().setBackgroundToWhite();
						Settings.selectedUsePublFormat = tmpUsePublFormat;
						Settings.selectedBckgColor = 1;
						Settings.selectedTextColor = 1;
						Settings.selectedFont = "";
						Settings.selectedLineSpacing = "";
						Settings.selectedMarginsAdjustment = "";
						Settings.selectedTextAlignment = "";
						Settings.saveSettings(instance);
						ReaderActivity.getInstance().refresh();
						// This branch shows an info dialog instead of calling finish() directly,
						// unlike the custom branch below.
						DialogFactory.showInfoAndClose(instance, getString(R.string.app_name),
								getString(R.string.use_publ_is_on_warning));
					}
				}
				else {
					Log.i("final bckgCol", "bckgCol:" + tmpSelectedBckgColor);
					Log.i("final txtCol", "txtCol:" + tmpSelectedTextColor);
					Log.i("final margins", "margins:" + tmpSelectedMarginsAdjustment);
					Log.i("final lineHeight", "lineHeight:" + tmpSelectedLineSpacing);
					if (ReaderActivity.getInstance().isInNightMode()) {
						DialogFactory.showInfoAndClose(instance, getString(R.string.app_name), getString(R.string.format_night_mode_is_on_warning));
					} else {
						// The page background is changed only for a real custom color. With marker
						// 1 the page view is left as it is, while Settings still records 1.
						if (tmpSelectedBckgColor != 1) {
							ReaderActivity.getInstance().getPageView().setBackgroundToSomeThingElse(tmpSelectedBckgColor);
						}
						Settings.selectedBckgColor = tmpSelectedBckgColor;
						Settings.selectedTextColor = tmpSelectedTextColor;
						Settings.selectedFont = tmpSelectedFont;
						Settings.selectedLineSpacing = tmpSelectedLineSpacing;
						Settings.selectedMarginsAdjustment = tmpSelectedMarginsAdjustment;
						Settings.selectedUsePublFormat = tmpUsePublFormat;
						Settings.selectedTextAlignment = tmpSelectedTextAlignment;
						Settings.saveSettings(instance);
						// Refresh comes after saveSettings, so the reader re-renders with the
						// stored values.
						ReaderActivity.getInstance().refresh();
						finish();
					}
				}
			}
		};
		// Closes this screen before starting the options screen. The state survives only through
		// the extras that tuneMyIntent attaches, so a choice added to the tmp fields must also be
		// added there.
		final View.OnClickListener fontsPressed = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!tmpUsePublFormat.equalsIgnoreCase("") && !tmpUsePublFormat.equalsIgnoreCase("yes")) {
					finish();
					Intent intent = new Intent().setClass(instance,
							ReaderTextFormattingOptions.class);
					// The mode strings "fontmode", "textalignmode", "marginode" and
					// "linespacemode" tell the options screen which list to show, and must match
					// exactly what it expects.
					tuneMyIntent(intent, "fontmode");
					startActivity(intent);
				}
			}
		};
		final View.OnClickListener txtAlignPressed = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!tmpUsePublFormat.equalsIgnoreCase("") && !tmpUsePublFormat.equalsIgnoreCase("yes")) {
					finish();
					Intent intent = new Intent().setClass(instance,
							ReaderTextFormattingOptions.class);
					tuneMyIntent(intent, "textalignmode");
					startActivity(intent);
				}
			}
		};
		final View.OnClickListener marginPressed = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!tmpUsePublFormat.equalsIgnoreCase("") && !tmpUsePublFormat.equalsIgnoreCase("yes")) {
					finish();
					Intent intent = new Intent().setClass(instance,
							ReaderTextFormattingOptions.class);
					tuneMyIntent(intent, "marginode");
					startActivity(intent);
				}
			}
		};
		final View.OnClickListener lineSpacePressed = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!tmpUsePublFormat.equalsIgnoreCase("") && !tmpUsePublFormat.equalsIgnoreCase("yes")) {
					finish();
					Intent intent = new Intent().setClass(instance,
							ReaderTextFormattingOptions.class);
					tuneMyIntent(intent, "linespacemode");
					startActivity(intent);
				}
			}
		};
		// Toggles the publisher-format flag between "yes" and "no". An empty value counts as on,
		// so the first press turns it to "no". Only the switch icon is refreshed; the preview is
		// not re-rendered.
		final View.OnClickListener usePublPressed = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tmpUsePublFormat.equalsIgnoreCase("") || tmpUsePublFormat.equalsIgnoreCase("yes")) {
					Log.d("to vriski yes to kani no",
							"to vriski yes to kani no");
					tmpUsePublFormat = "no";
					usePublBtn
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									0,
									R.drawable.switchoff,
									0);
				} else {
					Log.d("to vriski no to kani yes",
							"to vriski no to kani yes");
					tmpUsePublFormat = "yes";
					usePublBtn
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									0,
									R.drawable.switchon,
									0);
				}
			}
		};

		// The swatch, the button and the whole row of each color setting share one listener, so a
		// tap anywhere in the row opens the same picker.
		textColorTest.setOnClickListener(openTxtColorDialog);
		textColorBtn.setOnClickListener(openTxtColorDialog);
		bckgColorTest.setOnClickListener(openBckgColorDialog);
		bckgColorBtn.setOnClickListener(openBckgColorDialog);
		usePublLin.setOnClickListener(usePublPressed);
		usePublBtn.setOnClickListener(usePublPressed);
		fontBtn.setOnClickListener(fontsPressed);
		txtAlignBtn.setOnClickListener(txtAlignPressed);
		marginsBtn.setOnClickListener(marginPressed);
		lineSpaceBtn.setOnClickListener(lineSpacePressed);
		bckgColorLinear.setOnClickListener(openBckgColorDialog);
		textColorLinear.setOnClickListener(openTxtColorDialog);
		doneBtn.setOnClickListener(done);
		saveBtn.setOnClickListener(save);
	}

	/**
	 * Packs the mode and all seven tmp values into the given intent and returns that same intent,
	 * so the call can be chained.
	 */
	public Intent tuneMyIntent(Intent intent, String currentmode) {
		Log.d("tuneMyIntent", "tuneMyIntent");
		intent.putExtra("currentmode", currentmode);
		intent.putExtra(TMPSELECTEDFONT, tmpSelectedFont);
		intent.putExtra(TMPSELECTEDBCKGCOLOR, tmpSelectedBckgColor);
		intent.putExtra(TMPSELECTEDLINESPACE, tmpSelectedLineSpacing);
		intent.putExtra(TMPSELECTEDMARGIN, tmpSelectedMarginsAdjustment);
		intent.putExtra(TMPSELECTEDTEXTALIGNMENT, tmpSelectedTextAlignment);
		intent.putExtra(TMPSELECTEDTEXTCOLOR, tmpSelectedTextColor);
		intent.putExtra(TMPSELECTEDUSEPUBLFORMAT, tmpUsePublFormat);

		return intent;
	}

	/**
	 * Rebuilds the whole preview and every button icon from the tmp fields. It is safe to call
	 * repeatedly, because each branch sets its value outright instead of adjusting it.
	 */
	public void setBtnsDrawables() {
		Log.d("setBtnsDrawables", "setBtnsDrawables");
		// The text is reset first because the justify branch below replaces it with HTML. Without
		// the reset, a later re-render would keep the HTML text even after a different alignment
		// is chosen.
		formatTestTxt.setText(getString(R.string.format_test_string));

		// Marker 1 shows white behind the preview and, below, black text, matching the picker
		// defaults in onCreate.
		if (tmpSelectedBckgColor == 1) {
			formatTestTxt.setBackgroundColor(0xffffffff);
		} else {
			formatTestTxt.setBackgroundColor(tmpSelectedBckgColor);
		}
		if (tmpSelectedTextColor == 1) {
			formatTestTxt.setTextColor(0xFF000000);
		} else {
			formatTestTxt.setTextColor(tmpSelectedTextColor);
		}

		if (tmpSelectedTextAlignment.equalsIgnoreCase("center")) {
			formatTestTxt.setGravity(Gravity.CENTER);
		} else if (tmpSelectedTextAlignment.equalsIgnoreCase("left")) {
			formatTestTxt.setGravity(Gravity.LEFT);
		} else if (tmpSelectedTextAlignment.equalsIgnoreCase("right")) {
			formatTestTxt.setGravity(Gravity.RIGHT);
		} else {
			// Every value other than center, left or right lands here, including empty and
			// "justify". The gravity is left unchanged and HTML text from a resource is shown
			// instead.
			Log.i("to vrike justify", "to vrike justify");
			formatTestTxt.setText(Html.fromHtml(
					getString(R.string.justify_alignment)));
		}
		// The extra spacing is added on top of the normal line height, with multiplier 1.0: big
		// 40, medium 25, small 15. Any other value leaves the spacing as it was.
		if (tmpSelectedLineSpacing.equalsIgnoreCase("big")) {
			formatTestTxt.setLineSpacing(40f, 1.0f);
		} else if (tmpSelectedLineSpacing.equalsIgnoreCase("medium")) {
			formatTestTxt.setLineSpacing(25f, 1.0f);
		} else if (tmpSelectedLineSpacing.equalsIgnoreCase("small")) {
			formatTestTxt.setLineSpacing(15f, 1.0f);
		}

		// Horizontal padding only, in pixels: big 90, medium 60, small 30 on each side. Unknown
		// values keep the current padding, while the margin icon below falls back to the big icon.
		if (tmpSelectedMarginsAdjustment.equalsIgnoreCase("big")) {
			formatTestTxt.setPadding(90, 0, 90, 0);
		} else if (tmpSelectedMarginsAdjustment.equalsIgnoreCase("medium")) {
			formatTestTxt.setPadding(60, 0, 60, 0);
		} else if (tmpSelectedMarginsAdjustment.equalsIgnoreCase("small")) {
			formatTestTxt.setPadding(30, 0, 30, 0);
		}

		// Each known font key sets the button icon and loads the matching asset font into the
		// preview. The comparison ignores case, and an unknown or empty key leaves both the icon
		// and the typeface unchanged. Typeface.createFromAsset throws if the asset path is not
		// packaged.
		if (tmpSelectedFont.equalsIgnoreCase("sourcesanssro")) {
			fontBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.sourcesanspro_font, 0);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"rmsdk/fonts/SourceSansPro-BlackIt.otf");
			formatTestTxt.setTypeface(tf);
		} else if (tmpSelectedFont.equalsIgnoreCase("Mathlete")) {
			fontBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.mathlete_font, 0);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"rmsdk/fonts/Mathlete-SkinnySlant.otf");
			formatTestTxt.setTypeface(tf);
		} else if (tmpSelectedFont.equalsIgnoreCase("quicksand")) {
			fontBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.quicksand_font, 0);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"rmsdk/fonts/Quicksand_Book.otf");
			formatTestTxt.setTypeface(tf);
		} else if (tmpSelectedFont.equalsIgnoreCase("lobster")) {
			fontBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.lobstertwo_font, 0);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"rmsdk/fonts/LobsterTwo-Regular.otf");
			formatTestTxt.setTypeface(tf);
		} else if (tmpSelectedFont.equalsIgnoreCase("times")) {
			fontBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.times, 0);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"rmsdk/fonts/times.ttf");
			formatTestTxt.setTypeface(tf);
		} else if (tmpSelectedFont.equalsIgnoreCase("arial")) {
			fontBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.arial, 0);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"rmsdk/fonts/arial.ttf");
			formatTestTxt.setTypeface(tf);
		} else if (tmpSelectedFont.equalsIgnoreCase("calibri")) {
			fontBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.calibri, 0);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"rmsdk/fonts/calibri.ttf");
			formatTestTxt.setTypeface(tf);
		} else if (tmpSelectedFont.equalsIgnoreCase("garamond")) {
			fontBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.garamond, 0);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"rmsdk/fonts/Adobe_Garamond_Regular.ttf");
			formatTestTxt.setTypeface(tf);

		}
		// The empty value counts as on here too, consistent with the lock checks in the listeners.
		if (tmpUsePublFormat.equalsIgnoreCase("") || tmpUsePublFormat.equalsIgnoreCase("yes")) {
			usePublBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.switchon, 0);
		} else {
			usePublBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.switchoff, 0);
		}
		if (tmpSelectedMarginsAdjustment.equalsIgnoreCase("big")) {
			marginsBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.margins_adjust_big, 0);
		} else if (tmpSelectedMarginsAdjustment.equalsIgnoreCase("medium")) {
			marginsBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.margins_adjust_medium, 0);
		} else if (tmpSelectedMarginsAdjustment.equalsIgnoreCase("small")) {
			marginsBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.margins_adjust_small, 0);
		} else { // default
			marginsBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.margins_adjust_big, 0);
		}
		// Icon fallback for an unknown alignment is the right-align icon, while the preview above
		// treats the same value as justify.
		if (tmpSelectedTextAlignment.equalsIgnoreCase("justify")) {
			txtAlignBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.align_justify_icon, 0);
		} else if (tmpSelectedTextAlignment.equalsIgnoreCase("center")) {
			txtAlignBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.align_center_icon, 0);
		} else if (tmpSelectedTextAlignment.equalsIgnoreCase("left")) {
			txtAlignBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.align_left_icon, 0);
		} else if (tmpSelectedTextAlignment.equalsIgnoreCase("right")) {
			txtAlignBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.align_right_icon, 0);
		} else { // default
			txtAlignBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.align_right_icon, 0);
		}
		// An unknown line-spacing value shows the big icon but leaves the preview spacing
		// unchanged.
		if (tmpSelectedLineSpacing.equalsIgnoreCase("big")) {
			lineSpaceBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.line_spacing_big, 0);
		} else if (tmpSelectedLineSpacing.equalsIgnoreCase("medium")) {
			lineSpaceBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.line_spacing_medium, 0);
		} else if (tmpSelectedLineSpacing.equalsIgnoreCase("small")) {
			lineSpaceBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.line_spacing_small, 0);
		} else {
			lineSpaceBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.line_spacing_big, 0);
		}
		// The swatches show the chosen colors as their backgrounds: the background swatch falls
		// back to white and the text swatch to black for marker 1.
		if (tmpSelectedBckgColor == 1) {
			Log.i("setBtnsDrawables", "tmpSelectedBckgColor==1");
			bckgColorTest.setBackgroundColor(0xffffFFFF);
		} else {
			Log.i("setBtnsDrawables", "tmpSelectedBckgColor!=1");
			bckgColorTest.setBackgroundColor(tmpSelectedBckgColor);
		}
		if (tmpSelectedTextColor == 1) {
			Log.i("setBtnsDrawables", "tmpSelectedTextColor==1");
			textColorTest.setBackgroundColor(0xFF000000);
		} else {
			Log.i("setBtnsDrawables", "tmpSelectedTextColor!=1");
			textColorTest.setBackgroundColor(tmpSelectedTextColor);
		}
	}

	/**
	 * Not used by the pickers opened here, which each get their own listener, so cancelling
	 * changes nothing.
	 */
	@Override
	public void onCancel(AmbilWarnaDialog dialog) {
	}

	/**
	 * Only logs; a pick routed here would not change any tmp value.
	 */
	@Override
	public void onOk(AmbilWarnaDialog dialog, int color, float[] hsvValues) {
		Log.i("lathos onok", "lathos onok");
	}

	/**
	 * Converts HSV with all three inputs in [0,1] to a six-digit lowercase RGB hex string without
	 * a '#'. The hue is scaled to six sectors. For example, hue 0.5, saturation 1, value 1 gives
	 * sector 3 with f=0, so p=0, q=1 and the result is r=0, g=1, b=1, which is "00ffff".
	 */
	public static String hsvToRgb(float hue, float saturation, float value) {

		// The sector index comes from truncation, so a hue of exactly 1.0 gives 6, and a negative
		// hue below -1/6 gives a negative index. Both reach the default branch and throw.
		int h = (int) (hue * 6);
		float f = hue * 6 - h;
		float p = value * (1 - saturation);
		float q = value * (1 - f * saturation);
		float t = value * (1 - (1 - f) * saturation);
		float r = 0, g = 0, b = 0;
		// Within each sector one channel equals value, one equals p (the minimum), and the third
		// ramps through t (rising) or q (falling) by the fraction f.
		switch (h) {
		case 0:
			r = value;
			g = t;
			b = p;
			break;
		case 1:
			r = q;
			g = value;
			b = p;
			break;
		case 2:
			r = p;
			g = value;
			b = t;
			break;
		case 3:
			r = p;
			g = q;
			b = value;
			break;
		case 4:
			r = t;
			g = p;
			b = value;
			break;
		case 5:
			r = value;
			g = p;
			b = q;
			break;
		default:
			throw new RuntimeException(
					"Something went wrong when converting from HSV to RGB. Input was "
							+ hue + ", " + saturation + ", " + value);
		}

		// The channel is scaled by 256 and clamped to 255, so 1.0 maps to 255 rather than 256.
		// OR-ing with 0x100 forces three hex digits and dropping the first keeps a two-digit,
		// zero-padded byte; for example 10 gives "10a", then "0a".
		String rHex = Integer.toHexString(0x100 | Math.min(255, (int) (r * 256))).substring(1);
		String gHex = Integer.toHexString(0x100 | Math.min(255, (int) (g * 256))).substring(1);
		String bHex = Integer.toHexString(0x100 | Math.min(255, (int) (b * 256))).substring(1);
		return rHex + gHex + bHex;
	}
}
