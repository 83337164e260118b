/*
 * Shows either an action menu for one document or a folder picker, chosen in onCreate from the
 * FOLDER_MODE extra, which sets the static mode. load() rebuilds the visible buttons and the list
 * from mode, and can be called again in place, for example to switch from ADD to FOLDER. Button
 * and list handlers change the document's folder or trash state through DocumentsOrganization,
 * hand sharing, opening and deleting to HomeActivity's current instance by row, or return a chosen
 * folder with result code RESULT. mode, adapter, title and file are static, so they are shared
 * between instances, and onResume reapplies title and adapter.
 */
package com.tallelor.android.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.ThemeManager;
import com.tallelor.android.dropbox.UploadToDB;
import com.tallelor.android.util.ACSMInfo;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.android.util.DocumentsOrganization;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

import java.util.ArrayList;
import java.util.List;

public class FolderActionsActivity extends ListActivity {

	/**
	 * Boolean extra; when true the activity opens as a folder picker and reads no document extras.
	 */
	public static final String FOLDER_MODE = "FOLDER_MODE";

	public static final int REQUEST = 701;
	/**
	 * Result code passed to setResult together with a SELECTED_FOLDER or DOCUMENT_FILE extra.
	 */
	public static final int RESULT = 435;
	public static final String SELECTED_FOLDER = "SELECTED_FOLDER";
	public static final String DOCUMENT_FILE = "DOCUMENT_FILE";
	public static final String DOCUMENT_NAME = "DOCUMENT_NAME";
	public static final String ROW = "ROW";
	public static final String INFO = "INFO";

	/**
	 * ADD, REMOVE and TRASH describe a document's current state; FOLDER picks a target folder for
	 * that document; VIEW picks a folder to display.
	 */
	public enum ACTION_MODE {
		ADD, REMOVE, TRASH, FOLDER, VIEW
	}

	/**
	 * Static and read by load and onListItemClick; onCreate sets it again on every launch.
	 */
	public static ACTION_MODE mode;

	private TextView header;
	private String info;
	/**
	 * List position of the document, passed to HomeActivity's share, open and delete callbacks.
	 */
	private int row;

	/**
	 * Static together with title and file, so onResume and the handlers read the values from the
	 * latest load.
	 */
	private static ArrayAdapter<String> adapter;
	private static String title;
	private static String file;
	private Button create;
	private Button cancel;

	/**
	 * Most recently created instance, returned by getInstance.
	 */
	private static FolderActionsActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(ThemeManager.SIMPLETHEME ? R.layout.homeactions : R.layout.fst_homeactions);

		Button renameBtn = (Button) findViewById(R.id.RenameBtn);
		// Sends the current title and file to RenameActivity under the keys "title" and "file".
		renameBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Log.i("patise rename", "patise rename");
				Bundle bundle = new Bundle();

