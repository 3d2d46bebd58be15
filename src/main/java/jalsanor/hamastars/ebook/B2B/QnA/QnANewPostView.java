/*
 * Builds a full-screen dimmed overlay for writing a new Q&A post or, when blessID is non-empty, a
 * reply. The constructor assembles a stretchable 3x3 background from asset images. The title sits
 * in the top middle piece, and the center piece holds an attachment button, name and message text
 * boxes, and reset, cancel and send buttons. show() sizes everything for the current screen
 * through setSize() and setViewSize(), then resets the inputs; send checks both text fields and
 * passes them, with the public attachment fields, to UploadPost.startZipFile. hide() clears the
 * inputs, hides the view and calls release(), which empties and nulls every child and recycles the
 * bitmaps, so an instance cannot be shown again after hiding.
 */
package jalsanor.hamastars.ebook.B2B.QnA;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import jalsanor.hamastars.ebook.B2B.ImportFile.FileListView;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.GlobalSetting;
import jalsanor.hamastars.ebook.utility.LoadAssetsImage;
import jalsanor.hamastars.ebook.utility.Utility;
import jalsanor.hamastars.ebook.view.RoundedRect;

public class QnANewPostView extends RelativeLayout {
    private final String TAG = "QnANewPostView";

    private Context _context=null;
    /**
     * Holds this view so the anonymous click listeners below can pass it on and add children to
     * it, since `this` inside them is the listener; release() clears it.
     */
    private QnANewPostView qnaNewPostView=null;

    private QnAPost qnaPost=null;

    private QnA qna=null;

    /**
     * Relative asset folder; the nine background pieces are read from its bg subfolder as 01.png
     * to 09.png, and the attachment button image from cameraButton.png.
     */
    private String imageFolderPath ="B2B" +File.separator +"QnA" +File.separator +"newPost" +File.separator;

    private RelativeLayout mainLayout=null;
    private LinearLayout bgLayout=null;
    /**
     * Nine background pieces in row-major order: 0 to 2 are the top row, 3 to 5 the middle row and
     * 6 to 8 the bottom row. Index 1 carries the title, index 4 is the stretchable center that
     * holds all content, and the others keep the border images.
     */
    private FrameLayout[] bgImage=null;
    private LinearLayout totalLayout=null;
    private LinearLayout buttonLayout=null;
    private LinearLayout contentLayout=null;
    private LinearLayout inputLayout=null;
    private TextView title=null;
    public RelativeLayout fileCoverButton=null;
    private QnATextBox userName=null;
    private QnATextBox message=null;
    private RoundedRect resetButton = null;
    private TextView resetButtonText =null;
    private RoundedRect cancelButton = null;
    private TextView cancelButtonText =null;
    private RoundedRect sendButton = null;
    private TextView sendButtonText =null;
    public SourceSelectionView sourceSelectionView =null;
    /**
     * Reset to 0 by cleanInputData and passed unchanged to UploadPost.startZipFile when sending;
     * being public, it can be changed from outside this class.
     */
    public int attachedFileType =0;
    public String attachedPictureExtension="";//副檔名
    public FileListView fileListView =null;
    public String attachedOtherFileName="";
    /**
     * equals("") is called on this value, so the constructor needs a non-null blessID.
     */
    private String blessID="";//如果此值不為空，代表此公告為回應訊息

    /**
     * Multiplier from CheckDeviceLayout.scaledRatioByDpi() applied to every design-pixel size; for
     * example 78 design px becomes 117 px at a ratio of 1.5.
     */
    private float scaledRatio=1.0f;


