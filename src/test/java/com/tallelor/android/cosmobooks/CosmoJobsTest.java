package com.tallelor.android.cosmobooks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.tallelor.android.Settings;
import com.tallelor.android.activities.TabControllerActivity;
import com.tallelor.rrsheth.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CosmoJobsTest {

	private File books;

	@Before
	public void setUp() throws Exception {
		Settings.store = "cosmobooks";
		Settings.user = "reader";
		books = new File(Environment.getExternalStorageDirectory(), "Digital Editions");
		books.mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/books/sample.epub")) {
			Files.copy(in, new File(books, "sample.epub").toPath());
		}
	}

	@Test
	public void smoke() {
		TabControllerActivity tabs = Robolectric.buildActivity(TabControllerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		HomeGridActivity home = HomeGridActivity.getInstance_2();
		System.out.println("HOME " + home + " current " + tabs.getCurrentActivity());
		GridView grid = home.findViewById(R.id.grid);
		shadowOf(grid).populateItems();
		System.out.println("COUNT " + grid.getCount());
	}
}
