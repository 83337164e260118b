/*
 * Shows a single-choice list for one reader formatting setting, chosen by the CURRENTMODE extra:
 * font face, text alignment, margins or line spacing. onCreate copies every pending formatting
 * value from the launching intent into the tmp fields, binds the eight generic rows, wires the
 * done button, then calls setImgsAndListeners to give the rows the labels, icons and click
 * handlers of the active mode. Each row click overwrites one tmp field and calls the matching
 * set*RadioBtns method, which repaints the radio backgrounds so that only the row equal to the
 * stored value shows as on. Done closes this screen and starts TextFormattingActivity with all
 * seven tmp values, changed or not, so the whole pending selection travels forward.
 */
package gr.alverix.android.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelor.android.activities.TextFormattingActivity;
import com.tallelor.rrsheth.R;

/**
 * The screen has no fixed meaning of its own; the same layout and fields serve all four modes, and
 * a row's position decides which option string it stands for.
 */
public class ReaderTextFormattingOptions extends Activity {
	/**
	 * Compared case-insensitively with the CURRENTMODE extra in setImgsAndListeners, so a caller
	 * must send exactly this string, apart from letter case, to get the margin branch.
	 */
	public static final String MARGINMODE = "marginode";

	/**
	 * Each row is a group of four widgets: the clickable LinearLayout, a Button painted as a radio
	 * button, a TextView label and a Button that shows the option icon.
	 */
	public LinearLayout firstRow;
	public Button firstRdBtn;
	public TextView firstTextView;
	public Button firstImgBtn;
	public LinearLayout secondRow;
	public Button secondRdBtn;
	public TextView secondTextView;
	public Button secondImgBtn;
	public LinearLayout thirdRow;
	public Button thirdRdBtn;
	public TextView thirdTextView;
	public Button thirdImgBtn;
	public LinearLayout fourthRow;
	public Button fourthRdBtn;
	public TextView fourthTextView;
	public Button fourthImgBtn;

	/**
	 * Rows five to eight are used only by the font branch, which makes them visible; the other
	 * modes leave them at whatever visibility the inflated layout gives them.
	 */
	public LinearLayout fifthRow;
	public Button fifthRdBtn;
	public TextView fifthTextView;
	public Button fifthImgBtn;
	public LinearLayout sixthRow;
	public Button sixthRdBtn;
	public TextView sixthTextView;
	public Button sixthImgBtn;
	public LinearLayout seventhRow;
	public Button seventhRdBtn;
	public TextView seventhTextView;
	public Button seventhImgBtn;
	public LinearLayout eighthRow;
	public Button eighthRdBtn;
	public TextView eighthTextView;
	public Button eighthImgBtn;

	public Button doneBtn;
	/**
	 * These mode keys are matched against the CURRENTMODE extra; only one branch runs for each
	 * launch of the screen.
	 */
	public static final String LINESPACEMODE = "linespacemode";
	public static final String TEXTALIGNMODE = "textalignmode";
	public static final String FONTTYPEMODE = "fontmode";
	/**
	 * Extra keys shared with TextFormattingActivity in both directions: onCreate reads the values
	 * under these keys and the done listener writes them back under the same keys.
	 */
	public static final String TMPSELECTEDFONT = "tmpselectedfont";
	public static final String TMPSELECTEDTEXTALIGNMENT = "tmpselectedtxtalignment";
	public static final String TMPSELECTEDMARGIN = "tmpselectedMrgin";
	public static final String TMPSELECTEDLINESPACE = "tmpselectedlinespace";
	public static final String TMPSELECTEDLINEBCKGCOLOR = "tmpselectedbckgcolor";
	public static final String TMPSELECTEDTEXTCOLOR = "tmpselectedtxtcolor";
	public static final String TMPSELECTEDUSEPUBLFORMAT = "tmpselectedpublformat";
	/**
	 * Read with getInt, so a missing color extra becomes 0; neither color is changed on this
	 * screen, both are only carried through to the done intent.
	 */
	public int tmpSelectedBckgColor;
	public int tmpSelectedTextColor;
	/**
	 * The string values may be null when the launcher leaves out the extra; the one for the active
	 * mode must be present, because the matching set*RadioBtns calls equalsIgnoreCase on it and
	 * would throw NullPointerException.
	 */
	public String tmpSelectedLineSpacing;
	public String tmpSelectedMarginsAdjustment;
	public String tmpSelectedTextAlignment;
	public String tmpSelectedFont;
	/**
	 * Only carried through from the incoming extras to the done intent; no branch here reads or
	 * changes it.
	 */
	public String tmpUsePublFormat;
	/**
	 * Header view, bound in onCreate before setImgsAndListeners runs, since every branch sets its
	 * text.
	 */
	public TextView titleTxt;
	/**
	 * Extra key naming the mode to show; its value must equal one of MARGINMODE, LINESPACEMODE,
	 * TEXTALIGNMODE or FONTTYPEMODE, ignoring case, or no branch is taken.
	 */
	public static final String CURRENTMODE="currentmode";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because every findViewById call below looks up views in
		// it.
		setContentView(R.layout.reader_formatting_options);

