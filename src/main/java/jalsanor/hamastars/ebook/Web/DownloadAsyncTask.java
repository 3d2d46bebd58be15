/*
 * Runs a background loop that cycles a spinner mark through -, \, | and / once a second while the
 * public bRunning flag is true, publishing each mark for logging on the UI thread and counting the
 * ticks. The caller must set bRunning to true before execute, because the loop checks it first,
 * and set it to false to end the task, which then shows a toast.
 */
package jalsanor.hamastars.ebook.Web;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

import jalsanor.hamastars.ebook.utility.DebugMessage;

public class DownloadAsyncTask extends AsyncTask<Void, String, Void>
{
	String DEV = "DownloadAsyncTask";
	Context context;
	public boolean bRunning;
	private String strRunningMark;
	
	private int totalCount = 0;

	public DownloadAsyncTask(Context context) 
    {
        this.context = context;
    }
	
	// first: -
	// second: \
	// third: |
	// fourth: /
	private String rotateMarking(String currentMarking)
	{
		// The comparisons are by reference and match because each mark comes from these same
		// literals; any other input, null included, falls to the last branch and restarts at "-".
		String nextMarking = "";
		
		if(currentMarking == "-")
			nextMarking = "\\";
		else if(currentMarking == "\\")
			nextMarking = "|";
		else if(currentMarking == "|")
			nextMarking = "/";
		else//"/"
			nextMarking = "-";
		
    	return nextMarking;
	}

	@Override
	protected void onPostExecute(Void result) 
    {
        Toast.makeText(context, "onPostExecute", Toast.LENGTH_LONG).show();
    }

	@Override
	protected void onPreExecute() 
    {
		// Seeds the cycle on the UI thread before the loop runs, so the first published mark is
		// "\".
		strRunningMark = "-";
    }

	@Override
	protected void onProgressUpdate(String... values) 
	{
		String functionName = "onProgressUpdate";
		
		DebugMessage.informationLog(DEV, functionName, values[0] + "");
	}

	@Override
	protected Void doInBackground(Void... params) 
	{
		String functionName = "doInBackground";
        // If bRunning is still false here, the loop body never runs and no progress is published.
        while(bRunning)
        {
            strRunningMark = rotateMarking(strRunningMark);
            publishProgress(strRunningMark);
            SystemClock.sleep(1000);
            totalCount++;
            DebugMessage.informationLog(DEV, functionName, totalCount + "");
        }
        return null;
    }
}