				bundle.putString("title", title);
				bundle.putString("file", file);
				Intent i = new Intent(FolderActionsActivity.this, RenameActivity.class).putExtras(bundle);
				Log.d(this, "rename_file2");
				Log.d(this, "1toy stelno to:" + title);
				Log.d(this, "2toy stelno to:" + file);
				startActivity(i);

			}

		});

		Bundle bundle = getIntent().getExtras();
		if (bundle.getBoolean(FOLDER_MODE)) {
			title = getString(R.string.select_folder);
			mode = ACTION_MODE.VIEW;
		} else {
			title = bundle.getString(DOCUMENT_NAME);
			file = bundle.getString(DOCUMENT_FILE);

			// The trash check runs only for documents that have a folder: a foldered, trashed file
			// gives TRASH, a foldered, untrashed one gives REMOVE, and any file without a folder
			// gives ADD.
			if (DocumentsOrganization.documentHasFolder(file)) {
				if (DocumentsOrganization.documentIsTrashed(file)) {
					mode = ACTION_MODE.TRASH;
				} else {
					mode = ACTION_MODE.REMOVE;
				}
			} else {
				mode = ACTION_MODE.ADD;
			}

			row = bundle.getInt(ROW);
			info = bundle.getString(INFO);
		}
		create = (Button) findViewById(R.id.create);
		cancel = (Button) findViewById(R.id.cancel);
		header = (TextView) findViewById(R.id.header);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		create.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(FolderActionsActivity.this);

				alert.setTitle(getString(R.string.app_name));
				alert.setMessage(getString(R.string.create_folder));

				// Set an EditText view to get user input
				final EditText input = new EditText(FolderActionsActivity.this);
				alert.setView(input);

				alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						// Empty or already existing names are ignored without feedback; on success
						// load() runs again so the new folder appears in the list.
						if (!value.equals("") && !DocumentsOrganization.folderExists(value)) {
							DocumentsOrganization.createFolder(value);
							load();
						}
					}
				});

				alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

				alert.show();

			}
		});
		load();

	}

	/**
	 * Hides create first and leaves options empty, so the list shows folders only in FOLDER and
	 * VIEW modes.
	 */
	private void load() {
		List<String> options = new ArrayList<String>();
		create.setVisibility(View.GONE);

		// Document modes show view_menu, whose share, open and Dropbox buttons act on row through
		// HomeActivity's current instance.
		if (mode == ACTION_MODE.ADD || mode == ACTION_MODE.REMOVE || mode == ACTION_MODE.TRASH) {
			findViewById(R.id.view_menu).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.facebook)).setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					HomeActivity.getInstance().facebookClick(row);
					finish();
				}
			});
			((Button) findViewById(R.id.twitter)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					HomeActivity.getInstance().twitterClick(row);
					finish();
				}
			});

			((Button) findViewById(R.id.email)).setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					HomeActivity.getInstance().emailClick(row);
					finish();
				}
			});

			((Button) findViewById(R.id.open)).setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					HomeActivity.getInstance().openFileAtPositon(row);
					finish();
				}
			});

			((Button) findViewById(R.id.DBBtn)).setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// Uploads only when a session and an API object exist and the session is
					// linked; otherwise it shows a login-needed dialog.
					if (ApplicationSettingsActivity.session != null && ApplicationSettingsActivity.mDBApi != null
							&& ApplicationSettingsActivity.mDBApi.getSession().isLinked()) {
						UploadToDB();
					} else {
						DialogFactory.showInfo(FolderActionsActivity.this, getString(R.string.app_name), getString(R.string.db_needs_login));
					}
				}
			});
			((TextView) findViewById(R.id.info)).setText(info);

			// In ADD, folderaction does not finish; it switches mode to FOLDER and rebuilds this
			// screen so the folder list appears.
			if (mode == ACTION_MODE.ADD) {
				((Button) findViewById(R.id.folderaction)).setText(getString(R.string.add_to_folder));
				((Button) findViewById(R.id.folderaction)).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mode = ACTION_MODE.FOLDER;
						load();
					}
				});
				((Button) findViewById(R.id.delete)).setText(getString(R.string.move_to_trash));
				((Button) findViewById(R.id.delete)).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						DocumentsOrganization.moveToTrash(file);
						finish();
					}
				});

			} else if (mode == ACTION_MODE.REMOVE) {
				((Button) findViewById(R.id.folderaction)).setText(getString(R.string.remove_from) + " " + DocumentsOrganization.documentFolder(file));
				((Button) findViewById(R.id.folderaction)).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						DocumentsOrganization.remove(file);
						finish();
					}
				});

				((Button) findViewById(R.id.delete)).setText(getString(R.string.move_to_trash));
				((Button) findViewById(R.id.delete)).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						DocumentsOrganization.moveToTrash(file);
						finish();
					}
				});

			} else if (mode == ACTION_MODE.TRASH) {
				((Button) findViewById(R.id.folderaction)).setText(getString(R.string.restore_document));
				((Button) findViewById(R.id.folderaction)).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						DocumentsOrganization.remove(file);
						finish();
					}
				});

				((Button) findViewById(R.id.delete)).setText(getString(R.string.delete));
				((Button) findViewById(R.id.delete)).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						ACSMInfo info = new ACSMInfo(file);
						HomeActivity.getInstance().deleteBook(info);
						finish();
					}
				});

			}
		} else {
			findViewById(R.id.view_menu).setVisibility(View.GONE);
		}

		// title is overwritten here, so the header reads select_folder in both picker modes.
		if (mode == ACTION_MODE.FOLDER || mode == ACTION_MODE.VIEW) {
			title = getString(R.string.select_folder);
			create.setVisibility(View.VISIBLE);
			options = DocumentsOrganization.getFolders();
		}

		// Only VIEW adds the fixed All documents and Trash entries; each stores its special folder
		// name in Settings before returning it.
		if (mode == ACTION_MODE.VIEW) {
			findViewById(R.id.alldocuments_seperator).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.alldocuments)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.alldocuments)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Log.i(this, "kani onclick kai vazi: DocumentsOrganization.ALLDOCS");
					Intent i = new Intent();
					i.putExtra(SELECTED_FOLDER, "$ALLDOCS$");
					setResult(RESULT, i);
					Settings.currentFolder = "$ALLDOCS$";
					Settings.saveSettings(FolderActionsActivity.this);
					finish();
				}
			});

			findViewById(R.id.trashfolder_seperator).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.trashfolder)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.trashfolder)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Log.i(this, "kani onclick kai vazi: DocumentsOrganization.TRASH");
					Intent i = new Intent();
					i.putExtra(SELECTED_FOLDER, "$TRASH$");
					setResult(RESULT, i);
					Settings.currentFolder = "$TRASH$";
					Settings.saveSettings(FolderActionsActivity.this);
					finish();
				}
			});

		} else {
			findViewById(R.id.alldocuments_seperator).setVisibility(View.GONE);
			((Button) findViewById(R.id.alldocuments)).setVisibility(View.GONE);
			findViewById(R.id.trashfolder_seperator).setVisibility(View.GONE);
			((Button) findViewById(R.id.trashfolder)).setVisibility(View.GONE);
		}

		// Without user folders there is nothing below All documents, so its separator is hidden.
		if (options.size() == 0) {
			findViewById(R.id.alldocuments_seperator).setVisibility(View.GONE);
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, options);
		getListView().setAdapter(adapter);
		header.setText(title);
	}

	/**
	 * Reapplies the header and list from the static fields set by the last load.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		header.setText(title);
		getListView().setAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		String selected = (String) getListView().getItemAtPosition(position);

		if (mode == ACTION_MODE.ADD) {
			if (selected.equals(getString(R.string.add_to_folder))) {
				mode = ACTION_MODE.FOLDER;
				load();
			} else if (selected.equals(getString(R.string.move_to_trash))) {
				DocumentsOrganization.moveToTrash(file);
				finish();
			}
		} else if (mode == ACTION_MODE.REMOVE) {
			if (selected.startsWith(getString(R.string.remove_from))) {
				DocumentsOrganization.remove(file);
			} else if (selected.equals(getString(R.string.move_to_trash))) {
				DocumentsOrganization.moveToTrash(file);
			}
			finish();
		} else if (mode == ACTION_MODE.TRASH) {
			if (selected.equals(getString(R.string.restore_document))) {
				DocumentsOrganization.remove(file);
			} else if (selected.equals(getString(R.string.delete))) {
				DocumentsOrganization.remove(file);
				Intent i = new Intent();
				i.putExtra(DOCUMENT_FILE, file);
				setResult(RESULT, i);
			}
			finish();
		} else if (mode == ACTION_MODE.FOLDER) {
			// FOLDER mode moves the document into the tapped folder and closes.
			DocumentsOrganization.moveToFolder(file, selected);
			finish();
		} else if (mode == ACTION_MODE.VIEW) {
			// VIEW mode saves the tapped folder as the current folder before returning it to the
			// caller.
			Settings.currentFolder = selected;
			Settings.saveSettings(this);
			Intent i = new Intent();
			Log.i(this, "vazi " + selected + " sto SELECTED_FOLDER");
			i.putExtra(SELECTED_FOLDER, selected);
			setResult(RESULT, i);
			finish();
		}
	}

	/**
	 * Starts an UploadToDB task with the shared Dropbox API object and the current document file.
	 */
	private void UploadToDB() {

		UploadToDB upTaskDB = new UploadToDB(this, ApplicationSettingsActivity.mDBApi, file);
		upTaskDB.execute();
	}

	public static FolderActionsActivity getInstance() {
		return instance;
	}

}