		// getExtras returns null when the intent has no extras, so this screen requires a launcher
		// that always supplies them; every read below dereferences the bundle.
		Bundle extras = getIntent().getExtras();

		tmpSelectedFont = extras.getString(TMPSELECTEDFONT);
		tmpSelectedTextAlignment = extras.getString(TMPSELECTEDTEXTALIGNMENT);
		tmpSelectedMarginsAdjustment = extras.getString(TMPSELECTEDMARGIN);
		tmpSelectedLineSpacing = extras.getString(TMPSELECTEDLINESPACE);
		// Both color values are read as ints to match the putExtra calls in the done listener,
		// which send ints under the same keys.
		tmpSelectedBckgColor = extras.getInt(TMPSELECTEDLINEBCKGCOLOR);
		tmpSelectedTextColor = extras.getInt(TMPSELECTEDTEXTCOLOR);
		tmpUsePublFormat = extras.getString(TMPSELECTEDUSEPUBLFORMAT);

		// rows
		firstRow = (LinearLayout) findViewById(R.id.first_row);
		// All eight rows and their widgets are bound in every mode, because setFontRadioBtns
		// touches all eight radio buttons and the alignment branch uses four, whatever the mode.
		secondRow = (LinearLayout) findViewById(R.id.second_row);
		thirdRow = (LinearLayout) findViewById(R.id.third_row);
		fourthRow = (LinearLayout) findViewById(R.id.fourth_row);
		// rd buttons
		firstRdBtn = (Button) findViewById(R.id.first_rd_btn);
		secondRdBtn = (Button) findViewById(R.id.second_rd_btn);
		thirdRdBtn = (Button) findViewById(R.id.third_rd_btn);
		fourthRdBtn = (Button) findViewById(R.id.fourth_rd_btn);
		// text views
		firstTextView = (TextView) findViewById(R.id.first_txtview);
		secondTextView = (TextView) findViewById(R.id.second_txtview);
		thirdTextView = (TextView) findViewById(R.id.third_txtview);
		fourthTextView = (TextView) findViewById(R.id.fourth_txtview);
		// img btns
		firstImgBtn = (Button) findViewById(R.id.first_img_btn);
		secondImgBtn = (Button) findViewById(R.id.second_img_btn);
		thirdImgBtn = (Button) findViewById(R.id.third_img_btn);
		fourthImgBtn = (Button) findViewById(R.id.fourth_img_btn);

		// rows
		fifthRow = (LinearLayout) findViewById(R.id.fifth_row);
		// The second block of four rows is bound the same way; only the font branch gives them
		// labels and listeners.
		sixthRow = (LinearLayout) findViewById(R.id.sixth_row);
		seventhRow = (LinearLayout) findViewById(R.id.seventh_row);
		eighthRow = (LinearLayout) findViewById(R.id.eighth_row);
		// rd buttons
		fifthRdBtn = (Button) findViewById(R.id.fifth_rd_btn);
		sixthRdBtn = (Button) findViewById(R.id.sixth_rd_btn);
		seventhRdBtn = (Button) findViewById(R.id.seventh_rd_btn);
		eighthRdBtn = (Button) findViewById(R.id.eighth_rd_btn);
		// text views
		fifthTextView = (TextView) findViewById(R.id.fifth_txtview);
		sixthTextView = (TextView) findViewById(R.id.sixth_txtview);
		seventhTextView = (TextView) findViewById(R.id.seventh_txtview);
		eighthTextView = (TextView) findViewById(R.id.eighth_txtview);
		// img btns
		fifthImgBtn = (Button) findViewById(R.id.fifth_img_btn);
		sixthImgBtn = (Button) findViewById(R.id.sixth_img_btn);
		seventhImgBtn = (Button) findViewById(R.id.seventh_img_btn);
		eighthImgBtn = (Button) findViewById(R.id.eighth_img_btn);

