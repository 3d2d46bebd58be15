/*
 * Builds a full-screen panel that lists imported files and lets the user attach one to a
 * QnANewPostView or delete it. The constructor builds a title bar, scans
 * InfoPath.importedFileRootPath once and adds a FileView row for each file whose extension is one
 * of seven listed values. Row clicks set currentSelectedFileIndex and move the blue selection
 * mask, and the OK and delete buttons act on that index. Hiding the panel releases every child,
 * bitmap and reference, including the post view's fileListView link, so a hidden instance cannot
 * be shown again.
 */
package jalsanor.hamastars.ebook.B2B.ImportFile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.B2B.Information.InfoPath;
import jalsanor.hamastars.ebook.B2B.LocalUtility;
import jalsanor.hamastars.ebook.B2B.QnA.QnA;
import jalsanor.hamastars.ebook.B2B.QnA.QnANewPostView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.FileOperation;
import jalsanor.hamastars.ebook.utility.ImportingBookOperation;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.BlackTextButton;

public class FileListView extends LinearLayout{

	private String TAG = "FileListView";
	
	private Context _context = null;
	
	private QnANewPostView _qnaNewPostView = null;
	
	private RelativeLayout barLayout = null;	// Title bar of the view.
	private BlackTextButton backButton = null;		// Back button.
	private BlackTextButton okButton = null;		// Ok button.
	private BlackTextButton deleteButton = null;	// Delete button.
	
	private ScrollView fileListScrollView = null;	// The file scroll viewl.
	private LinearLayout fileListLayout = null;		// The file list layout, in the scroll view.
	private List<FileView> fileViewList = null;		// File list in this view.
	
	/**
	 * Base cover edge and row margin in unscaled units, multiplied once by the DPI ratio in the
	 * constructor.
	 */
	private int fileCoverSize = 80;
	private int fileViewGap = 5;
	
	/**
	 * Index into fileViewList of the highlighted row; starts at 0 to match the mask set on the
	 * first matched file.
	 */
	private int currentSelectedFileIndex = 0;
	private float scaledRatio = 1.0f;
	