    public QnANewPostView(Context context,QnA qna,QnAPost qnaPost,String blessID){
        super(context);
        this.qna=qna;
        this.qnaPost=qnaPost;
        this.blessID=blessID;

        this._context=context;
        this.qnaNewPostView=this;

        this.removeAllViews();
        // Alpha 0xA0 (160 of 255) over black dims whatever lies behind the overlay.
        this.setBackgroundColor(0xA0000000);
        // Returning true consumes every touch that reaches the overlay itself, so taps outside the
        // dialog do not pass through to views underneath.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mainLayout=new RelativeLayout(context);
        // Only a horizontal centering rule is set, so the dialog sits at the top of the overlay.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(mainLayout, params);

        Bitmap[] bitmap=new Bitmap[9];
        bgImage =new FrameLayout[9];
        for(int i=0;i<bitmap.length;i++){
            // "0" + (i + 1) gives the names 01 to 09; this works only because there are at most
            // nine pieces.
            bitmap[i]=LoadAssetsImage.loadBitmap(imageFolderPath+"bg" +File.separator +"0" +Integer.toString(i + 1) + ".png");

            bgImage[i]=new FrameLayout(context);
            bgImage[i].setBackground(new BitmapDrawable(null, bitmap[i]));
        }

        scaledRatio= CheckDeviceLayout.scaledRatioByDpi();
        bgLayout=new LinearLayout(context);
        bgLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.addView(bgLayout);

        LinearLayout columnLayout1=new LinearLayout(context);
        columnLayout1.setOrientation(LinearLayout.VERTICAL);
        bgLayout.addView(columnLayout1);
        // Left column: corners keep their scaled image size, while the middle edge keeps its
        // scaled width and fills the column height, so it stretches with the center piece. For
        // example, a 20x20 corner at ratio 1.5 becomes 30x30 px.
        LinearLayout.LayoutParams bgLayoutParams=new LinearLayout.LayoutParams((int)(bitmap[0].getWidth() * scaledRatio), (int) (bitmap[0].getHeight() * scaledRatio));
        columnLayout1.addView(bgImage[0], bgLayoutParams);
        bgLayoutParams=new LinearLayout.LayoutParams((int)(bitmap[3].getWidth() * scaledRatio), LayoutParams.MATCH_PARENT);
        columnLayout1.addView(bgImage[3], bgLayoutParams);
        bgLayoutParams=new LinearLayout.LayoutParams((int)(bitmap[6].getWidth() * scaledRatio), (int) (bitmap[6].getHeight() * scaledRatio));
        columnLayout1.addView(bgImage[6], bgLayoutParams);

        LinearLayout columnLayout2=new LinearLayout(context);
        columnLayout2.setOrientation(LinearLayout.VERTICAL);
        bgLayout.addView(columnLayout2);
        // The middle column's top and bottom strips fill its width and keep their scaled heights;
        // bgImage[4] is added with default params because setViewSize later gives it an exact
        // size.
        bgLayoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (bitmap[1].getHeight() * scaledRatio));
        columnLayout2.addView(bgImage[1], bgLayoutParams);
        columnLayout2.addView(bgImage[4]);
        bgLayoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(bitmap[7].getHeight() * scaledRatio));
        columnLayout2.addView(bgImage[7], bgLayoutParams);

        LinearLayout columnLayout3=new LinearLayout(context);
        columnLayout3.setOrientation(LinearLayout.VERTICAL);
        bgLayout.addView(columnLayout3);
        // The right column mirrors the left column with pieces 2, 5 and 8.
        bgLayoutParams=new LinearLayout.LayoutParams((int) (bitmap[2].getWidth() * scaledRatio), (int) (bitmap[2].getHeight() * scaledRatio));
        columnLayout3.addView(bgImage[2], bgLayoutParams);
        bgLayoutParams=new LinearLayout.LayoutParams((int)(bitmap[5].getWidth() * scaledRatio), LayoutParams.MATCH_PARENT);
        columnLayout3.addView(bgImage[5], bgLayoutParams);
        bgLayoutParams=new LinearLayout.LayoutParams((int)(bitmap[8].getWidth() * scaledRatio), (int) (bitmap[8].getHeight() * scaledRatio));
        columnLayout3.addView(bgImage[8], bgLayoutParams);

        title=new TextView(context);
        title.setTextColor(Color.WHITE);
        if(blessID.equals(""))  title.setText(Utility.getString("post", "隨拍即傳"));
        else title.setText(Utility.getString("message", "回覆"));
        title.setTextSize(20);
        FrameLayout.LayoutParams frameLayoutParams=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity= Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // The title is centered inside the top middle strip, so it shows above the content area.
        bgImage[1].addView(title, frameLayoutParams);

        totalLayout=new LinearLayout(context);
        totalLayout.setOrientation(LinearLayout.VERTICAL);
        // totalLayout stacks the content row above the button row inside the center piece.
        bgImage[4].addView(totalLayout);

        contentLayout=new LinearLayout(context);
        LinearLayout.LayoutParams contentLayoutParams;
        contentLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLayoutParams.gravity=Gravity.CENTER_HORIZONTAL;
        // Its orientation is chosen later by setSize: horizontal when the attachment button sits
        // beside the text boxes, vertical when it sits above them.
        totalLayout.addView(contentLayout, contentLayoutParams);

        //File View按鈕
        fileCoverButton=new RelativeLayout(context);
        fileCoverButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(imageFolderPath + "cameraButton.png")));
        fileCoverButton.setOnClickListener(fileCoverButtonClick);
        // The camera image is only the default background; cleanInputData puts it back on every
        // reset.
        contentLayout.addView(fileCoverButton);

        inputLayout=new LinearLayout(context);
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(inputLayout);

        userName=new QnATextBox(context);
        userName.getEditTextView().setTextSize(18);
        userName.getEditTextView().setSingleLine(true);
        userName.getEditTextView().setHint(Utility.getString("userName","姓名"));
        inputLayout.addView(userName);

        message=new QnATextBox(context);
        message.getEditTextView().setHint(Utility.getString("content", "內容"));
        message.getEditTextView().setTextSize(18);
        inputLayout.addView(message);

        buttonLayout=new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutParams;
        buttonLayoutParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity=Gravity.CENTER_HORIZONTAL;
        totalLayout.addView(buttonLayout, buttonLayoutParams);

        // Design size 78x35 scaled once and shared by all three buttons; at a ratio of 2 each
        // button is 156x70 px.
        int buttonWidth=(int)(78.0f * scaledRatio),buttonHeight=(int)(35*scaledRatio);
        int[] buttonSize=new int[]{buttonWidth,buttonHeight};
        resetButton =new RoundedRect(context, 5 * scaledRatio);
        resetButton.setColor(Color.parseColor("#527ea8"));
        resetButton.setOnClickListener(resetButtonClick);
        buttonLayout.addView(resetButton);
        resetButton.setSize(buttonSize[0], buttonSize[1]);
        resetButtonText=new TextView(context);
        resetButtonText.setText(Utility.getString("reset", "重填"));
        resetButtonText.setGravity(Gravity.CENTER);
        resetButtonText.setTextColor(Color.WHITE);
        resetButton.addView(resetButtonText, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        cancelButton =new RoundedRect(context, 5*scaledRatio);
        cancelButton.setColor(Color.parseColor("#527ea8"));
        cancelButton.setOnClickListener(cancelButtonClick);
        buttonLayout.addView(cancelButton);
        cancelButton.setSize(buttonSize[0], buttonSize[1]);
        cancelButtonText=new TextView(context);
        cancelButtonText.setText(Utility.getString("cancelMsg", "取消"));
        cancelButtonText.setGravity(Gravity.CENTER);
        cancelButtonText.setTextColor(Color.WHITE);
        cancelButton.addView(cancelButtonText, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        sendButton =new RoundedRect(context, 5 * scaledRatio);
        sendButton.setColor(Color.parseColor("#527ea8"));
        sendButton.setOnClickListener(sendNewPostButtonClick);
        buttonLayout.addView(sendButton);
        sendButton.setSize(buttonSize[0], buttonSize[1]);
        sendButtonText=new TextView(context);
        // The send button reuses the reply label when the view was opened for a reply.
        if(blessID.equals(""))  sendButtonText.setText(Utility.getString("send", "送出"));
        else sendButtonText.setText(Utility.getString("message", "回覆"));
        sendButtonText.setGravity(Gravity.CENTER);
        sendButtonText.setTextColor(Color.WHITE);
        sendButton.addView(sendButtonText, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the outer dialog size. It subtracts the fixed-width left and right edge pieces from
     * width, and the fixed-height top and bottom strips from height, to get the center piece size.
     * For example, width 855 with 30 px edges gives a center 795 px wide. The side edges then get
     * the same height so the three columns line up.
     */
    public void setViewSize(int width,int height){
        int newWidth=width-bgImage[3].getLayoutParams().width-bgImage[5].getLayoutParams().width;
        int newHeight=height-bgImage[1].getLayoutParams().height-bgImage[7].getLayoutParams().height;

        LinearLayout.LayoutParams bgLayoutParams=new LinearLayout.LayoutParams(newWidth, newHeight);
        bgImage[4].setLayoutParams(bgLayoutParams);
        bgImage[3].getLayoutParams().height=newHeight;
        bgImage[5].getLayoutParams().height=newHeight;
    }

    /**
     * Picks one of four layouts, large or small screen and landscape or portrait, from the screen
     * size in pixels. It sizes the attachment button and text boxes, then measures the content and
     * sizes the dialog around it; fileListView, if showing, is resized too.
     */
    public void setSize(){
        int[] screenSize=Utility.getScreenSize(_context);

        // Design-pixel side of the square attachment button; on small screens it is halved, so at
        // a ratio of 2 it is 380 px on large screens and 190 px on small ones.
        int reJustHeight=190;

        int rceButtonPreferredLength=(int)(reJustHeight*scaledRatio);
        int textViewPreferredHeight=(int)(42.0f * scaledRatio);

        // A large screen needs its shorter side above 722 and its longer side above 855 design px.
        // For example, 800x1280 at ratio 1.0 passes (800 > 722 and 1280 > 855) and, being taller
        // than wide, takes the portrait branch.
        if(Math.min(screenSize[0],screenSize[1])>722*scaledRatio
                && Math.max(screenSize[0],screenSize[1])>855*scaledRatio){//大螢幕
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(rceButtonPreferredLength,rceButtonPreferredLength);
            params.rightMargin=(int)(20*scaledRatio);
            fileCoverButton.setLayoutParams(params);

            params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, textViewPreferredHeight);
            params.bottomMargin=(int)(10*scaledRatio);
            userName.setLayoutParams(params);

            if(screenSize[0]>screenSize[1]){//橫
                userName.setBoxSize((int) (533 * scaledRatio), textViewPreferredHeight);

                params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.bottomMargin=(int)(10*scaledRatio);
                message.setLayoutParams(params);
                // The message box height makes the name box, its 10 px margin and the message box
                // together as tall as the button; at ratio 1.0 that is 190 - 10 - 42 = 138 px.
                message.setBoxSize((int) (533 * scaledRatio), rceButtonPreferredLength - (int) (10 * scaledRatio) - textViewPreferredHeight);

                // measure(0, 0) uses UNSPECIFIED for both dimensions and yields the content's
                // natural height. The top and bottom strip heights are added because setViewSize
                // subtracts them again, so the center piece ends up exactly as tall as the
                // content.
                totalLayout.measure(0, 0);
                setViewSize((int)(855*scaledRatio), totalLayout.getMeasuredHeight() + bgImage[1].getLayoutParams().height + bgImage[7].getLayoutParams().height);

            }else {//直
                userName.setBoxSize((int) (400 * scaledRatio), textViewPreferredHeight);

                params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                params.bottomMargin=(int)(10*scaledRatio);
                message.setLayoutParams(params);
                message.setBoxSize((int)(400*scaledRatio), (int) (247 * scaledRatio));

                totalLayout.measure(0, 0);
                setViewSize((int)(722*scaledRatio), totalLayout.getMeasuredHeight() + bgImage[1].getLayoutParams().height + bgImage[7].getLayoutParams().height);

            }
            // Buttons were added without params, so LinearLayout gave them
            // LinearLayout.LayoutParams; that makes these casts valid, and the margins are edited
            // in place.
            params=(LinearLayout.LayoutParams)resetButton.getLayoutParams();
            params.setMargins((int) (10 * scaledRatio), 0, (int) (10 * scaledRatio), 0);
            params=(LinearLayout.LayoutParams)cancelButton.getLayoutParams();
            params.setMargins((int) (10 * scaledRatio), 0, (int) (10 * scaledRatio), 0);
            params=(LinearLayout.LayoutParams)sendButton.getLayoutParams();
            params.setMargins((int) (10 * scaledRatio), 0, (int) (10 * scaledRatio), 0);
        }else{//小螢幕
            // A first pass fixes the center width from the screen width so the box widths below
            // can be derived from bgImage[4]. The height passed here is provisional and is
            // replaced by the final setViewSize call after measuring.
            setViewSize(screenSize[0], 0);

            rceButtonPreferredLength/=2;

            if(screenSize[0]>screenSize[1]){//橫
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(rceButtonPreferredLength,rceButtonPreferredLength);
                params.rightMargin=(int)(20*scaledRatio);
                fileCoverButton.setLayoutParams(params);

                params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, textViewPreferredHeight);
                params.bottomMargin=(int)(10*scaledRatio);
                userName.setLayoutParams(params);
                // Text box width is the center width minus the button width and its 20 px right
                // margin, so button and boxes fit side by side in one row.
                userName.setBoxSize(bgImage[4].getLayoutParams().width-fileCoverButton.getLayoutParams().width-(int)(20*scaledRatio), textViewPreferredHeight);

                params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                params.bottomMargin=(int)(10*scaledRatio);
                message.setLayoutParams(params);
                message.setBoxSize(bgImage[4].getLayoutParams().width-fileCoverButton.getLayoutParams().width-(int)(20*scaledRatio), (int) (80 * scaledRatio));

                params=(LinearLayout.LayoutParams)resetButton.getLayoutParams();
                params.setMargins((int)(10*scaledRatio),0, (int) (10 * scaledRatio), 0);
                params=(LinearLayout.LayoutParams)cancelButton.getLayoutParams();
                params.setMargins((int)(10*scaledRatio),0, (int) (10 * scaledRatio), 0);
                params=(LinearLayout.LayoutParams)sendButton.getLayoutParams();
                params.setMargins((int)(10*scaledRatio),0, (int) (10 * scaledRatio), 0);
            }else {//直
                // Small portrait stacks the button, centered, above text boxes that take the full
                // center width, with narrower 5 px button margins.
                contentLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(rceButtonPreferredLength,rceButtonPreferredLength);
                params.gravity=Gravity.CENTER_HORIZONTAL;
                params.bottomMargin=(int)(10*scaledRatio);
                fileCoverButton.setLayoutParams(params);

                params=new LinearLayout.LayoutParams(bgImage[4].getLayoutParams().width, textViewPreferredHeight);
                params.bottomMargin=(int)(10*scaledRatio);
                userName.setLayoutParams(params);
                userName.setBoxSize(bgImage[4].getLayoutParams().width, textViewPreferredHeight);

                params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
                params.bottomMargin=(int)(10*scaledRatio);
                message.setLayoutParams(params);
                message.setBoxSize(bgImage[4].getLayoutParams().width, (int) (110 * scaledRatio));

                params=(LinearLayout.LayoutParams)resetButton.getLayoutParams();
                params.setMargins((int)(5*scaledRatio),0, (int) (5 * scaledRatio), 0);
                params=(LinearLayout.LayoutParams)cancelButton.getLayoutParams();
                params.setMargins((int)(5*scaledRatio),0, (int) (5 * scaledRatio), 0);
                params=(LinearLayout.LayoutParams)sendButton.getLayoutParams();
                params.setMargins((int)(5*scaledRatio),0, (int) (5 * scaledRatio), 0);
            }

            // Measures only after every size and margin is set, so the final dialog height
            // includes all of them.
            totalLayout.measure(0, 0);
            setViewSize(screenSize[0], totalLayout.getMeasuredHeight() + bgImage[1].getLayoutParams().height + bgImage[7].getLayoutParams().height);
        }

        // fileListView is a public field set elsewhere; it is resized only when it exists and is
        // visible.
        if(fileListView!=null
                && fileListView.getVisibility()==View.VISIBLE)
            fileListView.setSize();
    }

    /**
     * Creates the source selection view on the first click, adds it as a full-size child above the
     * dialog, and reuses it on later clicks.
     */
    private View.OnClickListener fileCoverButtonClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(sourceSelectionView ==null){
                sourceSelectionView =new SourceSelectionView(_context, qnaNewPostView);
                qnaNewPostView.addView(sourceSelectionView,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            sourceSelectionView.show();
        }
    };

    private View.OnClickListener cancelButtonClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel goes through hide(), so the view is also released and cannot be reopened.
            hide();
        }
    };

    private View.OnClickListener resetButtonClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cleanInputData();
        }
    };

    private View.OnClickListener sendNewPostButtonClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only empty strings are rejected; a name or message made of spaces passes.
            if(userName.getEditTextView().getText().toString().equals("")
                    || message.getEditTextView().getText().toString().equals("")){
                Toast.makeText(_context, Utility.getString("pleaseEnterUserNameAndMessage", "請輸入留言者和留言內容"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Both texts are read before hide() runs, because hide() calls cleanInputData, which
            // resets the name to the default and clears the message.
            UploadPost uploadPost=new UploadPost(_context);
            uploadPost.startZipFile(attachedFileType, attachedPictureExtension, attachedOtherFileName, blessID, userName.getEditTextView().getText().toString(), message.getEditTextView().getText().toString());

            // Hiding right after starting the upload also releases this view.
            hide();
        }
    };

    /**
     * Returns the form to its starting state: attachment type 0, name prefilled from
     * GlobalSetting.UserName rather than blank, empty message, camera image on the attachment
     * button and no other file name.
     */
    private void cleanInputData(){
        attachedFileType=0;

        userName.getEditTextView().setText(GlobalSetting.UserName);
        message.getEditTextView().setText("");

        fileCoverButton.setBackground(new BitmapDrawable(null, LoadAssetsImage.loadBitmap(imageFolderPath + "cameraButton.png")));
        attachedOtherFileName="";
    }

    /**
     * setSize runs before cleanInputData, so the layout is measured with whatever text the boxes
     * hold at that moment; both need the fields that release() nulls, so show() only works before
     * hide().
     */
    public void show(){
        setSize();

        cleanInputData();

        setVisibility(View.VISIBLE);
    }

    public void hide(){
        // Inputs are cleared before release() because release() nulls the fields cleanInputData
        // uses.
        cleanInputData();

        setVisibility(View.GONE);

        release();
    }
    /**
     * Tears the view down for good: it removes children, recycles the background bitmaps and nulls
     * every reference. Any later call to show, setSize or setViewSize on this instance would hit
     * null fields.
     */
    private void release(){
        this.removeAllViews();

        _context=null;
        qnaNewPostView=null;

        mainLayout.removeAllViews();
        mainLayout=null;

        bgLayout.removeAllViews();
        bgLayout=null;

        // Each cast relies on the constructor having set a BitmapDrawable background; recycled
        // bitmaps must not be drawn again.
        for(int i = 0; i< bgImage.length; i++){
            ((BitmapDrawable)bgImage[i].getBackground()).getBitmap().recycle();
            bgImage[i]=null;
        }
        bgImage=null;

        totalLayout.removeAllViews();
        totalLayout=null;
        buttonLayout.removeAllViews();
        buttonLayout=null;
        contentLayout.removeAllViews();
        contentLayout=null;
        inputLayout.removeAllViews();
        inputLayout=null;
        title=null;

        ((BitmapDrawable)fileCoverButton.getBackground()).getBitmap().recycle();
        fileCoverButton=null;

        userName=null;
        message=null;

        resetButton =null;
        cancelButton =null;
        sendButton =null;

        sourceSelectionView=null;
        fileListView=null;


        // Clears the owning QnA's reference to this view, so QnA no longer holds the released
        // instance.
        qna.qnaNewPostView=null;
        qna=null;
        qnaPost=null;
    }
}
