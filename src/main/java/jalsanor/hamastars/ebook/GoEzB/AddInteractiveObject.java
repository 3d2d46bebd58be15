/*
 * Starts the picture pickers used to fill an embedded object. The target object is stored on the
 * shared GoEzB controller, then an activity is started for a single pick (request code 205) or a
 * multiple pick (206), with the action name built from Config.PackageName.
 */
package jalsanor.hamastars.ebook.GoEzB;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jalsanor.hamastars.ebook.GoEzB.BoardStyle.EmbeddedObject.EmbeddedObject;
import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.Main;

public class AddInteractiveObject
{	
	private Context context = null;

	public AddInteractiveObject(Context context)
	{
		this.context = context;
	}
	
	public void addPicture(EmbeddedObject embeddedObject) 
	{
		Main.controller.goezbController.currentEmbeddedObject = embeddedObject;
		// context must be an Activity and release must not have run yet, since it is cast and used
		// here.
		Intent i = new Intent(Config.PackageName + ".ACTION_PICK");
		((Activity)context).startActivityForResult(i, 205); 
	}
	
	public void addPictureScroll(EmbeddedObject embeddedObject) 
	{
		Main.controller.goezbController.currentEmbeddedObject = embeddedObject;
		Intent i = new Intent(Config.PackageName + ".ACTION_MULTIPLE_PICK");
		((Activity)context).startActivityForResult(i, 206);
	}
	
	public void release()
	{
		context = null;
	}
}