		doneBtn = (Button) findViewById(R.id.done);
		// finish() only marks this activity to close once onClick returns, so the code after it
		// still runs; the result is that TextFormattingActivity is started while this screen
		// leaves the back stack instead of staying under it.
		View.OnClickListener done = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Intent i = new Intent().setClass(
						ReaderTextFormattingOptions.this,
						TextFormattingActivity.class);
				// Every tmp value is passed, including the ones this mode could not change, so the
				// receiving screen gets back the full pending state it sent plus the one edit.
				i.putExtra(TMPSELECTEDFONT, tmpSelectedFont);
				i.putExtra(TMPSELECTEDLINEBCKGCOLOR, tmpSelectedBckgColor);
				i.putExtra(TMPSELECTEDLINESPACE, tmpSelectedLineSpacing);
				i.putExtra(TMPSELECTEDMARGIN, tmpSelectedMarginsAdjustment);
				i.putExtra(TMPSELECTEDTEXTALIGNMENT, tmpSelectedTextAlignment);
				i.putExtra(TMPSELECTEDTEXTCOLOR, tmpSelectedTextColor);
				i.putExtra(TMPSELECTEDUSEPUBLFORMAT, tmpUsePublFormat);
				
				// The values go forward as extras of a new activity start rather than through
				// setResult.
				startActivity(i);
			}
		};
		// Bound before setImgsAndListeners on the next lines, because each branch writes the
		// header text; swapping the order would call setText on null.
		titleTxt=(TextView) findViewById(R.id.header);
		doneBtn.setOnClickListener(done);
		// Listeners are wired last, after the tmp fields are filled, since each branch paints the
		// initial radio state from those fields.
		setImgsAndListeners();
	}

	/**
	 * Reads the mode from the extras again and takes one of four branches; a mode that matches
	 * none leaves the layout as inflated with no row listeners, and a missing mode makes
	 * equalsIgnoreCase throw on null.
	 */
	public void setImgsAndListeners() {
		Bundle extras2 = getIntent().getExtras();
		String tmpString=extras2.getString(CURRENTMODE) ;
		// Font mode is the only one that uses all eight rows; it hides the icon buttons because
		// font rows show only a label.
		if (tmpString.equalsIgnoreCase(FONTTYPEMODE)) {
			// set text
			titleTxt.setText(R.string.format_font_face);
			// hide images, fonts need no icons
			firstImgBtn.setVisibility(View.GONE);
			secondImgBtn.setVisibility(View.GONE);
			thirdImgBtn.setVisibility(View.GONE);
			// The label order must match the id strings set by the row listeners and checked in
			// setFontRadioBtns; moving a label without moving its id would select the wrong font.
			firstTextView.setText(R.string.font_source);
			secondTextView.setText(R.string.font_mathlete);
			thirdTextView.setText(R.string.font_lobster);
			fourthTextView.setText(R.string.font_quicksand);

			fifthImgBtn.setVisibility(View.GONE);
			sixthImgBtn.setVisibility(View.GONE);
			seventhImgBtn.setVisibility(View.GONE);
			eighthImgBtn.setVisibility(View.GONE);

			// Rows five to eight are shown here explicitly, so the font list grows to eight
			// choices while other modes keep four or fewer.
			fifthRow.setVisibility(View.VISIBLE);
			sixthRow.setVisibility(View.VISIBLE);
			seventhRow.setVisibility(View.VISIBLE);
			eighthRow.setVisibility(View.VISIBLE);
			
			fifthTextView.setText(R.string.font_times);
			sixthTextView.setText(R.string.font_arial);
			seventhTextView.setText(R.string.font_calibri);
			eighthTextView.setText(R.string.font_garamond);
			
			// Paints the starting state from the value read in onCreate; for example a stored
			// "Arial" equals "arial" ignoring case, so the sixth radio button turns on.
			setFontRadioBtns();


			
			// listening to click...
			View.OnClickListener firstClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// set tmpSelectedFont
					tmpSelectedFont="sourcesanssro";
					// Each font listener stores its fixed id string and then repaints, so the on
					// state always follows tmpSelectedFont rather than the view that was tapped.
					setFontRadioBtns();
				}
			};
			// first row listener
			firstRow.setOnClickListener(firstClickListener);
			// The row and its radio button share one listener, so tapping either one selects the
			// same font.
			firstRdBtn.setOnClickListener(firstClickListener);
			// second row listener
			View.OnClickListener secondcClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tmpSelectedFont="Mathlete";
					setFontRadioBtns();
				}
			};
			secondRow.setOnClickListener(secondcClickListener);
			// The second row stores "Mathlete"; setFontRadioBtns compares ignoring case, so the
			// mixed case still matches its own branch.
			secondRdBtn.setOnClickListener(secondcClickListener);

			// third row listener
			View.OnClickListener thirdClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// set tmpSelectedFont
					tmpSelectedFont="lobster";
					setFontRadioBtns();
				}
			};
			thirdRow.setOnClickListener(thirdClickListener);
			// Third row selects the id "lobster", which setFontRadioBtns maps to the third radio
			// button.
			thirdRdBtn.setOnClickListener(thirdClickListener);
			// fourth row listener
			View.OnClickListener fourthClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// set tmpSelectedFont
					tmpSelectedFont="quicksand";
					setFontRadioBtns();
				}
			};
			fourthRdBtn.setOnClickListener(fourthClickListener);
			fourthRow.setOnClickListener(fourthClickListener);
			
			// Repaints from the current tmpSelectedFont; nothing between this call and the one
			// above changes the value, so the result is the same.
			setFontRadioBtns();
			// fifth row listener
			View.OnClickListener fifthClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// set tmpSelectedFont
				tmpSelectedFont="times";
				setFontRadioBtns();
			}
		};
		// Rows five to eight follow the same pattern as the first four: store an id, then repaint
		// through setFontRadioBtns.
		fifthRow.setOnClickListener(fifthClickListener);
		fifthRdBtn.setOnClickListener(fifthClickListener);
		
		// sixth row listener
		View.OnClickListener sixthcClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// set tmpSelectedFont
				tmpSelectedFont="arial";
				setFontRadioBtns();
			}
		};
		sixthRow.setOnClickListener(sixthcClickListener);
		sixthRdBtn.setOnClickListener(sixthcClickListener);

		// seventh row listener
		View.OnClickListener seventhClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// set tmpSelectedFont
				tmpSelectedFont="calibri";
				setFontRadioBtns();
			}
		};
		seventhRow.setOnClickListener(seventhClickListener);
		// Seventh row stores "calibri", which turns on the seventh radio button.
		seventhRdBtn.setOnClickListener(seventhClickListener);
		// eighth row listener
		View.OnClickListener eighthClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// set tmpSelectedFont
				tmpSelectedFont="garamond";
				setFontRadioBtns();
			}
		};
		eighthRow.setOnClickListener(eighthClickListener);
		// Eighth row stores "garamond", the last id checked in setFontRadioBtns before its all-off
		// fallback.
		eighthRdBtn.setOnClickListener(eighthClickListener);
			
			
			
			
			
		} else if (tmpString.equalsIgnoreCase(TEXTALIGNMODE)) {
			// set text
			titleTxt.setText(R.string.format_text_alignment);
			// set rdbtns and radio button listeners
			// set images!!
			firstImgBtn.setBackgroundResource(R.drawable.align_justify_icon);
			// Alignment mode uses four rows with icons; rows five to eight are not touched, so
			// they stay as the layout sets them.
			secondImgBtn.setBackgroundResource(R.drawable.align_center_icon);
			thirdImgBtn.setBackgroundResource(R.drawable.align_left_icon);
			fourthImgBtn.setBackgroundResource(R.drawable.align_right_icon);
			// set text!!
			firstTextView.setText(R.string.format_align_justify);
			secondTextView.setText(R.string.format_align_center);
			thirdTextView.setText(R.string.format_align_left);
			fourthTextView.setText(R.string.format_align_right);
			// Initial paint from the alignment read in onCreate; an unknown value such as "top"
			// falls through to the branch that turns all four off.
			setAlignRadioBtns();
			// listening to click...
			View.OnClickListener firstClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// set tmpSelectedTextAlignment
					tmpSelectedTextAlignment="justify";
					setAlignRadioBtns();
				}
			};
			// first row listener
			firstRow.setOnClickListener(firstClickListener);
			// As in the font mode, row and radio button share one listener, so either tap stores
			// "justify" and repaints.
			firstRdBtn.setOnClickListener(firstClickListener);
			// second row listener
			View.OnClickListener secondcClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// set tmpSelectedTextAlignment
					tmpSelectedTextAlignment="center";
					setAlignRadioBtns();
				}
			};
			secondRow.setOnClickListener(secondcClickListener);
			// Second row stores "center", which setAlignRadioBtns maps to the second radio button.
			secondRdBtn.setOnClickListener(secondcClickListener);
			// third row listener
			View.OnClickListener thirdClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tmpSelectedTextAlignment="left";
					setAlignRadioBtns();
				}
			};
			thirdRow.setOnClickListener(thirdClickListener);
			// Third row stores "left" and fourth row stores "right", matching the label and icon
			// order above.
			thirdRdBtn.setOnClickListener(thirdClickListener);
			// fourth row listener
			View.OnClickListener fourthClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// set tmpSelectedTextAlignment
					tmpSelectedTextAlignment="right";
					setAlignRadioBtns();
				}
			};
			fourthRow.setOnClickListener(fourthClickListener);
			// The fourth row is used here, unlike the margin and line spacing modes, which hide
			// it.
			fourthRdBtn.setOnClickListener(fourthClickListener);
		} else if (tmpString.equalsIgnoreCase(MARGINMODE)) {
			// set text
			titleTxt.setText(R.string.format_adjust_margins);
			// set rdbtns and radio button listeners
			// set images!!
			firstImgBtn.setBackgroundResource(R.drawable.margins_adjust_big);
			secondImgBtn.setBackgroundResource(R.drawable.margins_adjust_medium);
			thirdImgBtn.setBackgroundResource(R.drawable.margins_adjust_small);
			// Margins have three choices, so the fourth row is hidden; setMarginRadioBtns paints
			// only the first three radio buttons to match.
			fourthRow.setVisibility(View.GONE);
			// set text!!
			firstTextView.setText(R.string.format_big);
			secondTextView.setText(R.string.format_medium);
			thirdTextView.setText(R.string.format_small);
			// Starting state from the margin value read in onCreate; a value outside big, medium
			// and small leaves all three off.
			setMarginRadioBtns();
			// listening to click...
			View.OnClickListener firstClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// set tmpMargin
					tmpSelectedMarginsAdjustment="big";
					setMarginRadioBtns();
				}
			};
			// first row listener
			firstRow.setOnClickListener(firstClickListener);
			// Row and radio button share the listener, so either tap stores "big" in
			// tmpSelectedMarginsAdjustment.
			firstRdBtn.setOnClickListener(firstClickListener);

			// second row listener
			View.OnClickListener secondcClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// set tmpMargin
					tmpSelectedMarginsAdjustment="medium";
					setMarginRadioBtns();
				}
			};
			secondRow.setOnClickListener(secondcClickListener);
			secondRdBtn.setOnClickListener(secondcClickListener);

			// third row listener
			View.OnClickListener thirdClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// set tmpMargin
					tmpSelectedMarginsAdjustment="small";
					setMarginRadioBtns();
				}
			};
			thirdRow.setOnClickListener(thirdClickListener);
			// Third row stores "small"; only these three margin values are ever written on this
			// screen.
			thirdRdBtn.setOnClickListener(thirdClickListener);

		} else if (tmpString.equalsIgnoreCase(LINESPACEMODE)) {
			// set text
			titleTxt.setText(R.string.format_adjust_linespace);
			// set rdbtns and radio button listeners
			// set images!!
			firstImgBtn.setBackgroundResource(R.drawable.line_spacing_big);
			secondImgBtn.setBackgroundResource(R.drawable.line_spacing_medium);
			thirdImgBtn.setBackgroundResource(R.drawable.line_spacing_small);
			// Line spacing also offers three choices and hides the fourth row, reusing the same
			// big, medium and small labels as the margin mode.
			fourthRow.setVisibility(View.GONE);
			// set text!!
			firstTextView.setText(R.string.format_big);
			secondTextView.setText(R.string.format_medium);
			thirdTextView.setText(R.string.format_small);
			setLineSpaceRadioBtns();
			// listening to click...
			View.OnClickListener firstClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same "big" string is used for margins, but here it goes into
					// tmpSelectedLineSpacing, so the two settings stay separate.
					tmpSelectedLineSpacing="big";
					setLineSpaceRadioBtns();
				}
			};
			// first row listener
			firstRow.setOnClickListener(firstClickListener);
			firstRdBtn.setOnClickListener(firstClickListener);

			// second row listener
			View.OnClickListener secondcClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tmpSelectedLineSpacing="medium";
					setLineSpaceRadioBtns();
				}
			};
			secondRow.setOnClickListener(secondcClickListener);
			// Second row stores "medium"; setLineSpaceRadioBtns then turns on only the second
			// radio button.
			secondRdBtn.setOnClickListener(secondcClickListener);

			// third row listener
			View.OnClickListener thirdClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// set tmpLineSpacing
					tmpSelectedLineSpacing="small";
					setLineSpaceRadioBtns();
				}
			};
			thirdRow.setOnClickListener(thirdClickListener);
			// Third row stores "small"; tapping a row that is already on stores the same value
			// again and repaints with no change.
			thirdRdBtn.setOnClickListener(thirdClickListener);

		}// elif chain
	}// end of setImgsAndListeners

	/**
	 * Compares tmpSelectedFont ignoring case with the eight font ids in row order and turns on the
	 * radio button of the first match; every branch sets all eight backgrounds, so a previous
	 * choice never stays lit.
	 */
	public void setFontRadioBtns() {
		
	    // The id checked here must stay equal to the string the first row listener stores, or a
	    // tap on that row would leave every button off.
	    if (tmpSelectedFont.equalsIgnoreCase("sourcesanssro")) {
	    	firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			
			fifthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			sixthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			seventhRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			eighthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			
			} else if (tmpSelectedFont.equalsIgnoreCase("Mathlete")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			
			fifthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			sixthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			seventhRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			eighthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			
		} else if (tmpSelectedFont.equalsIgnoreCase("lobster")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			
			fifthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			sixthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			seventhRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			eighthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
		} else if (tmpSelectedFont.equalsIgnoreCase("quicksand")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			
			fifthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			sixthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			seventhRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			eighthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
		} else if (tmpSelectedFont.equalsIgnoreCase("times")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			
			// The fifth to eighth ids light the buttons of rows five to eight, which exist only in
			// the font layout of this screen.
			fifthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			sixthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			seventhRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			eighthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
		} else if (tmpSelectedFont.equalsIgnoreCase("arial")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			
			fifthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			sixthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			seventhRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			eighthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
		} else if (tmpSelectedFont.equalsIgnoreCase("calibri")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			
			fifthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			sixthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			seventhRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			eighthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
		} 
	      else if (tmpSelectedFont.equalsIgnoreCase("garamond")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			
			fifthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			sixthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			seventhRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			eighthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
		}
		
	    else {

			// Fallback for a font id outside the eight, such as one set by another screen: all
			// buttons off, so no row looks selected.
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);

			fifthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			sixthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			seventhRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			eighthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
	    }
	}

	/**
	 * Paints only the first three radio buttons, matching the three margin rows; the fourth row is
	 * hidden in this mode, so its button is left alone.
	 */
	public void setMarginRadioBtns() {
		// big
		if (tmpSelectedMarginsAdjustment.equalsIgnoreCase("big")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			// medium
		} else if (tmpSelectedMarginsAdjustment.equalsIgnoreCase("medium")) {
			// For example a stored "Medium" matches "medium" ignoring case, giving first off,
			// second on and third off.
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			// small
		} else if (tmpSelectedMarginsAdjustment.equalsIgnoreCase("small")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			// default
		} else {

			// Any other value, including an empty string, turns all three off rather than keeping
			// the old state.
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
		}
	}

	/**
	 * Uses four radio buttons in the order justify, center, left, right, the same order in which
	 * the alignment branch sets labels and icons.
	 */
	public void setAlignRadioBtns() {
		// justify
		if (tmpSelectedTextAlignment.equalsIgnoreCase("justify")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			// center
		} else if (tmpSelectedTextAlignment.equalsIgnoreCase("center")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			// left
		} else if (tmpSelectedTextAlignment.equalsIgnoreCase("left")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			// right
		} else if (tmpSelectedTextAlignment.equalsIgnoreCase("right")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			// default

		} else {
			// Unknown alignment values turn all four buttons off, so the screen shows no choice
			// until the user taps a row.
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			fourthRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
		}
	}

	/**
	 * Same three-button scheme as setMarginRadioBtns, but it reads tmpSelectedLineSpacing, so each
	 * mode reflects only its own setting.
	 */
	public void setLineSpaceRadioBtns() {
		// big spacing
		if (tmpSelectedLineSpacing.equalsIgnoreCase("big")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			// medium
		} else if (tmpSelectedLineSpacing.equalsIgnoreCase("medium")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			// small
		} else if (tmpSelectedLineSpacing.equalsIgnoreCase("small")) {
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_on);
			// default

		} else {

			// A line spacing value outside big, medium and small shows no button on.
			firstRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			secondRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
			thirdRdBtn.setBackgroundResource(R.drawable.cosmo_radio_btn_off);
		}
	}

}
