package com.tallelor.android.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.tallelor.android.activities.DBFilesListActivity;
import com.tallelor.android.util.Log;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.DropboxFileInfo;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Asynchronous task to download a book/folder from the user's Dropbox to
 * external storage on the disk.
 * 
 */
public class DownloadFile extends AsyncTask<Void, Long, Boolean> {

    /**
     * The dialog showing the download progress
     */
    private final ProgressDialog mDialog;
    
    /**
     * Dropbox API
     */
    private DropboxAPI<?> mApi;
    
    /**
     * The application's context
     */
    private Context mContext;
    
    /**
     * The path of Dropbox
     */
    private String mPath;
   
    /**
     * The file name
     */
    private String mSelectedFile;
    
    /**
     * The length of the file
     */
    private Long mFileLen;
    
    /**
     * Whether the task was canceled
     */
    private boolean mCanceled;

    /**
     * Class error message
     */
    private String mErrorMsg;
    
    /**
     * Whether the file already exists locally
     */
    public static Boolean exists;

    /**
     * This method provides the necessary initialization for downloading a book from
     * user's Dropbox account. Creates and shows the progress dialog.
     * 
     * @param context
     * @param api
     * @param dropboxPath
     * @param selectedFile
     */
    public DownloadFile(Context context, DropboxAPI<?> api, String dropboxPath, String selectedFile) {
    	
    	/**
    	 * Returns the context of the single, global Application object.
    	 */
        mContext = context.getApplicationContext();
        // The file name is joined onto the local folder path, so it should be a bare name and not
        // a Dropbox path.
        mSelectedFile = selectedFile;
        mApi = api;
        mPath = dropboxPath;

        // The dialog is built with the passed context rather than the application context, because
        // a dialog needs an activity window.
        mDialog = new ProgressDialog(context);
        // The maximum is 100 because onProgressUpdate converts byte counts into percentages.
        mDialog.setMax(100);
        mDialog.setMessage("Downloading...");
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setProgress(0);
        // The listener is empty, so pressing Cancel only closes the dialog; mCanceled is never
        // set.
        mDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Shown from the constructor, so the task must be constructed on the UI thread.
        mDialog.show();
    }

	/**
	 *	This method downloads a given file from Dropbox to external storage. First it creates the path where
	 * we store the downloaded file, by using the external storage directory path (getExternalStorageDirectory),
	 * next it creates the folder "Digital Editions" inside it.
	 *	Then using the <i>.getFile()</i> method the process starts and the content of the file is read,
	 * with the help of <i> FileOutputStream</i> and <i>ProgressListener</i> variables we return a progress
	 * displayed when downloading.
	 * 
 	 * @param Void
	 */
    @Override
    protected Boolean doInBackground(Void... params) {
    	Log.i("DBroulete","doInBackground");
        // mCanceled is never set in this class, so this early return does not happen as the code
        // stands.
        if (mCanceled) {
            return false;
        }
        // Reset on every run because it is static and shared between instances.
        exists = false;
		//gets path of the external storage directory
        String pathToExternalStorage = Environment.getExternalStorageDirectory()
				.toString();
        //constructs the path of the file
		File appDirectory = new File( pathToExternalStorage + "/" + "Digital Editions" );
		
		//if folder doesnt exists, create one
		if (!appDirectory.exists()) {
			// The result of mkdirs is ignored; if it fails, opening the output stream below throws
			// FileNotFoundException.
			appDirectory.mkdirs();
			Log.i("DBroulete", "Folder doesnt exist");
		}

       
        Log.i("mSelectedFile","mSelectedFile"+mSelectedFile);
        File newFile = new File(pathToExternalStorage + "/" + "Digital Editions"  + "/" + mSelectedFile);
        OutputStream out = null;
        Log.i("os edo","os edo");
        // An existing file is kept: the download is aborted and onPostExecute says so.
        if (newFile.exists()){
        	Log.i("DBroulete","Iparxi fakelos me afto to onoma");
        	exists=true;
        	return true;
        }
        
        try {
            out = new BufferedOutputStream(new FileOutputStream(newFile));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            mErrorMsg = "Download failed: " + e1.getMessage();
            return false;
        }

        // Nothing ever writes into this buffer, so the content logged below is always empty.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Fetched first so mFileLen holds the total size before any progress is reported.
            Entry tempFile = mApi.metadata(mPath, 1000, null, true, null);  // file entry
            mFileLen = tempFile.bytes;
            DropboxFileInfo info = mApi.getFile(mPath, null, out ,new ProgressListener() {

                @Override
                public long progressInterval() {

                    // The listener is called at most every 500 milliseconds.
                    return 500;
                }

                @Override
                public void onProgress(long progress, long total) { 
                	// No progress is published when the file already exists, so the bar stays at
                	// 0.
                	if(!exists){
                        publishProgress(progress);
                	}
                }

            });
            Log.i("DBroulete", "The file's rev is: " + info.getMetadata().fileName());
            Log.i("DBroulete", "The file's contents are: " + new String(outputStream.toByteArray()));
        } catch (DropboxException e) {
            Log.e("DBroulete", "Something went wrong while downloading.");
            // No partial or empty book is left in the library.
            newFile.delete();
            mErrorMsg = "Download failed: " + e.getMessage();
            return false;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e("DBroulete", "Could not close the downloaded file.");
            }
        }

        return mCanceled ? false : true;
    }

    /**
     * This method sets the progress of downloading the current file with the help of a
     * progress bar.
     * 
     * @param Long - the current progress value
     */
    @Override
    protected void onProgressUpdate(Long... progress) {	       
    	// Rounds to the nearest percent: 150 of 400 bytes gives 37.5 + 0.5 = 38.
    	int percent = (int)(100.0*(double)progress[0]/mFileLen + 0.5);     
        mDialog.setProgress(percent);	//set the progress bar
    }

    /**
     * This method checks if the downloading the current file has finished successfully
     * and notifies the user if the downloading or any other operation succeeded or failed.
     * 
     * @param Boolean
     */
    @Override
    protected void onPostExecute(Boolean result) {
    	// Closes the dialog first, so it goes away on both success and failure.
    	mDialog.dismiss();
        if (result) {
        	 // exists: the local file was kept and nothing was downloaded.
        	 if (exists){
        		 showToast("File already exists in local Digital Editions folder ,download aborted!");
        		 DBFilesListActivity.dialog.dismiss();
        	 }else{
        		 showToast("File successfully downloaded");
        		 DBFilesListActivity.dialog.dismiss();
        	 }
        } else {
            // Couldn't download it, so show an error
            showToast(mErrorMsg);
        }
    }
    
    /**
     * This method shows the given message
     * 
     * @param String - the message
     */
    private void showToast(String msg) {
        Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        error.show();
    }
}
