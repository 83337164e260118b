package com.tallelor.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tallelor.android.adapters.DBFileListAdapter;
import com.tallelor.android.dropbox.ClickTask;
import com.tallelor.android.dropbox.ClickTask2;
import com.tallelor.android.dropbox.ClickTask3;
import com.tallelor.android.dropbox.DownloadFile;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/** 
 *
 * This class displays a list to the screen an it is responsible for the interaction with dropbox folders
 * 
 */
public class DBFilesListActivity extends Activity {
	/**
	 * These fields are static, so the list, path stack and dialogs outlive this activity and are
	 * shared with the Dropbox tasks and any later instance.
	 */
	public static ListView dblistView;  
	public static DBFileListAdapter adapter;
	public static String currentPath;
	private Button closeBtn;
	public static Button bckBtn;
	public static Dialog dialog;
	public static ProgressDialog mDialogActiv;
	public static Boolean insideDE;
	public static String tempPath;
	public static String selectedPath;
	public static DropboxAPI<AndroidAuthSession> mDBApi;
	public static Activity dbFileListActivity;
	public AndroidAuthSession session;
	/**
	 * Holds the folder paths visited, root at the bottom. The top is the folder on screen, and the
	 * back button pops it.
	 */
	public static Stack<String> stack = new Stack<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbfilelistlayout);
		
		mDBApi = ApplicationSettingsActivity.mDBApi;
		
		bckBtn = (Button) findViewById(R.id.bck_button);
		closeBtn = (Button) findViewById(R.id.cls_button);
		dblistView = (ListView) findViewById(R.id.dblist);
		ImageView imageview = (ImageView)findViewById(R.id.DBicon);
	    imageview.setImageResource(R.drawable.dropboximage);
	    dbFileListActivity = this;

		// Because the state is static, a reopened activity resumes at the last folder. It seeds
		// the root only when onBackPressed cleared it or nothing was set yet.
		if(currentPath == null){
			currentPath = "/";			
		}
		if(stack.isEmpty()){
			stack.push("/");
		}
		Log.i("to peek sto oncreate dini", stack.peek() + "");
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			//initiallize dropbox entry
			Entry dirent =  ApplicationSettingsActivity.mDBApi.metadata(stack.peek(), 1000, null, true, null);
			//check if entry is a folder
			if (dirent.isDir) {
				List<Entry> contents = dirent.contents;
			}
			ArrayList<String> files = new ArrayList<String>();
			//fill arraylist with the dropbox entry's contents
			for (Entry ent : dirent.contents) {
				files.add(ent.fileName());
				Log.i("to filename ine",ent.fileName()+"");
			}
			//check to see if the current folder contains the app's dropbox folder
			if (stack.peek().contains(ApplicationSettingsActivity.DROPBOX_FOLDER)) {
				insideDE = true;
			}else{
				insideDE = false;
			}
			//initiallize DBFileListAdapter and set it to the listview
			adapter = new DBFileListAdapter(this, files, insideDE);
			dblistView.setAdapter(adapter);

		} catch (DropboxException e) {
		} 
		checkIfFirstPage(stack.peek().toString());
		//sets an on click listener to the listview
		dblistView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent,final View view,
					int position, long id) {
						Log.i("to currentpath prin trexi to click",currentPath+ "");
						selectedPath = dblistView.getItemAtPosition(position).toString();
						//initiallize tempPath 		
						tempPath =  currentPath +"/"+ selectedPath + "/";
						// This dialog is stored statically because the delete button in
						// dropboxCallbak2 shows it again later.
						mDialogActiv = new ProgressDialog(DBFilesListActivity.this);
						mDialogActiv.setMessage("Please wait...");
						mDialogActiv.setCancelable(false);
						mDialogActiv.show();
						//execute ClickTask
						ClickTask mClickTaskobj = new ClickTask(mDBApi, tempPath,DBFilesListActivity.this);
						mClickTaskobj.execute();
					}	
			});
		
		//sets an on click listener to the close button
		closeBtn.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				finish();

			}});
		//sets an on click listener to the back button
		bckBtn.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				// The button is hidden while the top is "/" or "//", so it is never pressed with
				// only the root on the stack. If it could be, pop would leave the stack empty and
				// peek would throw.
				stack.pop();
				currentPath = stack.peek();
				Log.i("to stackpeek meta to pop ine",stack.peek()+"");
				try{
					Entry dirent =  mDBApi.metadata(stack.peek(), 0, null, true, null);

					//get the dropbox entry's contents and store the filenames to the tempFiles arraylist
					if (dirent.isDir) {
						ArrayList<String> tempFiles = new ArrayList<String>();
						for (Entry ent : dirent.contents) {
							tempFiles.add(ent.fileName());
							Log.i("to filename ine",ent.fileName()+"");
						}
						//checks if stack.peek contains the app's dropbox folder, if it does insideDE is set to true
						if (stack.peek().contains(ApplicationSettingsActivity.DROPBOX_FOLDER)) {
							insideDE = true;
						}else{
							insideDE = false;
						}
						adapter = new DBFileListAdapter(DBFilesListActivity.this, tempFiles,insideDE);
						dblistView.setAdapter(adapter);
					}
				} catch (DropboxException e) {
				} 
				//check to see if the back button is the first page or not
				checkIfFirstPage(stack.peek().toString());
				
			}});	
	}

	//called with the metadata of the clicked entry
	public void dropboxCallbak1(Entry dirent1){
		// ClickTask hands null when the entry could not be read, e.g. it was removed meanwhile.
		if (dirent1 == null) {
			mDialogActiv.dismiss();
			Toast.makeText(this, "Dropbox could not open " + selectedPath, Toast.LENGTH_LONG).show();
			return;
		}
		// Only folders are pushed, so the stack top stays the folder that holds the selected file.
		// ClickTask2 runs in both cases, with tempPath.
		if (dirent1.isDir) {
			currentPath = tempPath;
			//adds tempPath to the top of the stack 			
			stack.push(tempPath);					
			Log.i("dropboxCallbak1", "is a directory");
			
			Log.i("dropboxCallbak1", "is a directory");
		}else{
			Log.i("not a directory", "not a directory");
		}
		
		ClickTask2 mClickTaskobj = new ClickTask2(mDBApi, tempPath,DBFilesListActivity.this, stack);
		mClickTaskobj.execute();
	}
	
	
	//shows the folder contents, or the file dialog when no entry is given
	public void dropboxCallbak2(Entry dirent) {
		// A null entry stands for a selected file here. Instead of a listing, it opens the cancel,
		// download and delete dialog.
		if(dirent!=null){
			//checks if dirent is a directory
			if (dirent.isDir) {   
				Log.i("callback2", "to stackpeek ine" + stack.peek());
				ArrayList<String> tempFiles = new ArrayList<String>();
				//get the dropbox entry's contents and store the filenames to the tempFiles arraylist
				for (Entry ent : dirent.contents) {
					tempFiles.add(ent.fileName());
					Log.i("to filename ine",ent.fileName()+"");
				}
				//checks if stack.peek contains the app's dropbox folder, if it does insideDE is set to true
				if (stack.peek().contains(ApplicationSettingsActivity.DROPBOX_FOLDER)) {
					insideDE = true;
				}else{
					insideDE = false;
				}
				adapter = new DBFileListAdapter(this, tempFiles, insideDE);
				dblistView.setAdapter(adapter);
			}else{
				Log.i("callback2", "plisiazi to dialog");

			}
		}else{
			//initiallize the dialog object
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dbdialog);	

			Button button_CNL = (Button) dialog.findViewById(R.id.buttonCNL);
			Button button_DLD = (Button) dialog.findViewById(R.id.buttonDLD);
			Button button_DLT = (Button) dialog.findViewById(R.id.buttonDLT);

			dialog.show();  
			//On click events for different dialog buttons
			button_DLD.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View v) {
					downloadFile();
				}});

			button_CNL.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View v) {
					dialog.dismiss();
				}});

			button_DLT.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// This reuses the progress dialog made in the list click. That click always
					// runs before this dialog can appear.
					mDialogActiv.show();
					
					ClickTask3 mClickTaskobj = new ClickTask3(mDBApi, tempPath, DBFilesListActivity.this,DBFilesListActivity.this);
					mClickTaskobj.execute();
				}});
		}
		checkIfFirstPage(stack.peek().toString());
		
	}
	//hides the back button when the top of the stack is the root folder
	private void checkIfFirstPage(String currentStackValue){
		// The parameter is not used. The check always reads the stack top directly.
		String btnCheckString1 = stack.peek().toString();
		String btnCheckString2 = "/";
		String btnCheckString3 = "//";
		Log.i("stackpeek otan checkari gia to koympi sto resume", stack.peek().toString() + "");
		// "//" is tested as well as "/" because the paths built by concatenation above can produce
		// a doubled slash.
		if(btnCheckString1.equals(btnCheckString2) || btnCheckString1.equals(btnCheckString3) ){
			bckBtn.setVisibility(View.INVISIBLE);
		}else{
			bckBtn.setVisibility(View.VISIBLE);
		}
	}
	
//	start download file
	public void downloadFile(){
			// The folder path already ends with "/". For example, "//Books/" + "a.pdf" gives
			// "//Books/a.pdf".
			DownloadFile downloadFile = new DownloadFile(this,mDBApi, stack.peek() + selectedPath, selectedPath);
			Log.i("to stackpeek poy stelno sto download ine", stack.peek()+"");
			Log.i("to selected poy stelno sto download ine", selectedPath+"");
			downloadFile.execute();
	}
	
	@Override
	public void onBackPressed() {
		// Clearing the static stack and path makes the next launch start again at the root instead
		// of the last folder.
		if(stack != null && currentPath !=null){
			stack.clear();
			currentPath = null;
		}
	    finish();
	}
	
}
