/*
 * Builds the reader's view-settings panel. It works directly on the live state of the single
 * ReaderActivity: its ReadingInfo, page provider and page view are fetched once in onCreate and
 * changed in place by every control. Each switch button flips a shared flag and redraws its
 * right-hand drawable as switchon or switchoff. Some flags are static fields in Settings, and one
 * is this class's static lockOrientation, so they outlive this screen. Only one of two option
 * blocks is shown, PDF or ePub, and its listeners are wired only in that case. Font size is shown
 * on a disabled bar and changed with the zoom buttons.
 */
package com.tallelor.android.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.NativePageProvider;
import gr.alverix.android.reader.ReaderActivity;
import gr.alverix.android.reader.ReadingInfo;
import gr.alverix.android.reader.pagecurl.PageView;

public class ViewSettingsActivity extends Activity {

	/**
	 * These three references come from ReaderActivity in onCreate and are shared by all listeners
	 * and mUpdateTimeTask, so they must not be used before onCreate.
	 */
	private ReadingInfo info;
	private NativePageProvider pageProvider;
	private PageView pageView;
	private SeekBar fonts;
	/**
	 * This flag is static, so the chosen lock state survives closing and reopening this screen,
	 * and the static setOrientationLock can read it.
	 */
	private static boolean lockOrientation = false;

