/*
 * Builds the reader's view-options panel: brightness, zoom, reset, night mode and, for PDFs,
 * reflow. It takes the reading info, page provider and page view from the ReaderActivity instance
 * once in onCreate. Each control changes them directly, then refreshes the page view so the change
 * shows at once. Both toggle buttons show an on or off switch icon at their right, set from the
 * current state when the panel opens and again after each tap.
 */
package com.tallelor.android.cosmobooks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.tallelor.rrsheth.R;

import gr.alverix.android.reader.NativePageProvider;
import gr.alverix.android.reader.ReaderActivity;
import gr.alverix.android.reader.ReadingInfo;
import gr.alverix.android.reader.pagecurl.PageView;

/**
 * The View Options menu.
 *
 */
public class ReaderView extends Activity
{
	/** The info. */
	private ReadingInfo info;

	/** The page provider. */
	private NativePageProvider pageProvider;

	/** The page view. */
	private PageView pageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cosmo_reader_view);
		// Cached once; the listeners below act on whatever objects the reader held when the panel
		// opened.
		info=ReaderActivity.getInstance().getReadingInfo();
		pageProvider=ReaderActivity.getInstance().getPageProvider();
		pageView=ReaderActivity.getInstance().getPageView();

		ImageButton buttonViewClose = (ImageButton) findViewById(R.id.view_close_btn);
		View.OnClickListener buttonViewCloseListener = new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	        }
		};
		 buttonViewClose.setOnClickListener(buttonViewCloseListener);

		SeekBar brightness=(SeekBar) findViewById(R.id.brightness);
		brightness.setMax(255);
		// The bar runs inverse to the provider's brightness, 0 to 255: a stored value of 55 puts
		// the thumb at 200, and moving the thumb to 100 stores 155.
		brightness.setProgress(255-pageProvider.getBrightness());//0-255
		brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Called once when the finger lifts; onProgressChanged only stores each value on
				// the provider.
				pageProvider.forceBrighness();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				pageProvider.setBrightness(255-progress);

			}
		});


		((ImageButton) findViewById(R.id.zoomout)).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The factor before the change is captured and handed to handleZoom, while info
				// already holds the new factor, one step lower; then the page is redrawn and the
				// page count shown again.
				final double oldfactor=info.getZoom();
				info.setZoom(info.getZoom()-1);
				pageProvider.handleZoom(oldfactor);
				pageView.refresh();
				ReaderActivity.getInstance().showPageCount(info);
			}

		});
		((ImageButton) findViewById(R.id.zoomin)).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				final double oldfactor=info.getZoom();
				// Same sequence as zoom out, one step up.
				info.setZoom(info.getZoom()+1);
				pageProvider.handleZoom(oldfactor);
				pageView.refresh();
				ReaderActivity.getInstance().showPageCount(info);
			}

		});

		findViewById(R.id.reset).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ReaderActivity.getInstance().resetAction();
				pageView.refresh();
				finish();
			}
		});
	    final Button night=((Button) findViewById(R.id.night));
		// The icon reflects the provider's night mode as it is when the panel opens.
		if (pageProvider.nighMode())
		      night.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchon), null);
		else
		      night.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchoff), null);

		night.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//toggle night mode
				pageProvider.inverse();
				pageView.inverse();
				ReaderActivity.getInstance().showPageCount(info);
				pageView.refresh();
				if (pageProvider.nighMode())
				      night.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchon), null);
				else
				      night.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchoff), null);
			}
		});


		// The PDF option rows are only made visible for PDFs; for other files the reflow button
		// gets no listener.
		if (info.isPDF())
		{
			findViewById(R.id.pdf_options_0).setVisibility(View.VISIBLE);
			findViewById(R.id.pdf_options_3).setVisibility(View.VISIBLE);


			final Button reflow = ((Button) findViewById(R.id.reflow));
		    if (info.isInPdfReflowMode())
				reflow.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchon), null);
		    else
		    	reflow.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchoff), null);

		    reflow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (info.isInPdfReflowMode())
					{
						// Leaving reflow sets canMove(true) before resetAction, while entering it
						// calls resetAction before canMove(false); keep this order when changing
						// either branch.
						info.setPdfReflow(false);
						pageProvider.canMove(true);						
						ReaderActivity.getInstance().resetAction();
						pageView.refresh();
						reflow.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchoff), null);
					}
					else
					{
						info.setPdfReflow(true);
						ReaderActivity.getInstance().resetAction();
						pageProvider.canMove(false);					
						pageView.refresh();
						
						
						reflow.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cosmo_switchon), null);
					}
				}
			});
		}
	}
}
