/*
 * Builds an in-layout dialog with four buttons (media library, camera, document, cancel) and turns
 * each choice into an activity request sent through the hosting Activity's startActivityForResult.
 * Request codes 200 and 203 pick an image or a video, 199 and 198 capture a photo or a video, and
 * 207 picks a document. The constructor lays the buttons out inside a BasicDialogView, measures
 * the dialog, then gives its size to the buttons before the first setSize pass. Every choice,
 * including cancel, ends in hide, which detaches all children, clears the stored references and
 * clears the parent's sourceSelectionView field, so each instance serves one selection only.
 */
package jalsanor.hamastars.ebook.B2B.QnA;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BasicDialogView;
import jalsanor.hamastars.ebook.view.BlackTextButton;

/**
 * Description: This class is used to provide a dialog allowing selection of the source of the photo, video or document
 */
public class SourceSelectionView extends RelativeLayout {

	/**
	 * Used both to build views and to launch activities, so it must be an Activity; release sets
	 * it to null, which is why every click handler starts its activity before calling hide.
	 */
	private Context context = null; //record activity
	/**
	 * Kept so release can clear the parent's field that points at this view.
	 */
	private QnANewPostView qnaNewPostView = null; //record the parent that create this object
	/**
	 * Set from CheckDeviceLayout.scaledRatioByDpi and multiplied into pixel gaps, e.g. a ratio of
	 * 1.5 turns the 10-unit gap into 15 pixels.
	 */
	private float scaledRatio = 1;  //purpose of this obj is to adjust all size base on this ration. it is bigger means the layout image need to be bigger, vise versa
	/**
	 * When false, the media library and camera menus offer only the picture entry.
	 */
	private boolean isVideoEnabled = true; //check wether media from video is allowed
	
	//layout
	private BasicDialogView dialogView = null;
	private BlackTextButton mediaLibraryButton = null;
	private BlackTextButton cameraButton = null;
	private BlackTextButton fileButton = null;
	private BlackTextButton cancelButton = null;
	
	/**
	 * The buttons are added top to bottom in a vertical LinearLayout centred in the dialog's
	 * content area; each has a bottom gap and the first also has a top gap, so the spacing above
	 * the first button matches the spacing between all of them.
	 */
	public SourceSelectionView(Context context, QnANewPostView qnaNewPostView) {
		super(context);
		
		//passed from context
		this.context = context;
		this.qnaNewPostView = qnaNewPostView;
		
		int verticalGap;
		// Handed to each button's setButtonWidth before any scaling.
		int buttonWidth = 110;
		int dialogWidth;
		int dialogHeight;
		
		//calculate the real ratio that need to use
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		//calculate suitable value for vertical gap
		verticalGap = (int)(10 * scaledRatio);
		
		// Starts from an empty layout so the dialog is the only child.
		removeAllViews();
		
		dialogView = new BasicDialogView(context);
		dialogView.setTitle(Utility.getString("sourceSelection","選擇來源"));
		RelativeLayout.LayoutParams dialogViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(dialogView, dialogViewParams);
		
		LinearLayout dialogContentLinearLayout = new LinearLayout(context);
		dialogContentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams dialogContentLinearLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		dialogContentLinearLayoutParams.gravity = Gravity.CENTER;
		dialogView.getContent().addView(dialogContentLinearLayout, dialogContentLinearLayoutParams);
		
		mediaLibraryButton = new BlackTextButton(context, Utility.getString("mediaLibrary", "媒體櫃相簿"));
		// A placeholder parent size of 1 by 1 is used because the dialog has not been measured
		// yet.
		mediaLibraryButton.setParentSize(1, 1);
		mediaLibraryButton.setParentBoundedSize(2000, 2000);
		mediaLibraryButton.setButtonWidth(buttonWidth);
		mediaLibraryButton.setOnClickListener(mediaLibraryButtonClick);
		LinearLayout.LayoutParams mediaLibraryButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mediaLibraryButtonParams.bottomMargin = verticalGap;
		mediaLibraryButtonParams.topMargin = verticalGap;
		dialogContentLinearLayout.addView(mediaLibraryButton, mediaLibraryButtonParams);
		
		cameraButton = new BlackTextButton(context, Utility.getString("camera", "相機"));
		cameraButton.setParentSize(1, 1);
		cameraButton.setParentBoundedSize(2000, 2000);
		cameraButton.setButtonWidth(buttonWidth);
		cameraButton.setOnClickListener(cameraButtonClick);
		LinearLayout.LayoutParams cameraButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cameraButtonParams.bottomMargin = verticalGap;
		dialogContentLinearLayout.addView(cameraButton, cameraButtonParams);
		
		fileButton = new BlackTextButton(context, Utility.getString("docFile", "文件"));
		fileButton.setParentSize(1, 1);
		fileButton.setParentBoundedSize(2000, 2000);
		fileButton.setButtonWidth(buttonWidth);
		fileButton.setOnClickListener(fileButtonClick);
		LinearLayout.LayoutParams fileButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fileButtonParams.bottomMargin = verticalGap;
		dialogContentLinearLayout.addView(fileButton, fileButtonParams);
		
		cancelButton = new BlackTextButton(context, Utility.getString("cancelMsg", "取消"));
		cancelButton.setParentSize(1, 1);
		cancelButton.setParentBoundedSize(2000, 2000);
		cancelButton.setButtonWidth(buttonWidth);
		cancelButton.setOnClickListener(cancelButtonClick);
		LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cancelButtonParams.bottomMargin = verticalGap;
		dialogContentLinearLayout.addView(cancelButton, cancelButtonParams);
		
		dialogView.calculateNonScaledSize();
		dialogWidth = dialogView.getDialogWidth();
		dialogHeight = dialogView.getDialogHeight();
		
		// The dialog size is read only after all four buttons are added, and it replaces the 1 by
		// 1 placeholder parent size on each button.
		mediaLibraryButton.setParentSize(dialogWidth, dialogHeight);
		cameraButton.setParentSize(dialogWidth, dialogHeight);
		fileButton.setParentSize(dialogWidth, dialogHeight);
		cancelButton.setParentSize(dialogWidth, dialogHeight);
		
		// set size of all the layout as full size
		setSize();
	}
	
