/*
 * Places a picture scroller inside this relative layout, at a position and size stored as ratios
 * of a reference target size read from an attribute map. It also loads the images and configures
 * the scroller. Call setAttributeDictionary and intital before parseXml, because parseXml reads
 * both the map and the parent size. parseXml builds the scroller, its adapter and the index-to-ID
 * maps that the click listener later reads. reScaling reuses the stored ratios to resize this
 * layout and the items without parsing the map again.
 */
package jalsanor.hamastars.ebook.WhiteBoardObject.pictureScroll.CoverFlow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jalsanor.hamastars.ebook.Interface.ScaleAbleObject;
import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class CoverFlowObject extends RelativeLayout implements ScaleAbleObject
{
	final String DEV = "CoverFlowObject";

	private Context context = null;
	public int page;
	private CoverFlow coverFlow = null;

	public RelativeLayout.LayoutParams layoutParams = null;
	public int parentWidth = 0;
	public int parentHeight = 0;

	/**
	 * Bounds divided by InitialTargetSize, so they scale to any parent. For example, X 100 over a
	 * width of 1000 gives 0.1, so a 2000-wide parent gets a left margin of 200.
	 */
	private double scaleX = 0;
	private double scaleY = 0;
	private double scaleW = 0;
	private double scaleH = 0;

	/**
	 * Image size as a fraction of the target size; reScaling turns it into the adapter's item
	 * width and height.
	 */
	private double scalePicW = 0;
	private double scalePicH = 0;

	// xml 中的设定值
	protected HashMap<String, Object> attributeDictionary = null;
	private String type;
	private float tilt;
	private float spacing;
	/**
	 * Only the exact value 1 turns on endless scrolling, both in the adapter count and in click
	 * index mapping.
	 */
	private float wrap; // 是否无穷循环

	double outX, outY;

	// 图片
	private List<Object> XFileNameList = null;

	private CustomCoverFlowAdapter coverFlowAdapter = null;
	private Drawable[] imageArray = null; // cover 内的图片
	/**
	 * Both maps are keyed by the entry's index in XFileNameList, which is also the image index
	 * that clicks resolve to.
	 */
	private HashMap<Integer, String> AdditionalFileObjectIDDic;
	private HashMap<Integer, String> IntroductionObjectIDDic;

	public ImageSection imageSection;

	public CoverFlowObject(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * 给入 xml中的设定值
	 * @param dic
	 */
	public void setAttributeDictionary(HashMap<String, Object> dic)
	{
		attributeDictionary = dic;
	}

	/**
	 * Stores the parent size that parseXml multiplies the ratios by.
	 */
	public void intital(int parentWidth, int parentHeight)
	{
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public void parseXml()
	{
		String functionName = "parseXml";

		layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

		// Every key read here must be present and parse as a number.
		scaleX =
			Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.X").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleY =
			Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Location.Y").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());
		scaleW =
			Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Width").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scaleH =
			Double.parseDouble(attributeDictionary.get("BoundaryPoint.Bounds.Size.Height").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

		layoutParams.leftMargin = (int)(parentWidth * scaleX);
		layoutParams.topMargin = (int)(parentHeight * scaleY);
		layoutParams.width = (int)(parentWidth * scaleW);
		layoutParams.height = (int)(parentHeight * scaleH);
		setLayoutParams(layoutParams);

		if (attributeDictionary.containsKey("XFileNameList"))
		{
			XFileNameList = (List)attributeDictionary.get("XFileNameList");
		}

		if (attributeDictionary.containsKey("ScrollType"))
		{
			type = attributeDictionary.get("ScrollType").toString();
		}

		scalePicW =
			Double.parseDouble(attributeDictionary.get("ImageSize.Width").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Width").toString());
		scalePicH =
			Double.parseDouble(attributeDictionary.get("ImageSize.Height").toString())
				/ Double.parseDouble(attributeDictionary.get("InitialTargetSize.Height").toString());

		if (XFileNameList != null && XFileNameList.size() > 0)
		{
			imageArray = new Drawable[XFileNameList.size()];
			AdditionalFileObjectIDDic = new HashMap<Integer, String>();
			IntroductionObjectIDDic = new HashMap<Integer, String>();

			for (int i = 0; i < XFileNameList.size(); i++)
			{
				// Each list entry is a map. An entry without XFileName leaves its drawable slot
				// null.
				HashMap<String, Object> dic = (HashMap)XFileNameList.get(i);

				if (dic.containsKey("XFileName"))
				{
					String fName = dic.get("XFileName").toString();

					Bitmap bitmap = Main.loader.LoadImage(fName);
					imageArray[i] = new BitmapDrawable(bitmap);
				}

				// An entry that has an AdditionalFileObjectID is not also recorded under
				// IntroductionObjectID.
				if (dic.containsKey("AdditionalFileObjectID"))
				{
					AdditionalFileObjectIDDic.put(i, dic.get("AdditionalFileObjectID").toString());
				}
				else if (dic.containsKey("IntroductionObjectID"))
				{
					IntroductionObjectIDDic.put(i, dic.get("IntroductionObjectID").toString());
				}
			}
			DebugMessage.informationLog(DEV, functionName, "imageArray.length=" + imageArray.length);
		}

		coverFlow = new CoverFlow(context);
		addView(coverFlow, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));

		tilt = Float.parseFloat(attributeDictionary.get("Tilt").toString());
		spacing = Float.parseFloat(attributeDictionary.get("Spacing").toString());
		wrap = Float.parseFloat(attributeDictionary.get("Wrap").toString());

		coverFlow.tilt = tilt;

		coverFlowAdapter = new CustomCoverFlowAdapter();
		coverFlowAdapter.coverFlow = coverFlow;

		// Any other ScrollType value leaves both the scroller and the adapter at their default
		// TYPE_COVERFLOW.
		if (type.equals("CoverFlow"))
		{
			coverFlow.type = CoverFlow.TYPE_COVERFLOW;
			coverFlowAdapter.type = CoverFlow.TYPE_COVERFLOW;
		}
		else if (type.equals("InvertedTimeMachine"))
		{
			coverFlow.type = CoverFlow.TYPE_INVERTED_TIME_MACHINE;
			coverFlowAdapter.type = CoverFlow.TYPE_INVERTED_TIME_MACHINE;
		}
		else if (type.equals("TimeMachine"))
		{
			coverFlow.type = CoverFlow.TYPE_TIME_MACHINE;
			coverFlowAdapter.type = CoverFlow.TYPE_TIME_MACHINE;
		}

		// Stores the custom spacing and sets the Gallery spacing to 200. CoverFlow replaces that
		// spacing with a negative value the first time it measures a child.
		coverFlow.setCustomSpacing(spacing);
		coverFlowAdapter.imageArray = imageArray;

		if (wrap == 1f)
		{
			coverFlowAdapter.isInfiniteScrollEnabled = true;
		}
		else
		{
			coverFlowAdapter.isInfiniteScrollEnabled = false;
		}
		coverFlow.setAdapter(coverFlowAdapter);

		// Starts near the middle of the endless range, rounded down to a multiple of the image
		// count, so the first item shows image 0 and the user can scroll either way. For example,
		// with 4 images: 1073741823 minus 3 gives 1073741820.
		if (wrap == 1f)
			coverFlow.setSelection((Integer.MAX_VALUE / 2) - ((Integer.MAX_VALUE / 2) % imageArray.length));
		else
			coverFlow.setSelection(0);

		coverFlow.setOnItemClickListener(itemClickListener);

	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
			// Clicks do nothing until setImageSection has been called.
			if (imageSection != null)
			{
				// Reduces the endless position to an image index in the same way the adapter's
				// modulo does.
				if (wrap == 1f)
					arg2 = arg2 % imageArray.length;
				// IDs of both kinds are opened through openAdditionalFileObject; an
				// additional-file ID is checked first.
				if (AdditionalFileObjectIDDic.containsKey(arg2))
				{
					imageSection.openAdditionalFileObject(AdditionalFileObjectIDDic.get(arg2));
				}
				else if (IntroductionObjectIDDic.containsKey(arg2))
				{
					imageSection.openAdditionalFileObject(IntroductionObjectIDDic.get(arg2));
				}

			}

		}
	};

	public void setOutXY(double x, double y)
	{
		this.outX = x;
		this.outY = y;
	}

	public void setImageSection(ImageSection sec)
	{
		imageSection = sec;
	}

	/**
	 * Needs parseXml to have run first. It changes the same layoutParams object that was set
	 * earlier. Resetting childWidth to -1 makes CoverFlow measure a child again and recompute its
	 * spacing. notifyDataSetChanged rebuilds the items at the new image size.
	 */
	@Override
	public void reScaling(int width, int height)
	{
		layoutParams.leftMargin = (int)(width * scaleX);
		layoutParams.topMargin = (int)(height * scaleY);
		layoutParams.width = (int)(width * scaleW);
		layoutParams.height = (int)(height * scaleH);

		coverFlow.childWidth = -1;
		coverFlowAdapter.imageWidth = (int)(width * scalePicW);
		coverFlowAdapter.imageHeight = (int)(height * scalePicH);

		coverFlowAdapter.notifyDataSetChanged();
	}

}