	/** Constructor.
	 * @param context
	 * @param qnaNewPostView
	 */
	public FileListView(Context context, QnANewPostView qnaNewPostView) {
		super(context);
		_context = context;
		_qnaNewPostView = qnaNewPostView;
		
		scaledRatio = CheckDeviceLayout.scaledRatioByDpi();
		// Compound assignment truncates back to int, e.g. a ratio of 1.5 gives a cover of 120 and
		// a gap of 7 (7.5 truncated).
		fileCoverSize *= scaledRatio;
		fileViewGap *= scaledRatio;
		
		// Consuming every touch stops taps from reaching views that lie under this panel.
		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		this.setOrientation(LinearLayout.VERTICAL);
		
		barLayout = new RelativeLayout(context);
		barLayout.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap("selling_topBanner.png", Bitmap.Config.ARGB_8888)));
		barLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.addView(barLayout);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		barParams.topMargin = (int)(3 * scaledRatio);
		barParams.bottomMargin = (int)(3 * scaledRatio);
		TextView titleLabel = new TextView(context);
		titleLabel.setText(Utility.getString("sourceSelection", "選擇來源"));
		titleLabel.setTextSize(23);
		titleLabel.setTextColor(Color.WHITE);
		barLayout.addView(titleLabel, barParams);
		
		LinearLayout leftButtonLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		barLayout.addView(leftButtonLayout, leftLayoutParams);
		// Back discards the panel without changing the post view, and hide also releases it.
		backButton = Utility.createBarButton(context, barLayout, Utility.getString("back", "返回"), null, leftButtonLayout);
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		LinearLayout rightButtonLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		barLayout.addView(rightButtonLayout, rightLayoutParams);
		deleteButton = Utility.createBarButton(context, barLayout, Utility.getString("deleteMsg", "刪除"), null, rightButtonLayout);
		deleteButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// This guard makes the button do nothing on an empty list, where size - 1 is -1
				// and the index 0 is larger.
				if (currentSelectedFileIndex <= fileViewList.size() - 1) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
					dialog.setTitle(Utility.getString("confirm", "確認"));
					dialog.setMessage(Utility.getString("confirmDeleteMsg", "確定刪除"));
					dialog.setNeutralButton(Utility.getString("cancelMsg", "取消"), null);
					dialog.setPositiveButton(Utility.getString("okMsg", "確定"), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// Deletes the file on disk first, then drops both the row view and its
							// list entry so the two stay aligned by index.
							String originalFilePath = InfoPath.importedFileRootPath + File.separator + fileViewList.get(currentSelectedFileIndex).fileName;
							FileOperation.delFile(originalFilePath);
							
							fileListLayout.removeView(fileViewList.get(currentSelectedFileIndex));
							fileViewList.remove(currentSelectedFileIndex);
							// Clamps the selection after removal: with three rows and index 2
							// deleted, min(2, 1) gives 1, the new last row; when the list becomes
							// empty, min gives -1 and max lifts it back to 0.
							currentSelectedFileIndex = Math.max(0, Math.min(currentSelectedFileIndex, fileViewList.size() - 1));
							// Skipped when the list is now empty, so no mask is shown.
							if (currentSelectedFileIndex <= fileViewList.size() - 1)
								fileViewList.get(currentSelectedFileIndex).selectedMask.setVisibility(View.VISIBLE);
						}
					});
					dialog.show();
				}
			}
		});
		okButton = Utility.createBarButton(context, barLayout, Utility.getString("okMsg", "確定"), null, rightButtonLayout);
		okButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (currentSelectedFileIndex <= fileViewList.size() - 1) {
					String originalFilePath = InfoPath.importedFileRootPath + File.separator + fileViewList.get(currentSelectedFileIndex).fileName;
					// The copy always gets the base name "upload" in the QnA folder, with the
					// encoded extension mapped back through getOriginalExtension.
					String newfilePath = QnA.fileFolderPath + "upload." + LocalUtility.getOriginalExtension(ImportingBookOperation.getExtension(originalFilePath));
					FileOperation.copyFile(originalFilePath, newfilePath);
					
					_qnaNewPostView.attachedFileType = 3;
					// Stores only the part after the last separator, i.e. "upload." plus the
					// extension.
					_qnaNewPostView.attachedOtherFileName = newfilePath.substring(newfilePath.lastIndexOf(File.separator) + 1);
					// The post view's cover button takes the same extension-based cover bitmap
					// that the rows use.
					_qnaNewPostView.fileCoverButton.setBackground(new BitmapDrawable(null, 
							LocalUtility.importedFileCover(ImportingBookOperation.getExtension(originalFilePath))));
					// Hiding after the attach also releases this panel, so picking again needs a
					// new instance.
					hide();
				}
			}
		});
		
		fileListScrollView = new ScrollView(context);
		fileListScrollView.setBackgroundColor(Color.parseColor("#99D9EA"));
		fileListScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.addView(fileListScrollView);
		
		fileListLayout = new LinearLayout(context);
		fileListLayout.setOrientation(LinearLayout.VERTICAL);
		fileListScrollView.addView(fileListLayout);
		
		fileViewList = new ArrayList<FileView>();
		File fileRootFolder = new File(InfoPath.importedFileRootPath);
		// Read once at construction, so files added or removed later are not reflected until a new
		// panel is built.
		File[] fileList = fileRootFolder.listFiles();
		for (int i = 0 ; i < fileList.length ; i++) {
			String fileName = fileList[i].getAbsolutePath().substring(fileList[i].getAbsolutePath().lastIndexOf(File.separator) + 1);
			String extension = ImportingBookOperation.getExtension(fileName);
			// Other files in the folder get no row and stay untouched.
			if (extension.equals("pddaft") || extension.equals("ddoact") || extension.equals("ddoactx") || extension.equals("pdpatt") || 
					extension.equals("pdpattx") || extension.equals("xdlast") || extension.equals("xdlastx")) {
				FileView fileView = new FileView(context, fileName);
				// Highlights the first matched file so the mask agrees with the initial index of
				// 0.
				if (fileViewList.size() == 0)
					fileView.selectedMask.setVisibility(View.VISIBLE);
				fileListLayout.addView(fileView);
				fileViewList.add(fileView);
				
				fileView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						for (int i = 0 ; i < fileViewList.size() ; i++) {
							// Finds the clicked row by identity and hides every other mask, so at
							// most one row is highlighted.
							if (fileViewList.get(i).equals((FileView)v)) {
								((FileView)v).selectedMask.setVisibility(View.VISIBLE);
								currentSelectedFileIndex = i;
							}
							else
								fileViewList.get(i).selectedMask.setVisibility(View.GONE);
						}
					}
				});
			}
		}
		
		setSize();
	}
	
	/** Set view size.
	 * 
	 */
	public void setSize() {
	}
	
	/** Show the view.
	 * 
	 */
	public void show() {
		this.setVisibility(View.VISIBLE);
		setSize();
		this.bringToFront();
	}
	
	/** Hide the view.
	 * 
	 */
	public void hide() {
		this.setVisibility(View.GONE);
		
		release();
	}
	
	/** Release.
	 * 
	 */
	private void release() {
		// Tears down in place; afterwards every field used by the buttons and rows is null.
		this.removeAllViews();
		for ( int i = 0 ; i < fileViewList.size() ; i++)
			fileViewList.get(i).release();
		fileViewList.clear();
		fileViewList = null;
		
		barLayout.removeAllViews();
		barLayout = null;
		backButton = null;
		okButton = null;
		deleteButton = null;
		
		fileListLayout.removeAllViews();
		fileListLayout = null;
		fileListScrollView.removeAllViews();
		fileListScrollView = null;
		
		// Clears the owner's reference so the post view no longer holds this released panel.
		_qnaNewPostView.fileListView = null;
		_qnaNewPostView = null;
		
		_context = null;
	}
	
	/** File view for showing in 'fileListLayout'.
	 *
	 */
	private class FileView extends FrameLayout{
		/**
		 * A horizontal cover-and-name row with a full-size translucent mask stacked on top of it
		 * by the FrameLayout.
		 */
		private LinearLayout coverAndTextLayout = null;
		private ImageView cover = null;
		private TextView fileNameTextView = null;
		private FrameLayout selectedMask = null;
		private String fileName = null;
		
		public FileView(Context context, String fileName) {
			super(context);
			this.fileName = fileName;
			
			coverAndTextLayout = new LinearLayout(context);
			coverAndTextLayout.setOrientation(LinearLayout.HORIZONTAL);
			this.addView(coverAndTextLayout);
			
			cover = new ImageView(context);
			cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
			cover.setImageBitmap(LocalUtility.importedFileCover(ImportingBookOperation.getExtension(fileName)));
			LinearLayout.LayoutParams coverLayoutParams = new LinearLayout.LayoutParams(fileCoverSize, fileCoverSize);
			coverLayoutParams.topMargin = fileViewGap;
			coverLayoutParams.bottomMargin = fileViewGap;
			coverAndTextLayout.addView(cover, coverLayoutParams);
			
			fileNameTextView = new TextView(context);
			// Shows the name without its last extension, e.g. "notes.xdlast" becomes "notes".
			fileNameTextView.setText(fileName.substring(0, fileName.lastIndexOf(".")));
			fileNameTextView.setTextSize(18);
			fileNameTextView.setTextColor(Color.BLACK);
			LinearLayout.LayoutParams fileNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			fileNameTextView.setLayoutParams(fileNameParams);
			fileNameTextView.setGravity(Gravity.CENTER_VERTICAL);
			fileNameTextView.setLines(1);
			fileNameTextView.setEllipsize(TextUtils.TruncateAt.END);
			coverAndTextLayout.addView(fileNameTextView);
			
			selectedMask = new FrameLayout(context);
			selectedMask.setBackgroundColor(Color.parseColor("#0000ff"));
			// The 0.3 alpha keeps the row readable beneath the blue tint.
			selectedMask.setAlpha(0.3f);
			selectedMask.setVisibility(View.GONE);
			this.addView(selectedMask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		private void release() {
			this.removeAllViews();
			
			coverAndTextLayout.removeAllViews();
			coverAndTextLayout = null;
			
			((BitmapDrawable)cover.getDrawable()).getBitmap().recycle();
			cover = null;
			fileNameTextView = null;
			selectedMask = null;
		}
	}
}