	/**
	 * 	Description: set the size of the layout
	 */
	public void setSize() {
		//call fit to scale and flush the size
		mediaLibraryButton.setSize();
		cameraButton.setSize();
		fileButton.setSize();
		cancelButton.setSize();
		// Runs at the end of the constructor and again on every show; it needs the buttons and the
		// dialog to still be set, so it cannot run after release has cleared them.
		dialogView.setSize();
	}
	
	/**
	 *	Description: This function shows the layout
	 */
	public void show() {
		
		//refresh the size before showing
		setSize();
		this.setVisibility(View.VISIBLE);
	}
	
	/**
	 *	Description: This function should be called to let you hide the view
	 */
	public void hide() {
		// After this the view is GONE and release has emptied it, so a new SourceSelectionView
		// must be built to select again.
		this.setVisibility(View.GONE);
		release();
	}
	
	/**
	 * 	Description: cancel the dialog
	 */
	private View.OnClickListener cancelButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel launches nothing; it only hides and releases this view.
			hide();
		}
	};
	
	/**
	 * 	Description: media library button click
	 */
	private View.OnClickListener mediaLibraryButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Makes sure QnA.fileFolderPath exists before any choice is offered; file names are
			// appended to it directly, so the path is expected to end with a separator.
			File fileFolder = new File(QnA.fileFolderPath);
			//create folder if it is not existed
			if(!fileFolder.exists())
				fileFolder.mkdirs();
			
			// A second, system AlertDialog asks for a picture or a video; its entries are plain
			// TextViews stacked vertically on a white background.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final AlertDialog dialog = builder.create();
			dialog.setTitle(Utility.getString("selectType","選擇類型"));
		   	
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setBackgroundColor(Color.WHITE);
		
			TextView textViewPhoto = new TextView(context);
			textViewPhoto.setText(Utility.getString("pictureFile", "圖片"));
			textViewPhoto.setTextColor(Color.BLACK);
			textViewPhoto.setGravity(Gravity.CENTER);
			textViewPhoto.setTextSize(25);
			textViewPhoto.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					// Request code 200 marks a picked image when the result returns to the
					// Activity; the activity is started before hide because hide clears context.
					Intent mediaChooser = new Intent(Intent.ACTION_PICK);
					mediaChooser.setType("image/*");
					((Activity)context).startActivityForResult(mediaChooser, 200);

					// This view is released first; the AlertDialog is still reachable through the
					// captured final local, so it can be cancelled afterwards.
					hide();
										
					dialog.cancel();
				}
			});
			linearLayout.addView(textViewPhoto);
			
			if (isVideoEnabled) {
				TextView textViewVideo = new TextView(context);
				textViewVideo.setText(Utility.getString("videoFile", "影片"));
				textViewVideo.setTextColor(Color.BLACK);
				textViewVideo.setGravity(Gravity.CENTER);
				// The video entry gets a top padding of 10 scaled units so it sits apart from the
				// picture entry.
				textViewVideo.setPadding(0, (int) (10 * scaledRatio), 0, 0);
				textViewVideo.setTextSize(25);
				textViewVideo.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						
						Intent mediaChooser = new Intent(Intent.ACTION_PICK);
						// Request code 203 marks a picked video.
						mediaChooser.setType("video/*");
						((Activity)context).startActivityForResult(mediaChooser, 203);
			
						hide();
						
						dialog.cancel();
					}
				});
				linearLayout.addView(textViewVideo);
			}
			
			dialog.setView(linearLayout);
			// With no cancel listener, dismissing this menu leaves the source selection view
			// showing and launches nothing.
			dialog.setOnCancelListener(null);
			dialog.show();
		}
	};
	
	/**
	 * 	Description: camera button click
	 */
	private View.OnClickListener cameraButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Here the folder must exist because the photo capture below writes into it.
			File fileFolder = new File(QnA.fileFolderPath);
			//create folder if it is not existed
			if(!fileFolder.exists())
				fileFolder.mkdirs();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final AlertDialog dialog = builder.create();
			dialog.setTitle(Utility.getString("selectType","選擇類型"));
           
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setBackgroundColor(Color.WHITE);
		
			TextView textViewPhoto = new TextView(context);
			textViewPhoto.setText(Utility.getString("photo", "拍照"));
			textViewPhoto.setTextColor(Color.BLACK);
			textViewPhoto.setGravity(Gravity.CENTER);
			textViewPhoto.setTextSize(25);
			textViewPhoto.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					//set the file where the taken photo will be saved
					Uri outputFileUri = Uri.fromFile(new File(QnA.fileFolderPath + "upload.jpg"));
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	
					// The camera app is told through a file Uri to write the photo to upload.jpg
					// in QnA.fileFolderPath, so each capture overwrites the previous one; request
					// code 199 marks the result.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			
					((Activity)context).startActivityForResult(intent, 199);
		
					hide();
					
					dialog.cancel();
				}
			});
			linearLayout.addView(textViewPhoto);
			
			if (isVideoEnabled) {
				TextView textViewVideo = new TextView(context);
				textViewVideo.setText(Utility.getString("video", "錄影"));
				textViewVideo.setTextColor(Color.BLACK);
				textViewVideo.setGravity(Gravity.CENTER);
				textViewVideo.setPadding(0, (int) (10 * scaledRatio), 0, 0);
				textViewVideo.setTextSize(25);
				textViewVideo.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
					
						// No output location is given here, so the video stays wherever the camera
						// app stores it; request code 198 marks the result.
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						
						((Activity)context).startActivityForResult(intent, 198);
						
						hide();
						
						dialog.cancel();
					}
				});
				linearLayout.addView(textViewVideo);
			}
			
			dialog.setView(linearLayout);
			dialog.setOnCancelListener(null);
			dialog.show();
		}
	};
	
	/**
	 * 	Description: file button click
	 */
	private View.OnClickListener fileButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			//let the user pick a document
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// accept any type, narrowed by the mime types below
			intent.setType("*/*");
			// The chooser accepts any type, but these extra MIME types limit it to PDF,
			// PowerPoint, Word and Excel documents in both their legacy and Office Open XML forms.
			String[] mimetypes = { "application/pdf",
					"application/vnd.ms-powerpoint",
					"application/vnd.openxmlformats-officedocument.presentationml.presentation",
					"application/msword",
					"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
					"application/vnd.ms-excel",
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"};
			intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

			((Activity)context).startActivityForResult(intent, 207);
	
			// There is no intermediate menu, so the view is hidden right after the picker launches
			// with request code 207.
			hide();
			
		}
	};
	
	/**
	 * 	Description: call this function to remove every view in the layout and release the references
	 */
	private void release() {
		
		//set every view in this layout to null
		this.removeAllViews();
		
		// Cleared so this view keeps no reference to the Activity or its widgets once hidden.
		context = null;
		dialogView = null;
		mediaLibraryButton = null;
		cameraButton = null;
		cancelButton = null;
		// The parent's handle to this view is cleared before the parent reference is dropped,
		// because qnaNewPostView is needed to reach that field.
		qnaNewPostView.sourceSelectionView = null;
		qnaNewPostView = null;
	}
}
