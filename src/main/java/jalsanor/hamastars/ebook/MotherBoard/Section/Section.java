/*
 * Base class for page sections: a RelativeLayout holding a section dictionary plus hooks that do
 * nothing here, for scaling, media, whiteboard, saving and user-added objects. Subclasses override
 * only the hooks they need. Every getter here returns null, so callers must expect null from a
 * section that does not override it.
 */
package jalsanor.hamastars.ebook.MotherBoard.Section;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;

public class Section extends RelativeLayout  implements ScaleAbleObject{

	/**
	 * Section attributes keyed by name; FlashSection fills it from its constructor argument.
	 */
	protected HashMap<String, Object> sectionDictionary;

	public Section(Context context) 
	{
		super(context);

	}

	public void reScaling(int width,int height)
	{
	
	}

	public Bitmap getImage()
	{
		return null;
	}

	/**
	 * release and releaseWhiteboardObject both go through releaseMedia, so overriding releaseMedia
	 * alone covers both.
	 */
	public void release()
	{
		releaseMedia();
	}
	public void releaseWhiteboardObject()
	{
		releaseMedia();
	}

	public void releaseSearchObject()
	{

	}

	public void releaseIntroductionView()
	{

	}

	public void releaseAdditionalFileObject(String imageSource)
	{

	}

	public void autoPlayMedia()
	{

	}

	public void autoPlayMovie()
	{

	}

	public List<LayoutParams> getVideoPosition()
	{
		return null;
	}


	public void stopMedia()
	{

	}
	
	public void releaseMedia()
	{

	} 

	public void releaseVideo()
	{

	} 
	
	public void releaseAdditionalObject()
	{

	}

	public String getIdentifier()
	{
		return null;
	}
	public String getImagePath()
	{
		return null;
	}


	public void enableDraw()
	{
	}
	
	public List<HashMap<String, Object>> save(){
		return null;
	}

	public void initialUserCreateObjectDicArr(List<HashMap<String, Object>> userCreateObjectDicArr)
	{

	}
	
	public void releaseUserCreateObject()
	{

	}

	public void releasePictureObject()
	{

	}

    public void reStoreObject()
    {

    }
	
    public void syncWhiteBoradObject(String identifier, String ttsString)
    {

    }
    
    public void addExternalPicture(String filePath)
    {

    }
    public void addExternalVideo(String filePath)
    {

    }	
    public void addAudioMemoObject(String filePath)
    {

    }
}