	/**
	 * The Handler is created during construction, so it posts to the thread that builds the
	 * activity. mUpdateTimeTask therefore runs on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Turns the font bar position into a zoom factor at ten steps per unit. For example, progress
	 * 25 becomes zoom 2.5. The old factor is read before setZoom so that handleZoom receives the
	 * previous value.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {

		public void run() {
			Log.d(this, "Changing font size");

			double oldfactor = info.getZoom();
			info.setZoom(fonts.getProgress() / 10.0);
			pageProvider.handleZoom(oldfactor);
			pageView.refresh();
			ReaderActivity.getInstance().showPageCount(info);

		}
	};

	/**
	 * Acts on the ReaderActivity instance, not on this screen. When locked, it keeps the current
	 * orientation but lets the sensor flip it 180 degrees. Landscape maps to sensor landscape, and
	 * every other orientation maps to sensor portrait. When unlocked, all four sensor orientations
	 * are allowed.
	 */
	public static void setOrientationLock() {

		Activity activity = ReaderActivity.getInstance();
		if (lockOrientation) {
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// ThemeManager.SIMPLETHEME picks between the two layouts. Both must contain every view id
		// looked up below.
		setContentView((ThemeManager.SIMPLETHEME) ? R.layout.viewsettings : R.layout.fst_viewsettings);
		// Requires ReaderActivity.getInstance() to be non-null, so this screen is only usable
		// while the reader exists.
		info = ReaderActivity.getInstance().getReadingInfo();
		pageProvider = ReaderActivity.getInstance().getPageProvider();
		pageView = ReaderActivity.getInstance().getPageView();

		// share_menu is hidden only when pinching is disallowed for ePub and the open document is
		// not a PDF.
		if (!Settings.READER_ALLOW_PINCH_IN_EPUB && !ReaderActivity.getInstance().getReadingInfo().isPDF()) {
			LinearLayout share_menu = (LinearLayout) findViewById(R.id.share_menu);
			share_menu.setVisibility(View.GONE);
		}

		// The done button.
		Button done = (Button) findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();

			}

		});

		// Orientation lock switch tracking.
		final Button orientation = (Button) findViewById(R.id.orientation);

		// The initial drawable mirrors the static flag, so a reopened screen shows the last chosen
		// state.
		if (lockOrientation) {
			orientation.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
		} else {
			orientation.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
		}

		orientation.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				// The order matters: flip first, redraw, then apply. setOrientationLock reads the
				// flag just flipped.
				lockOrientation = !lockOrientation;

				if (lockOrientation) {
					orientation.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
				} else {
					orientation.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
				}

				setOrientationLock();

			}
		});

		// Page turning direction switch tracking.
		final Button direction = (Button) findViewById(R.id.turn_direction);

		// This switch is inverted. Normal page turning shows switchoff, and switchon means
		// reversed turning.
		if (Settings.page_turn_normal) {
			direction.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
		} else {
			direction.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
		}

		direction.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				// Reversing scroll direction.
				Settings.page_turn_normal = !Settings.page_turn_normal;

				if (Settings.page_turn_normal) {
					direction.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
				} else {
					direction.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
				}

				// Pushes the new direction to the reader's page view so it takes effect without
				// reopening.
				ReaderActivity.getInstance().getPageView().setPageTurnNormal(Settings.page_turn_normal);

			}
		});
		// displays page numbers on screen
		final Button pageNumberDisplay = (Button) findViewById(R.id.page_number_display);

		if (Settings.page_number_display) {
			pageNumberDisplay.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
		} else {
			pageNumberDisplay.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
		}

		pageNumberDisplay.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				// Toggling page number display.
				Settings.page_number_display = !Settings.page_number_display;

				if (Settings.page_number_display) {
					pageNumberDisplay.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
				} else {
					pageNumberDisplay.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
				}

				// Called after the flag flips, so the reader redraws page numbers from the new
				// value.
				ReaderActivity.getInstance().showPageNumbers();

			}
		});

		// Page turn animation switch tracking.
		final Button animation = (Button) findViewById(R.id.turn_animation);

		if (Settings.page_animation_active) {
			animation.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
		} else {
			animation.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
		}

		// Only the Settings flag changes here. Nothing is pushed to the reader, which must read it
		// itself.
		animation.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				// Toggling animation setting.
				Settings.page_animation_active = !Settings.page_animation_active;

				if (Settings.page_animation_active) {
					animation.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
				} else {
					animation.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
				}

			}
		});

		// Slide mode switch tracking.
		final Button slide = (Button) findViewById(R.id.slide);

		// Page mode switch tracking.
		final Button page = (Button) findViewById(R.id.page);

		// The slide and page buttons always show opposite states of the single Settings.slideMode
		// flag.
		if (Settings.slideMode) {
			slide.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
			page.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
		} else {
			slide.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
			page.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
		}

		// Both buttons flip the same flag. Tapping the one already shown as on therefore also
		// switches modes.
		slide.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				// Toggling slide mode setting.
				Settings.slideMode = !Settings.slideMode;

				if (Settings.slideMode) {
					slide.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
					page.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
				} else {
					slide.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
					page.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
				}

			}
		});

		page.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				// Toggling slide mode setting.
				Settings.slideMode = !Settings.slideMode;

				if (Settings.slideMode) {
					slide.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
					page.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
				} else {
					slide.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
					page.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
				}

			}
		});

		// Brightness setting.
		SeekBar brightness = (SeekBar) findViewById(R.id.brightness);
		// The bar is inverted against the provider's value. For example, brightness 55 shows as
		// progress 200, and progress 200 maps back to 55.
		brightness.setMax(255);
		brightness.setProgress(255 - pageProvider.getBrightness());

		brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

				// This runs on every change while dragging, so brightness follows the finger.
				pageProvider.setBrightness(255 - progress);

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// Not implemented.
			}

			public void onStopTrackingTouch(SeekBar seekBar) {

				// Called once when the drag ends.
				pageProvider.forceBrighness();

			}
		});

		// Fonts setting.
		fonts = (SeekBar) findViewById(R.id.fonts);
		// The bar uses ten steps per zoom unit, and the cast truncates. For example, maxZoom 3.0
		// gives max 30, and zoom 1.55 gives progress 15.
		fonts.setMax((int) (10 * info.getMaxZoom()));
		fonts.setProgress((int) (10 * info.getZoom()));

		fonts.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Works as a debounce. Each release cancels any pending update and schedules a new one
			// 3000 ms later, so only the last position within that window is applied.
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Remove the previous font change events.
				mHandler.removeCallbacks(mUpdateTimeTask);

				// Schedule the new change event.
				mHandler.postDelayed(mUpdateTimeTask, 3000);
			}
		});

		// A disabled SeekBar takes no touch input, and the thumb is replaced by an empty image.
		// The bar only displays zoom, and its value changes only through the zoom buttons.
		fonts.setEnabled(false);
		fonts.setThumb(getResources().getDrawable(R.drawable.emptyimage));

		ImageButton zoomout = (ImageButton) findViewById(R.id.zoomout);
		zoomout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Each tap lowers zoom by one whole unit, for example 2.5 to 1.5. The bar then
				// moves to progress 15. The old factor is captured before the change for
				// handleZoom.
				double oldfactor = info.getZoom();
				info.setZoom(info.getZoom() - 1);
				pageProvider.handleZoom(oldfactor);
				pageView.refresh();
				fonts.setProgress((int) (10 * info.getZoom()));
				ReaderActivity.getInstance().showPageCount(info);

			}
		});

		ImageButton zoomin = (ImageButton) findViewById(R.id.zoomin);
		zoomin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				double oldfactor = info.getZoom();
				// This mirrors zoomout with plus one, for example 1.5 to 2.5, which moves the bar
				// to progress 25.
				info.setZoom(info.getZoom() + 1);
				pageProvider.handleZoom(oldfactor);
				pageView.refresh();
				fonts.setProgress((int) (10 * info.getZoom()));
				ReaderActivity.getInstance().showPageCount(info);

			}
		});

		// Night mode setting.
		final Button night = (Button) findViewById(R.id.night);
		// Night state is read from the page provider rather than from Settings.
		if (pageProvider.nighMode()) {
			night.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
		} else {
			night.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
		}
		night.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				// Night mode is blocked while the publisher format is set
				// to "No".
				if (Settings.selectedUsePublFormat.equalsIgnoreCase("no")) {
					DialogFactory.showInfoAndClose(ViewSettingsActivity.this, getString(R.string.app_name),
							getString(R.string.night_mode_text_format_is_on_warning));
				} else {
					// Brightness is reset before both the provider and the view are inverted. The
					// switch drawable is then set from the provider's state after inversion, not
					// from a local toggle.
					pageProvider.brightnessReset();
					pageProvider.inverse();
					pageView.inverse();
					ReaderActivity.getInstance().showPageCount(info);
					pageView.refresh();

					if (pageProvider.nighMode()) {
						night.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
					} else {
						night.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
					}
				}
			}
		});

		// Reset setting.
		Button reset = (Button) findViewById(R.id.reset);
		reset.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				// Resetting PDF view.
				ReaderActivity.getInstance().resetAction();

				pageView.refresh();

				finish();

			}
		});

		// Enabling dynamic gui for PDF reader and eBooks with multiple actions
		// to fit the appropriate reader selection.
		if (info.isPDF()) {

			findViewById(R.id.pdf_options).setVisibility(View.VISIBLE);

			// Reflow mode switch for PDF documents.
			final Button reflow = (Button) findViewById(R.id.reflow);
			if (info.isInPdfReflowMode()) {
				reflow.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
			} else {
				reflow.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
			}

			reflow.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				public void onClick(View v) {

					// Reflow mode is in ON.
					if (info.isInPdfReflowMode()) {
						info.setPdfReflow(false);
						pageProvider.canMove(true);

						// Resetting the page view to clear out the changes
						// resulted from reflow mode activity.
						ReaderActivity.getInstance().resetAction();

						pageView.refresh();
						reflow.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
					} else {
						info.setPdfReflow(true);

						// Resetting the page view to clear out the changes
						// resulted from reflow mode activity.
						ReaderActivity.getInstance().resetAction();

						pageProvider.canMove(false);
						pageView.refresh();
						reflow.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
					}
				}
			});

			// Lock, when enabled, locks the PDF viewing area so it is no
			// longer possible to move the text view by dragging
			// it with the finger(s).
			final Button lock = (Button) findViewById(R.id.lock);

			// Setting the lock image.
			if (info.getScrollLock() == 0) {
				lock.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
			} else {
				lock.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
			}

			lock.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				public void onClick(View v) {

					// Handling lock switch for PDF document viewing area.
					if (info.getScrollLock() == 1) {
						info.setScrollLock(0);
						lock.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchoff), null);
					} else {
						info.setScrollLock(1);
						lock.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.switchon), null);
					}

				}
			});

		} else {

			findViewById(R.id.epub_options).setVisibility(View.VISIBLE);

			// Margin setting.
			SeekBar marginBar = (SeekBar) findViewById(R.id.margin);
			// The margin range is 0 to 50. Each move writes the value straight into ReadingInfo
			// while dragging.
			marginBar.setMax(50);
			marginBar.setProgress(info.getEPubMargin());
			marginBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

					info.setEPubMargin(progress);

				}

				public void onStartTrackingTouch(SeekBar seekBar) {
					// Not implemented.
				}

				public void onStopTrackingTouch(SeekBar seekBar) {

					// When the drag ends, zoom is raised by one before ReaderActivity.zoomOut
					// runs. The margin itself was already stored during the drag.
					info.setZoom(info.getZoom() + 1);
					ReaderActivity.getInstance().zoomOut();

				}
			});

		}

	}

}
